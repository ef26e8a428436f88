/*
 * Runs the account screen where a user signs in, signs up or resets a password by email or Google,
 * placing one of three inner form views into a shared container. The single bottom button reads
 * whichever form is in customView and checks the email pattern, password length and verification
 * code locally. It then calls loginWithEmail, registerAccount or a "forget" post through
 * UserAccountManager. The forms share state with the activity: verifyCode holds the four-digit
 * code the Send buttons mail out, and isRegisterFlow lets onActivityResult send a returned Google
 * account to login or registration. A successful login or registration refreshes the DNS profile
 * and ends the activity.
 */
package com.quamevel.vpn.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.quamevel.kutogroup.activity.KTActivityBase
import com.quamevel.kutogroup.view.KTViewInput
import com.quamevel.vpn.R
import com.quamevel.vpn.global.view.KTViewCountdown

import app.lifecycle.AppContext
import app.device.DeviceInfo
import app.device.ResourceUtils
import app.json.FileLogger
import app.feedback.dialog.LoadingPopup
import app.guard.InviteCallback
import app.guard.ProfileManager
import app.guard.SimpleCallback
import app.guard.TokenGenerator
import app.guard.UserAccountManager.INSTANCE as UserAccountManager
import app.guard.UserAuthCallback
import model.UserInfo
import settings.Settings2

import java.net.URLEncoder
import java.security.SecureRandom
import java.util.regex.Pattern

import org.json.JSONObject

/**
 * The three fields below are shared with the inner form classes, which read and write them
 * directly.
 */
class KTActivityLogin : KTActivityBase() {

    /**
     * LoginForm's Google button sets this to false and RegisterForm's sets it to true just before
     * startGoogleSignIn, so the last tapped button decides how onActivityResult uses the returned
     * account.
     */
    var isRegisterFlow = false

    /**
     * Four-digit code that is mailed through verifyEmailCode and compared with what the user
     * types. It stays empty until a RegisterForm is built or ForgetForm's Send passes the email
     * check; an empty value turns off the sign-up code check but not the reset one.
     */
    var verifyCode = ""

    /**
     * The form currently inside fl_custom_container. The submit handler branches on its runtime
     * type, so every swap assigns it before adding it to the container. It is null only until
     * initView runs.
     */
    var customView: View? = null


    // lifecycle

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun getLogTag(): String {
        return "KTActivityLogin"
    }

    override fun initView(view: View) {

        window.statusBarColor = Color.BLACK

        // Points Gift
        findViewById<TextView>(R.id.tv_register_gift).text = ResourceUtils.getFormattedString(R.string.str_point_vip, 1)


        // Custom

        if (intent?.extras?.getBoolean("register") == true) {
            // The "register" boolean extra picks the starting form; a missing extra or missing
            // intent opens LoginForm.
            customView = RegisterForm(this)
        } else {
            customView = LoginForm(this)
        }
        findViewById<FrameLayout>(R.id.fl_custom_container).addView(customView)


        // Bottom

        findViewById<TextView>(R.id.tv_login_cancel).setOnClickListener {
            finish()
        }

        // Anything that is neither LoginForm nor RegisterForm is handled as ForgetForm. Each
        // branch either returns after starting a request or falls through with msg set, so the
        // toast at the end shows exactly one validation error.
        findViewById<TextView>(R.id.tv_login_login).setOnClickListener {
            val msg: String
            if (customView is LoginForm) {
                // Sign In
                val email = customView!!.findViewById<EditText>(R.id.vi_user_center_email).text.toString()
                val pwd = customView!!.findViewById<EditText>(R.id.vi_user_center_password).text.toString()
                if(!Pattern.compile("^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,6}\$").matcher(email).matches()) {
                    msg = ResourceUtils.getString(R.string.str_user_center_invalid_email)
                } else if (pwd.length < 6) {
                    msg = ResourceUtils.getString(R.string.str_user_center_invalid_password)
                } else {
                    loginWithEmail(email, pwd, false)
                    return@setOnClickListener
                }
            } else if (customView is RegisterForm) {
                // Sign Up
                val email = customView!!.findViewById<EditText>(R.id.vi_user_center_email).text.toString()
                val pwd = customView!!.findViewById<EditText>(R.id.vi_user_center_password).text.toString()
                val vCode = customView!!.findViewById<EditText>(R.id.vi_user_center_vcode).text.toString()
                val invite = customView!!.findViewById<EditText>(R.id.vi_user_center_invite).text.toString()
                if(!Pattern.compile("^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,6}\$").matcher(email).matches()) {
                    msg = ResourceUtils.getString(R.string.str_user_center_invalid_email)
                } else if (pwd.length < 6) {
                    msg = ResourceUtils.getString(R.string.str_user_center_invalid_password)
                } else if(findViewById<LinearLayout>(R.id.ly_user_center_vcode).visibility == View.VISIBLE && verifyCode.isNotEmpty() && vCode != verifyCode) {
                    msg = ResourceUtils.getString(R.string.str_user_center_wrong_code)
                } else {
                    // invite is passed on unchecked; registerAccount decodes it and rejects codes
                    // that do not decode.
                    registerAccount((email), pwd, invite)
                    return@setOnClickListener
                }
            } else {
                // Forget Password
                val email = customView!!.findViewById<EditText>(R.id.vi_user_center_email).text.toString()
                val pwd = customView!!.findViewById<EditText>(R.id.vi_user_center_password).text.toString()
                val vCode = customView!!.findViewById<EditText>(R.id.vi_user_center_vcode).text.toString()
                if (!Pattern.compile("^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,6}\$").matcher(email).matches()) {
                    msg = ResourceUtils.getString(R.string.str_user_center_invalid_email)
                } else if (pwd.length < 6) {
                    msg = ResourceUtils.getString(R.string.str_user_center_invalid_password)
                } else if (vCode.isEmpty() || vCode != verifyCode) {
                    msg = ResourceUtils.getString(R.string.str_user_center_wrong_code)
                } else {
                    val loadingPopup = LoadingPopup(
                        it.context as Activity,
                        null
                    )
                    loadingPopup.adjustPadding()
                    // On success it shows a done toast and puts a fresh LoginForm in place. On
                    // failure only the popup closes, and the form keeps the values the user typed.
                    val listener: (Boolean) -> Unit = {
                        if (it) {
                            Toast.makeText(
                                AppContext.context,
                                ResourceUtils.getString(R.string.str_global_done),
                                Toast.LENGTH_SHORT
                            ).show()
                            // The container is reached through the current form's parent; if that
                            // form is no longer attached, the swap is skipped.
                            val parent = customView?.parent as ViewGroup?
                            if (parent != null) {
                                customView = LoginForm(parent.context)
                                parent.removeAllViews()
                                parent.addView(customView)
                            }
                        }
                        loadingPopup.dismissSafely(true)
                    }
                    val jsonObject = JSONObject()
                    jsonObject.put("email", email)
                    jsonObject.put("password", pwd)
                    jsonObject.put("code", vCode)
                    // The listener is wrapped in SimpleCallback and cast to the two-argument
                    // callback type that postRequest takes, with the action name "forget".
                    UserAccountManager.postRequest(
                        true,
                        "forget",
                        jsonObject,
                        SimpleCallback(listener) as Function2<Int, String?, Unit>
                    )
                    return@setOnClickListener
                }
            }
            Toast.makeText(AppContext.context, msg, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Sign-in form. Besides collecting email and password, it switches the container to the reset
     * or sign-up form and starts Google sign-in.
     */
    inner class LoginForm(context: Context) : FrameLayout(context) {

        init {

            // Form
            addView(View.inflate(context, R.layout.dialog_login, null))


            // Google Sign In
            findViewById<LinearLayout>(R.id.ly_sign_in_google).setOnClickListener {
                // Set before starting sign-in so onActivityResult routes the account to
                // loginWithEmail.
                isRegisterFlow = false
                UserAccountManager.startGoogleSignIn(this@KTActivityLogin)
            }


            // Forget Password

            findViewById<TextView>(R.id.tv_user_center_forget).setOnClickListener {
                // The cast assumes the form is attached, which holds while its own child is
                // receiving the click.
                val parent = parent as ViewGroup
                // The bottom button label follows the form: OK for reset, sign up for
                // registration, sign in for login.
                this@KTActivityLogin.findViewById<TextView>(R.id.tv_login_login).text = ResourceUtils.getString(R.string.str_global_ok)
                customView = ForgetForm(context)
                parent.removeAllViews()
                parent.addView(customView)
            }


            // Menu

            findViewById<TextView>(R.id.tv_user_center_sign_in).isActivated = true
            findViewById<TextView>(R.id.tv_user_center_sign_up).setOnClickListener {
                val parent = parent as ViewGroup
                this@KTActivityLogin.findViewById<TextView>(R.id.tv_login_login).text = ResourceUtils.getString(R.string.str_sign_up)
                customView = RegisterForm(context)
                parent.removeAllViews()
                parent.addView(customView)
            }


            // Soft Keyboard Listener

            val editText = findViewById<KTViewInput>(R.id.vi_user_center_password)
            // The IME done action mirrors a tap on the bottom button, so the same validation in
            // initView runs. Other actions return false so their default handling continues.
            editText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    this@KTActivityLogin.findViewById<TextView>(R.id.tv_login_login).performClick()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }

        }

    }

    /**
     * Sign-up form. Building it creates a new verifyCode, and its watchers show the code row only
     * when both email and invite are filled in.
     */
    inner class RegisterForm(context: Context) : FrameLayout(context) {

        /**
         * nextInt(10000) gives 0 to 9999 and %04d pads it, so 42 becomes "0042" and the code
         * always has four digits. Opening sign up again replaces any earlier code.
         */
        init {

            // Form
            addView(View.inflate(context, R.layout.dialog_register, null))

            // Generate Code
            verifyCode = String.format("%04d", SecureRandom().nextInt(10000))

            // Enable Verification
            val editEmail = findViewById<KTViewInput>(R.id.vi_user_center_email)
            editEmail.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if(Pattern.compile("^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,6}\$").matcher(s!!.toString()).matches()
                        && findViewById<EditText>(R.id.vi_user_center_invite).text.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.ly_user_center_vcode).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ly_user_center_vcode).visibility = View.GONE
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            val editInvite = findViewById<KTViewInput>(R.id.vi_user_center_invite)
            editInvite.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (s?.isNotEmpty() == true && Pattern.compile("^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,6}\$").matcher(findViewById<EditText>(R.id.vi_user_center_email).text.toString()).matches()) {
                        findViewById<LinearLayout>(R.id.ly_user_center_vcode).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ly_user_center_vcode).visibility = View.GONE
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            // Google Sign In
            findViewById<LinearLayout>(R.id.ly_sign_in_google).setOnClickListener {
                // Marks the Google result for registration; the invite typed in this form is read
                // back in onActivityResult.
                isRegisterFlow = true
                UserAccountManager.startGoogleSignIn(this@KTActivityLogin)
            }

            // Verification "Send" Button
            val btnSend = findViewById<KTViewCountdown>(R.id.tv_user_center_send)
            // Send mails the verifyCode made when this form was built, so repeated sends mail the
            // same code. The countdown starts only on a true result, and the popup closes either
            // way.
            btnSend.setOnClickListener {
                val email = customView!!.findViewById<EditText>(R.id.vi_user_center_email).text.toString()
                if(!Pattern.compile("^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,6}\$").matcher(email).matches()) {
                    val msg = ResourceUtils.getString(R.string.str_user_center_invalid_email)
                    Toast.makeText(AppContext.context, msg, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val loadingPopup = LoadingPopup(
                    it.context as Activity,
                    null
                )
                loadingPopup.adjustPadding()
                UserAccountManager.verifyEmailCode(verifyCode, email) {
                    if(it) {
                        btnSend.startCountdown()
                    }
                    loadingPopup.dismissSafely(true)
                }
            }

            // Menu

            findViewById<TextView>(R.id.tv_user_center_sign_up).isActivated = true
            // Switching back builds a new LoginForm; verifyCode keeps this form's value.
            findViewById<TextView>(R.id.tv_user_center_sign_in).setOnClickListener {
                val parent = parent as ViewGroup
                this@KTActivityLogin.findViewById<TextView>(R.id.tv_login_login).text = ResourceUtils.getString(R.string.str_sign_in)
                customView = LoginForm(context)
                parent.removeAllViews()
                parent.addView(customView)
            }


            // Soft Keyboard Listener

            val editText = findViewById<KTViewInput>(R.id.vi_user_center_password)
            // Same done-key handling as LoginForm: it submits through the bottom button.
            editText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    this@KTActivityLogin.findViewById<TextView>(R.id.tv_login_login).performClick()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }

        }

    }

    /**
     * Password reset form: mails a new code and lets the bottom button post the new password with
     * it.
     */
    inner class ForgetForm(context: Context) : FrameLayout(context) {

        init {

            // Form
            addView(View.inflate(context, R.layout.dialog_forget, null))


            // Verification "Send" Button

            val btnSend = findViewById<KTViewCountdown>(R.id.tv_user_center_send)
            btnSend.setOnClickListener {
                val email = customView!!.findViewById<EditText>(R.id.vi_user_center_email).text.toString()
                if(!Pattern.compile("^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,6}\$").matcher(email).matches()) {
                    val msg = ResourceUtils.getString(R.string.str_user_center_invalid_email)
                    Toast.makeText(AppContext.context, msg, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // A new code is made on every valid Send, so only the most recently mailed code
                // passes the submit check.
                verifyCode = String.format("%04d", SecureRandom().nextInt(10000))
                val loadingPopup = LoadingPopup(
                    it.context as Activity,
                    null
                )
                loadingPopup.adjustPadding()
                // The countdown starts only when verifyEmailCode reports true; the popup is
                // dismissed in both cases.
                UserAccountManager.verifyEmailCode(verifyCode, email) {
                    if(it) {
                        btnSend.startCountdown()
                    }
                    loadingPopup.dismissSafely(true)
                }
            }


            // Soft Keyboard Listener

            val editText = findViewById<KTViewInput>(R.id.vi_user_center_password)
            editText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    this@KTActivityLogin.findViewById<TextView>(R.id.tv_login_login).performClick()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }

        }

    }


    // actions

    fun loginWithEmail(email: String, pwd: String, isGoogle: Boolean) {

        // trigger
        val loadingPopup = LoadingPopup(
            this,
            null
        )
        loadingPopup.adjustPadding()

        // callback
        val listener: (UserInfo?) -> Unit = {
            if (it != null) {
                // refresh config
                ProfileManager.refreshDnsConfig(0L) {}

                // update status instantly
                Settings2.INSTANCE.lastStatusCheckTime = 0L
                // On a non-null UserInfo, the DNS config is refreshed with 0L and
                // lastStatusCheckTime is zeroed before finish. A null result leaves the screen
                // open and only closes the popup.
                finish()
            }
            loadingPopup.dismissSafely(true)
        }

        // request
        val jsonObject = JSONObject()
        jsonObject.put("email", email)
        jsonObject.put("password", pwd)
        // google_flag is always sent. register_device is added only for Google sign-in and is
        // URL-encoded, so a maker "Maker" with model "Model X" becomes "Maker_Model+X".
        jsonObject.put("google_flag", isGoogle)
        if (isGoogle) {
            jsonObject.put("register_device", URLEncoder.encode(Build.MANUFACTURER + "_" + Build.MODEL, "UTF-8"))
        }
        UserAccountManager.postRequest(true, "login", jsonObject, UserAuthCallback(listener) as Function2<Int, String?, Unit>)
    }

    fun registerAccount(email: String, pwd: String, invite: String) {

        // invite to id
        val id = decodeInviteId(invite)
        // A negative id means the invite code could not be decoded. The check runs before the
        // popup, so a rejected code only shows a toast and sends nothing. An empty invite decodes
        // to 0 and is sent as invite_user_id 0.
        if (id < 0) {
            Toast.makeText(
                AppContext.context,
                ResourceUtils.getString(R.string.str_user_center_invite_invalid),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // trigger
        val loadingPopup = LoadingPopup(
            this,
            null
        )
        loadingPopup.adjustPadding()

        // callback
        val listener: (UserInfo?) -> Unit = {
            if (it != null) {
                // refresh config
                ProfileManager.refreshDnsConfig(0L) {}

                // swap the form for the register gift
                findViewById<ScrollView>(R.id.sv_login)?.apply {
                    // The form shrinks away with zoom_out while the gift frame zooms in. The ?.
                    // calls skip either view if the layout lacks it.
                    visibility = View.GONE
                    startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.zoom_out
                        )
                    )
                }
                findViewById<FrameLayout>(R.id.fl_register_gift)?.apply {
                    // With an invite, the gift text that initView set from str_point_vip is
                    // replaced by the lucky draw string.
                    if (invite.isNotEmpty()) {
                        this@KTActivityLogin.findViewById<TextView>(R.id.tv_register_gift).text =
                            ResourceUtils.getString(R.string.str_lucky_draw_point)
                    }
                    visibility = View.VISIBLE
                    startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.zoom_in
                        )
                    )
                }
                // finish is delayed by 2000 ms so the gift animation is seen, while the popup is
                // dismissed right away.
                window.decorView.postDelayed({ finish() }, 2000)
            }
            loadingPopup.dismissSafely(true)
        }

        // request
        val jsonObject = JSONObject()
        jsonObject.put("email", email)
        jsonObject.put("password", pwd)
        jsonObject.put("invite_user_id", id)
        // register_device is sent on every registration, email or Google, in the same encoded form
        // as Google login.
        jsonObject.put("register_device", URLEncoder.encode(Build.MANUFACTURER + "_" + Build.MODEL, "UTF-8"))
        UserAccountManager.postRequest(true, "register", jsonObject, InviteCallback(listener) as Function2<Int, String?, Unit>)
    }


    // sub-module

    // Turns an invite code back into the inviting user's id; -1 if the code is invalid.
    private fun decodeInviteId(code: String): Int {
        // Empty input returns 0 rather than -1, so having no invite is a valid case that
        // registerAccount sends on.
        if (code.isEmpty()) {
            // no invite code
            return 0
        }
        // Built with the fixed arguments 999, 0 and 2; only its size, base, step, alphabet and mul
        // are read here.
        val generator = TokenGenerator(999, 0, 2)
        val codeLength = generator.size
        // A code of the wrong length is rejected before any character is looked up.
        if (code.length != codeLength) {
            return -1
        }
        val listCode = IntArray(codeLength)
        for (i in 0 until codeLength) {
            val char = code[i]
            // Each character's value is its index among the first base characters of alphabet. A
            // character that is not found gives -1 and rejects the whole code.
            val pos = (0 until generator.base).firstOrNull { generator.alphabet[it] == char } ?: -1
            if (pos < 0) {
                return -1
            }
            // The value read at position i is stored at slot (i*step) % size. For a size of 5 and
            // a step of 2, positions 0 to 4 land in slots 0, 2, 4, 1 and 3.
            listCode[(i * generator.step) % generator.size] = pos
        }
        val id = IntArray(codeLength)
        // Digits are recovered for every slot but the last, with listCode[0] as an offset scaled
        // by i. Adding base*i keeps the dividend non-negative, since listCode[0]*i is at most
        // (base-1)*i, so % always gives a digit from 0 until base.
        for (i in codeLength - 2 downTo 0) {
            id[i] = (generator.base * i + (listCode[i] - listCode[0] * i)) % generator.base
        }
        var tid = 0
        // Horner-style fold from the highest index down: after each add, tid is multiplied by base
        // except at index 0, so id[0] is the least significant digit. For example, base 10 and
        // digits [3,2,1] give 123.
        for (i in codeLength - 2 downTo 0) {
            tid += id[i]
            tid *= if (i > 0) generator.base else 1
        }
        // The fixed offset is subtracted and the result divided by mul. Integer division truncates
        // toward zero, and registerAccount's id < 0 check rejects any negative result.
        return (tid - 1324658) / generator.mul
    }


    // callbacks

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK result with request code 60875 is handled; anything else is ignored
        // after the base call.
        if(resultCode == Activity.RESULT_OK && requestCode == 60875) {
            try {
                // getResult throws ApiException on a failed sign-in, and the !! checks throw on a
                // null account, email or id. Every such failure lands in the catch and is logged
                // with the tag, and the screen stays as it was.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data)
                    .getResult(ApiException::class.java)!!
                val email = account.email!!
                // The Google account id is used as the password for both login and registration.
                val pwd = account.id!!
                if(!isRegisterFlow) {
                    loginWithEmail(email, pwd, true)
                } else {
                    // The invite is looked up in the activity's view tree, so it is found only
                    // while a RegisterForm is showing. Otherwise the null falls back to an empty
                    // invite, which decodes to id 0.
                    val editInvite = findViewById<KTViewInput>(R.id.vi_user_center_invite)
                    registerAccount((email), pwd, editInvite?.text?.toString() ?: "")
                }
            } catch (e: Exception) {
                FileLogger.logExceptionWithTag("KTActivityLogin", e)
            }
        }
    }

}
