/*
 * Full-screen lucky draw popup with a spinning wheel. The constructor looks up the views, shows
 * the remaining chances from Settings2 and wires three click handlers. The go button does nothing
 * while spinAnimator is non-null. Otherwise it needs a signed-in user and a spare chance; it
 * spends the chance, starts an endless spin and posts a "lucky" request carrying the user id. The
 * reply reaches SpinResultCallback. Once the wheel has spun for at least 2 seconds, rotateWheel
 * replaces the endless spin with a decelerating stop whose angle depends on the prize slot.
 * dismiss zooms the main panel out before closing, or returns to the main panel while a result is
 * shown.
 */
package app.luckydraw.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevel.vpn.R;
import com.quamevel.vpn.global.bean.KTGift;
import com.quamevel.vpn.user.KTActivityLogin;

import ads.manager.InterstitialManager;
import app.lifecycle.AppContext;
import app.device.ResourceUtils;
import app.json.FileLogger;
import app.json.JsonConverter;
import app.guard.GiftCallback;
import app.guard.UserAccountManager;
import model.UserInfo;
import settings.Settings2;
import app.ui.anim.AnimationListenerAdapter;
import android.widget.Toast;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.json.JSONException;
import org.json.JSONObject;

public final class LuckyDrawPopup extends PopupWindow {

  /**
   * One-element array, filled in the static block with a reflective reference to the
   * luckyDrawInterstitial property.
   */
  public static final KProperty[] delegatedProperties;
  
  public final FrameLayout flLuckyDrawResult;
  
  public final FrameLayout flLuckyDrawMain;
  
  public final TextView tvLuckyDrawResult;
  
  public final TextView tvLuckyDrawLabel;
  
  /**
   * Built from LuckyDrawAdProvider.instance, so the interstitial is created and starts loading on
   * the first getLuckyDrawInterstitial call, not in the constructor.
   */
  public final Lazy luckyDrawInterstitialLazy;
  
  public final ImageView ivLuckyDrawGo;
  
  public final TextView tvLuckyDrawVip;
  
  public final ImageView ivLuckyDrawClose;
  
  public boolean resultPending;
  
  /**
   * True while the exit zoom-out runs, so repeated dismiss calls return early; it is cleared in
   * the animation end callback.
   */
  public boolean dismissing;
  
  /**
   * Null until the first spin, and the go button only starts a spin while it is null. It holds the
   * endless AnimatorSet first, then the stop animator from rotateWheel.
   */
  public Animator spinAnimator;
  
  /**
   * Wall-clock start of the current spin; SpinResultCallback measures the 2-second minimum from
   * it.
   */
  public long spinStartTime;
  
  public final LinearLayout lyMain;
  
  public final LinearLayout lyResult;
  
  public final Activity activity;
  
  static {
    // Builds the property reference that getLuckyDrawInterstitial looks up alongside the Lazy.
    KProperty[] properties = new KProperty[1];
    PropertyReference1Impl reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LuckyDrawPopup.class), "luckyDrawInterstitial", "getLuckyDrawInterstitial()Lcom/quamevel/ktad/KTAdInterstitial;");
    properties[0] = reference;
    delegatedProperties = properties;
  }

  /**
   * Cancels the running spin and turns the wheel from startRotation to one full turn plus a
   * fraction of a turn chosen by badge; -1 stands for no gift. The fraction ranges are: -1 gives
   * 0.10 to 0.22, 0 gives 0 to 0.25, 1 gives 0.25 to 0.5, 2 gives 0.5 to 0.75, and any other value
   * gives 0.75 to 1.0. Math.random never reaches 1, so each upper bound is excluded.
   */
  public static final void rotateWheel(LuckyDrawPopup popup, float startRotation, int badge) {
    double offset;
    // Extra rotation beyond one full turn, chosen by the prize slot.
    switch (badge) {
        case -1:
            offset = Math.random() * 0.12F + 0.1;
            break;
        case 0:
            offset = Math.random() * 0.25F;
            break;
        case 1:
            offset = (Math.random() + (double) 1) * 0.25F;
            break;
        case 2:
            offset = (Math.random() + (double) 2) * 0.25F;
            break;
        default:
            offset = (Math.random() + (double) 3) * 0.25F;
            break;
    }
    FileLogger.INSTANCE.logInfoMessage("rotation offset=" + offset);
    // Example: offset 0.3 gives (1 + 0.3) * 360 = 468 degrees. It is at least 360, so it lies
    // above any startRotation below 360.
    float endRotation = ((float) (1 + offset) * 360);
    Animator animator = popup.spinAnimator;
    // Reached without a stored spin, this throws a NullPointerException rather than continuing.
    if (animator == null) {
        Intrinsics.throwNpe();
    }
    animator.cancel();

    ObjectAnimator animator2 = ObjectAnimator.ofFloat(popup.flLuckyDrawMain, "rotation", startRotation, endRotation);
    animator2.setInterpolator(new DecelerateInterpolator());
    // About one second per full turn of the end angle. For example, 468 degrees gives (long)(1000
    // * 468 / 360) = 1300 ms, regardless of where the wheel starts.
    animator2.setDuration((long) (1000 * endRotation / 360));
    // The listener gets the end angle and badge for when the stop animation finishes.
    animator2.addListener(new LuckyResultAnimationListener(popup, endRotation, badge));
    animator2.start();
    // The field stays non-null after the stop animator is stored, so the go button's null check
    // keeps rejecting new spins.
    popup.spinAnimator = animator2;
  }
  
  /**
   * Inflates dialog_lucky_draw into a full-screen popup and looks up each child view once into
   * final fields, before any listener can use them.
   */
  public LuckyDrawPopup(final Activity activity) {
    super(View.inflate(activity, R.layout.dialog_lucky_draw, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    Intrinsics.checkParameterIsNotNull(activity, "activity");
    this.activity = activity;
    View contentView = getContentView();
    Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
    this.lyMain = (LinearLayout)contentView.findViewById(R.id.ly_main);
    contentView = getContentView();
    Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
    this.lyResult = (LinearLayout)contentView.findViewById(R.id.ly_result);
    contentView = getContentView();
    Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
    this.flLuckyDrawMain = (FrameLayout)contentView.findViewById(R.id.fl_lucky_draw_main);
    contentView = getContentView();
    Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
    this.ivLuckyDrawGo = (ImageView)contentView.findViewById(R.id.iv_lucky_draw_go);
    contentView = getContentView();
    Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
    this.tvLuckyDrawLabel = (TextView)contentView.findViewById(R.id.tv_lucky_draw_label);
    contentView = getContentView();
    Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
    this.ivLuckyDrawClose = (ImageView)contentView.findViewById(R.id.iv_lucky_draw_close);
    contentView = getContentView();
    Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
    this.flLuckyDrawResult = (FrameLayout)contentView.findViewById(R.id.fl_lucky_draw_result);
    contentView = getContentView();
    Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
    this.tvLuckyDrawResult = (TextView)contentView.findViewById(R.id.tv_lucky_draw_result);
    contentView = getContentView();
    Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
    this.tvLuckyDrawVip = (TextView)contentView.findViewById(R.id.tv_lucky_draw_vip);
  
    // Only a Lazy is stored here; the ad manager is built on first access.
    this.luckyDrawInterstitialLazy = kotlin.LazyKt.lazy(LuckyDrawAdProvider.instance);
    // Focusable lets the popup take key input such as back, which leads to the overridden dismiss.
    setFocusable(true);
    // Translucent black backdrop: alpha 192 of 255, about 75% opaque.
    setBackgroundDrawable(new ColorDrawable(Color.argb(192, 0, 0, 0)));
    Intrinsics.checkExpressionValueIsNotNull(this.tvLuckyDrawLabel, "tv_lucky_draw_label");
    // The chance count is wrapped in a red font tag and rendered through Html.fromHtml inside the
    // label string.
    this.tvLuckyDrawLabel.setText(Html.fromHtml(ResourceUtils.INSTANCE.getFormattedString(R.string.str_lucky_draw_label, new StringBuilder("<font color=\"#FF0000\">").append(Settings2.INSTANCE.getLuckyDrawChanceCount()).append("</font>").toString())));
    Intrinsics.checkExpressionValueIsNotNull(this.tvLuckyDrawVip, "tv_lucky_draw_vip");
    this.tvLuckyDrawVip.setText(ResourceUtils.INSTANCE.getFormattedString(R.string.str_point_vip, Integer.valueOf(1)));
    // A tap on the popup's content view goes through mode 0, which calls dismiss.
    getContentView().setOnClickListener(new LuckyDrawClickListener(0, this));
    this.ivLuckyDrawGo.setOnClickListener(new View.OnClickListener(){
      public final void onClick(View view) {
        UserAccountManager accountManager = UserAccountManager.INSTANCE;
        // With no signed-in user, it shows a warning toast and opens the login screen; no chance
        // is spent and nothing spins.
        if (accountManager.getUserInfo() == null) {
          String str = ResourceUtils.INSTANCE.getString(R.string.str_lucky_draw_warning);
          Intrinsics.checkParameterIsNotNull(str, "msg");
          Toast.makeText(AppContext.getContext(), str, Toast.LENGTH_SHORT).show();
          activity.startActivity(new Intent(LuckyDrawPopup.this.activity, KTActivityLogin.class));
          return;
        } 
        FrameLayout frameLayout = LuckyDrawPopup.this.flLuckyDrawMain;
        Intrinsics.checkExpressionValueIsNotNull(frameLayout, "fl_lucky_draw_main");
        float rotation = frameLayout.getRotation();
        // Brings the current angle within one turn so the new animations start from the visible
        // position; for example, 830 degrees becomes 110.
        final float startRotation = rotation % 360;
        if (LuckyDrawPopup.this.spinAnimator == null) {
          Settings2 settings2 = Settings2.INSTANCE;
          int chances = settings2.getLuckyDrawChanceCount();
          // With no chances left, it toasts the label text with the plain count and stops before
          // spending anything.
          if (chances <= 0) {
            String str = ResourceUtils.INSTANCE.getFormattedString(R.string.str_lucky_draw_label, String.valueOf(settings2.getLuckyDrawChanceCount()));
            Intrinsics.checkParameterIsNotNull(str, "msg");
            Toast.makeText(AppContext.getContext(), str, Toast.LENGTH_SHORT).show();
            return;
          } 
          // The chance is spent before the server is asked, and the label is redrawn with the
          // lowered count.
          settings2.setLuckyDrawChanceCount(chances - 1);
          TextView textView = LuckyDrawPopup.this.tvLuckyDrawLabel;
          Intrinsics.checkExpressionValueIsNotNull(textView, "tv_lucky_draw_label");
          textView.setText(Html.fromHtml(ResourceUtils.INSTANCE.getFormattedString(R.string.str_lucky_draw_label, new StringBuilder("<font color=\"#FF0000\">").append(settings2.getLuckyDrawChanceCount()).append("</font>").toString())));
          // First access also creates the interstitial through the lazy delegate.
          LuckyDrawPopup.this.getLuckyDrawInterstitial().loadAds();
          FrameLayout frameLayout1 = LuckyDrawPopup.this.flLuckyDrawMain;
          // For the first second the wheel accelerates through one turn. The second animator then
          // loops from +360 to +1080, 720 degrees per second, until rotateWheel cancels the set.
          ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(frameLayout1, "rotation", new float[] { startRotation, (360 + startRotation) });
          objectAnimator.setInterpolator(new AccelerateInterpolator());
          objectAnimator.setDuration(1000L);
          ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(LuckyDrawPopup.this.flLuckyDrawMain, "rotation", new float[] { (360 + startRotation), (1080 + startRotation) });
          objectAnimator1.setInterpolator(new LinearInterpolator());
          objectAnimator1.setDuration(1000L);
          objectAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
          LuckyDrawPopup luckyDrawPopup = LuckyDrawPopup.this;
          AnimatorSet animatorSet = new AnimatorSet();
          animatorSet.playSequentially(new Animator[] { (Animator)objectAnimator, (Animator)objectAnimator1 });
          animatorSet.start();
          luckyDrawPopup.spinAnimator = (Animator)animatorSet;
          // Recorded just after the spin starts; SpinResultCallback subtracts it from the reply
          // time.
          LuckyDrawPopup.this.spinStartTime = System.currentTimeMillis();

          // Receives the drawn gift (or null) and stops the wheel once it has spun for at least 2 seconds.
          final class SpinResultCallback extends Lambda implements Function1 {
            SpinResultCallback() {
              super(1);
            }

            @Override
            public Object invoke(Object paramObject) {
              // A null gift passes the cast and later maps to badge -1.
              KTGift gift = (KTGift) paramObject;
              long currentTimeMillis = System.currentTimeMillis();
              LuckyDrawPopup popup = LuckyDrawPopup.this;
              long elapsed = currentTimeMillis - popup.spinStartTime;
              long minSpin = 2000;
              if (elapsed < minSpin) {
                // When the reply comes early, LuckyResultRunnable is posted with startRotation and
                // the gift for the remaining time. For example, a reply after 700 ms waits about
                // 1300 ms more, taken from a fresh clock read.
                AppContext.getHandler().postDelayed(new LuckyResultRunnable(popup, startRotation, gift), minSpin - (System.currentTimeMillis() - LuckyDrawPopup.this.spinStartTime));
              } else {
                // Gift present: its lucky_no picks the stop angle range in rotateWheel.
                LuckyDrawPopup.rotateWheel(popup, startRotation, gift != null ? gift.getLucky_no() : -1);
              }
              return Unit.INSTANCE;
            }
          }

          SpinResultCallback callback = new SpinResultCallback();
          Intrinsics.checkParameterIsNotNull(callback, "callback");
          // Without a user, the callback gets null at once, so the wheel stops in the no-gift
          // range.
          if (accountManager.getUserInfo() == null) {
            callback.invoke((Object)null);
          } else {
            JSONObject jSONObject = new JSONObject();
            // Fills the static user cache from the JSON saved in Settings2. An empty string, or a
            // parse failure (which is logged), leaves the cache null.
            if (UserAccountManager.cachedUserInfo == null) {
              String value = settings2.getUserInfo();
              UserInfo parsed;
              try {
                if (value.length() != 0) {
                  parsed = JsonConverter.fromJson(value, UserInfo.class);
                } else {
                  parsed = null;
                }
              } catch (Exception e) {
                FileLogger.INSTANCE.logException(e);
                parsed = null;
              }
              UserAccountManager.cachedUserInfo = parsed;
            }
            UserInfo userInfo = UserAccountManager.cachedUserInfo;
            // A cache that is still null throws a NullPointerException before any request is sent.
            if (userInfo == null)
              Intrinsics.throwNpe(); 
            try {
              // The request body carries only the user id; a JSONException is rethrown unchecked.
              jSONObject.put("id", userInfo.id);
            } catch (JSONException e) {
              throw sneakyThrow(e);
            }
            // GiftCallback wraps SpinResultCallback, so the server's gift, or null, ends up in
            // invoke above.
            try { accountManager.postRequest(true, "lucky", jSONObject, new GiftCallback(callback)); } catch (JSONException e) { throw sneakyThrow(e); }
          } 
        } 
      }

      // Rethrows a checked exception without declaring it.
      @SuppressWarnings("unchecked")
      private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at run time and the original checked exception
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
      }
    });
    // The close button uses mode 1 to leave the result panel for the main panel.
    this.ivLuckyDrawClose.setOnClickListener(new LuckyDrawClickListener(1, this));
  }
  
  /**
   * The first call runs LuckyDrawAdProvider, which also starts the ad load; later calls return the
   * same manager.
   */
  public final InterstitialManager getLuckyDrawInterstitial() {
    Lazy lazy = this.luckyDrawInterstitialLazy;
    KProperty property = delegatedProperties[0];
    return (InterstitialManager)lazy.getValue();
  }
  
  /**
   * Closing is deferred: the main panel zooms out first, and PopupWindow.dismiss only runs when
   * that animation ends.
   */
  @Override
  public void dismiss() {
    LinearLayout linearLayout = this.lyResult;
    Intrinsics.checkExpressionValueIsNotNull(linearLayout, "ly_result");
    // While the result panel is visible, dismiss acts like the close button and
    // returns to the main panel instead.
    if (linearLayout.getVisibility() == View.VISIBLE) {
      this.ivLuckyDrawClose.performClick();
      return;
    } 
    if (this.dismissing)
      return; 
    this.dismissing = true;
    LinearLayout linearLayout1 = this.lyMain;
    Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.zoom_out);
    animation.setAnimationListener((Animation.AnimationListener)new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LuckyDrawPopup.this.dismissing = false;
                // super.dismiss skips this override, so neither the result-panel check nor the
                // flag runs again.
                LuckyDrawPopup.super.dismiss();
            }
        });
    linearLayout1.startAnimation(animation);
  }
}
