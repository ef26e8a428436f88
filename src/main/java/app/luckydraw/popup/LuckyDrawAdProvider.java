/*
 * A zero-argument factory, shared through one static instance. It builds the lucky draw
 * interstitial manager, attaches a LuckyDrawAdListener and starts loading ads before returning it.
 * LuckyDrawPopup wraps it in a lazy delegate.
 */
package app.luckydraw.popup;

import ads.manager.InterstitialManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LuckyDrawAdProvider extends Lambda implements Function0 {
  public static final LuckyDrawAdProvider instance = new LuckyDrawAdProvider();
  
  public LuckyDrawAdProvider() {
    super(0);
  }
  
  public Object invoke() {
    InterstitialManager interstitialManager = new InterstitialManager("lucky_draw_interstitial");
    interstitialManager.listener = new LuckyDrawAdListener();
    interstitialManager.loadAds();
    return interstitialManager;
  }
}
