/*
 * No-op base for ad callbacks; subclasses override only the events they handle.
 */
package ads.manager;

public class AdEventListener {
   public void onAdLoaded() {
   }

   public void onAdFailed(int error) {
   }

   public void onAdClicked() {
   }

   public void onAdClosed() {
   }
}
