/*
 * Takes card details for a Stripe payment of the order whose sku, amount, uid and promo id come
 * from the launching intent. It either reuses a card restored from a codec-encoded JSON store or
 * reads a new one from Stripe's input views. Tapping the last-used row or any new-card field
 * switches which panel is activated, and updateCursorVisibility keeps cursors and the keyboard in
 * step. Pressing pay validates and stores a new card, asks the server for a token, then confirms
 * with Stripe. Stripe's result comes back through onActivityResult, which shares the loading popup
 * with the pay handler.
 */
package com.quamevel.pay

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.lifecycle.AppContext
import app.device.ResourceUtils
import app.json.FileLogger
import app.json.JsonConverter
import app.net.request.HttpRequest
import app.net.request.HttpClient
import app.feedback.dialog.LoadingPopup
import app.pay.CreditCardResultRunnable
import app.pay.PaymentUtils
import com.quamevel.kutogroup.activity.KTActivityBase
import com.quamevel.pay.bean.KTStripeCard
import com.quamevel.vpn.R
import com.stripe.android.ApiResultCallback
import com.stripe.android.CardUtils
import com.stripe.android.PaymentIntentResult
import com.stripe.android.model.Card
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.CardNumberEditText
import com.stripe.android.view.CvcEditText
import com.stripe.android.view.ExpiryDateEditText
import com.stripe.android.view.PostalCodeEditText
import org.json.JSONObject

class KTCreditCardActivity : KTActivityBase() {
    /**
     * Set either from the restored history in initView or from the new-card fields in the pay
     * handler; the token callback dereferences it with !!.
     */
    private var card: Card? = null
    /**
     * Replaced with a new popup on every pay press; failure branches and Stripe's result callbacks
     * dismiss it, but a succeeded payment leaves it open here.
     */
    private var loadingDialog: LoadingPopup? = null

    val sku by lazy {
        intent.extras?.getString("sku") ?: ""
    }
    /**
     * Read as hundredths, so 1999 is shown as $19.99; a missing extra gives 0 and a blank title.
     */
    val amount by lazy {
        intent.extras?.getInt("amount") ?: 0
    }
    /**
     * The pay handler calls toInt on this, so the empty default or any non-numeric value throws
     * NumberFormatException there.
     */
    private val uid by lazy {
        intent.extras?.getString("uid") ?: ""
    }
    private val promoId by lazy {
        intent.extras?.getInt("promo_id") ?: 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_credit_card
    }

    override fun getLogTag(): String {
        return "KTCreditCardActivity"
    }

    override fun initView(view: View) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // Example: amount 1999 gives 19.99 after division and the text "$19.99"; zero or negative
        // amounts leave the title empty.
        findViewById<TextView>(R.id.tv_card_title)?.text =
            if(amount > 0) "$${"%.2f".format(amount.toFloat() / 100)}" else ""

        // Restore the last used card from the encrypted store
        val history = try {
            // An exception from decoding, parsing or toCard becomes null, so the saved-card row
            // stays unshown and only the new-card form is offered.
            val bytes = AppContext.codec.decode(PaymentUtils.getSavedCardStore())
            JsonConverter.fromJson(String(bytes, Charsets.UTF_8), KTStripeCard::class.java)?.toCard()
        } catch (e: Exception) {
            null
        }

        if (history != null) {
            try {
                card = history

                // card was assigned non-null just above; a null number on the restored card throws
                // at the !! on the next line and lands in the catch below.
                findViewById<ImageView>(R.id.iv_last_card_icon)?.setImageResource(CardUtils.getPossibleCardBrand(card!!.number).icon)
                findViewById<TextView>(R.id.tv_last_card_number)?.text = PaymentUtils.instance.formatCardNumber(card!!.number!!)

                // Activating the last-used row makes it the default choice, which lets the pay
                // handler skip new-card validation.
                findViewById<LinearLayout>(R.id.ly_last_used)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_new_card_check)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ly_last_used)?.isActivated = true
                updateCursorVisibility()

                // These listeners exist only when a card was restored; mode 0 selects the new
                // card, mode 1 the last-used one.
                findViewById<LinearLayout>(R.id.ly_new_card)?.setOnClickListener(CardModeClickListener(0, this))
                // Touching any new-card field switches to new-card mode, so typing cannot happen
                // while the saved card is selected.
                findViewById<CardNumberEditText>(R.id.et_new_card_number)?.setOnTouchListener(CardFieldTouchListener(this))
                findViewById<ExpiryDateEditText>(R.id.et_new_card_date)?.setOnTouchListener(CardFieldTouchListener(this))
                findViewById<CvcEditText>(R.id.et_new_card_cvc)?.setOnTouchListener(CardFieldTouchListener(this))
                findViewById<PostalCodeEditText>(R.id.et_new_card_postal_code)?.setOnTouchListener(CardFieldTouchListener(this))
                findViewById<LinearLayout>(R.id.ly_last_used)?.setOnClickListener(CardModeClickListener(1, this))
            } catch (e: Exception) {
                // The saved card could not be shown; fall back to entering a new card
            }
        }

        findViewById<ImageView>(R.id.iv_new_card_icon)?.setImageResource(CardUtils.getPossibleCardBrand("").icon)
        findViewById<CardNumberEditText>(R.id.et_new_card_number)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Refreshes the brand icon on every edit from whatever prefix has been typed.
            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.iv_new_card_icon)?.setImageResource(CardUtils.getPossibleCardBrand(s.toString()).icon)
            }
        })
        // Mode 2 finishes the activity, which matters because onBackPressed below does nothing.
        findViewById<TextView>(R.id.tv_pay_cancel)?.setOnClickListener(CardModeClickListener(2, this))
        findViewById<TextView>(R.id.tv_pay_pay)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Validation runs only when the last-used row exists and is not activated; if the
                // row is absent the comparison yields null, not false, and the current card is
                // used unchanged.
                if (findViewById<LinearLayout>(R.id.ly_last_used)?.isActivated == false) {
                    val cn = findViewById<CardNumberEditText>(R.id.et_new_card_number)
                    // Each check sets an error on its field and returns, so only the first failure
                    // in the order number, date, postal code, CVC is shown.
                    if (cn?.isCardNumberValid == false) {
                        cn?.error = ResourceUtils.getString(R.string.str_stripe_not_valid_number)
                        return
                    }

                    val ed = findViewById<ExpiryDateEditText>(R.id.et_new_card_date)
                    if (ed?.isDateValid == false) {
                        ed?.error = ResourceUtils.getString(R.string.str_stripe_not_valid_date)
                        return
                    }

                    val zd = findViewById<PostalCodeEditText>(R.id.et_new_card_postal_code)
                    // The postal code is only required to be non-empty; its format is not checked
                    // here.
                    if (zd?.text?.length == 0) {
                        zd?.error = ResourceUtils.getString(R.string.str_stripe_not_valid_postal_code)
                        return
                    }

                    // isDateValid passed above, so validDateFields is expected non-null before it
                    // is split into month and year.
                    val (month, year) = ed?.validDateFields!!
                    card = Card.Builder(
                        findViewById<CardNumberEditText>(R.id.et_new_card_number)?.cardNumber,
                        month,
                        year,
                        findViewById<CvcEditText>(R.id.et_new_card_cvc)?.cvcValue
                    )
                        .addressZip(findViewById<PostalCodeEditText>(R.id.et_new_card_postal_code)?.text.toString())
                        .addressZipCheck("pass")
                        .build()

                    // The CVC is checked on the built Card rather than on its view, after the
                    // number, date and postal code.
                    if (card?.validateCVC() == false) {
                        findViewById<CvcEditText>(R.id.et_new_card_cvc)?.error = ResourceUtils.getString(R.string.str_stripe_not_valid_cvc)
                        return
                    }

                    // Remember a valid card for the next payment
                    if (card?.validateCard() == true) {
                        try {
                            // Saves number, expiry, zip and CVC; if any is null the !! throws, the
                            // exception is logged, nothing is stored and payment still proceeds.
                            val cardMem = KTStripeCard(card?.number!!,
                                    card?.expMonth!!,
                                    card?.expYear!!,
                                    card?.addressZip!!,
                                    card?.cvc!!)
                            PaymentUtils.setSavedCardStore(AppContext.codec.encode(JsonConverter.toJson(cardMem)!!))
                        } catch (e: Exception) {
                            FileLogger.logExceptionWithTag("KTPayManager", e)
                        }
                    }
                }

                // Shown before the request starts and dismissed by whichever result branch ends
                // the attempt.
                loadingDialog = LoadingPopup(this@KTCreditCardActivity, null)
                loadingDialog!!.adjustPadding()

                val request = HttpRequest(String::class.java)
                request.url = "${AppContext.scheme}://api.${AppContext.domain}/ptoken"
                // The order created from sku, amount, uid and promo id rides along as the
                // request's extra.
                request.extra = PaymentUtils.instance.createOrder(sku, amount, uid.toInt(), promoId)
                request.running = true
                // id 0 carries the response body; a token is taken only when code is 10000, code
                // 10009 shows a separate warning, and any other id, code or unparsable body shows
                // the network error.
                request.progressListener = { id: Int, data: String? ->
                    var token = ""
                    if (id == 0) {
                        try {
                            val contentJson = JSONObject(data)
                            if (contentJson.getInt("code") == 10000){
                                token = contentJson.getString("data")
                            } else if (contentJson.getInt("code") == 10009) {
                                loadingDialog?.dismissSafely(true)
                                Toast.makeText(AppContext.context, ResourceUtils.getString(R.string.str_stripe_network_repeat_warning), Toast.LENGTH_SHORT).show()
                            } else {
                                loadingDialog?.dismissSafely(true)
                                Toast.makeText(AppContext.context, ResourceUtils.getString(R.string.str_stripe_network_error), Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            loadingDialog?.dismissSafely(true)
                            Toast.makeText(AppContext.context, ResourceUtils.getString(R.string.str_stripe_network_error), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        loadingDialog?.dismissSafely(true)
                        Toast.makeText(AppContext.context, ResourceUtils.getString(R.string.str_stripe_network_error), Toast.LENGTH_SHORT).show()
                    }

                    if (token.isNotEmpty()) {
                        // Runs only with a non-empty token, which is passed as the client secret
                        // together with the card's payment method params; the popup stays up until
                        // Stripe reports back.
                        val confirmParams = ConfirmPaymentIntentParams
                            .createWithPaymentMethodCreateParams(card!!.toPaymentMethodsParams(), token)
                        PaymentUtils.stripe.confirmPayment(this@KTCreditCardActivity, confirmParams)
                    }
                }

                HttpClient.execute(request)
            }
        })
    }

    override fun onBackPressed() {
        // 重写onBackPressed方法，不调用super方法，阻止默认的返回操作
    }

    /**
     * type fixes the action per instance: 0 picks the new card, 1 the last-used card, 2 closes the
     * screen, and any other value throws when clicked.
     */
    class CardModeClickListener(private val type: Int, private val activity: KTCreditCardActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (type) {
                0 -> {
                    activity.findViewById<LinearLayout>(R.id.ly_last_used)?.isActivated = false
                    activity.findViewById<LinearLayout>(R.id.ly_new_card)?.isActivated = true
                    activity.updateCursorVisibility()
                }
                1 -> {
                    activity.findViewById<LinearLayout>(R.id.ly_last_used)?.isActivated = true
                    activity.findViewById<LinearLayout>(R.id.ly_new_card)?.isActivated = false
                    activity.updateCursorVisibility()
                }
                2 -> {
                    activity.finish()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /** What CreditCardResultRunnable reads the paid order from. */
    open class CreditCardHost(@JvmField val activity: KTCreditCardActivity)

    /**
     * Acts only on ACTION_DOWN and returns false, so the field still receives the touch and takes
     * focus after the mode switch.
     */
    class CardFieldTouchListener(private val activity: KTCreditCardActivity) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // A null event throws here because of the !!.
            if (event!!.action == MotionEvent.ACTION_DOWN) {
                activity.findViewById<LinearLayout>(R.id.ly_new_card)?.performClick()
            }

            return false
        }
    }

    /**
     * With the saved card selected, all four fields hide their cursors and the soft keyboard is
     * closed using the focused view's window token; otherwise cursors are shown again.
     */
    private fun updateCursorVisibility() {
        if (findViewById<LinearLayout>(R.id.ly_last_used)?.isActivated == true) {
            findViewById<CardNumberEditText>(R.id.et_new_card_number)?.isCursorVisible = false
            findViewById<ExpiryDateEditText>(R.id.et_new_card_date)?.isCursorVisible = false
            findViewById<CvcEditText>(R.id.et_new_card_cvc)?.isCursorVisible = false
            findViewById<PostalCodeEditText>(R.id.et_new_card_postal_code)?.isCursorVisible = false

            currentFocus?.let {
                val imm = AppContext.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            }
        } else {
            findViewById<CardNumberEditText>(R.id.et_new_card_number)?.isCursorVisible = true
            findViewById<ExpiryDateEditText>(R.id.et_new_card_date)?.isCursorVisible = true
            findViewById<CvcEditText>(R.id.et_new_card_cvc)?.isCursorVisible = true
            findViewById<PostalCodeEditText>(R.id.et_new_card_postal_code)?.isCursorVisible = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The callback object is also a CreditCardHost built from this activity, which is how
        // CreditCardResultRunnable reaches the paid order.
        PaymentUtils.stripe.onPaymentResult(requestCode, data, object : CreditCardHost(this), ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                val intent = result.intent
                if (intent.status == StripeIntent.Status.Succeeded) {
                    // Success defers the follow-up by 1000 ms on the main handler and leaves the
                    // loading popup as it is.
                    AppContext.mainHandler.postDelayed(CreditCardResultRunnable(this), 1000)
                } else {
                    // With no last payment error the toast is shown with an empty message.
                    val message = intent.lastPaymentError?.message.orEmpty()
                    Toast.makeText(AppContext.context, message, Toast.LENGTH_SHORT).show()

                    loadingDialog?.dismissSafely(true)
                }
            }
            override fun onError(e: java.lang.Exception) {
                FileLogger.logExceptionWithTag("KTCreditCardActivity", e)
                // A toast appears only when the exception has a message, but the popup is
                // dismissed in both cases.
                e.message?.let { Toast.makeText(AppContext.context, it, Toast.LENGTH_SHORT).show() }

                loadingDialog?.dismissSafely(true)
            }
        })
    }
}
