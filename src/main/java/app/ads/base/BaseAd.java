/*
 * Shared state and config lookup for every ad kind: the loaded, loadFailed and showing flags, the
 * ad unit id and placement, and an outer listener. Placement configs come from
 * AdManager.INSTANCE.getMaps(), keyed by placement name, each an array of KTAdConfig entries
 * matched against the subclass's getAdType(). selectPlacement must run before load so adUnitId is
 * filled; isTopPriority and getPriority read the same array for the stored placement. Subclasses
 * can route network callbacks into adListener, which updates the flags and forwards to listener.
 */
package app.ads.base;

import com.quamevel.ktad.KTAdConfig;

import ads.manager.AdEventListener;
import ads.manager.AdManager;

public abstract class BaseAd {
    public boolean loaded;
    public boolean loadFailed;
    public boolean showing;

    /**
     * Starts empty and stays empty when selectPlacement finds no config of this ad type, which
     * subclasses can test before loading.
     */
    public String adUnitId = "";
    public String placement = "";
    public AdEventListener listener;

    public abstract int getAdType();

    public abstract void load();

    public final void selectPlacement(String placement) {
        this.placement = placement;
        int adType = getAdType();
        // The first config whose type matches wins; an unknown placement or no match still stores
        // placement but leaves adUnitId at its previous value.
        KTAdConfig[] configs = (KTAdConfig[]) AdManager.INSTANCE.getMaps().get(placement);
        KTAdConfig config = null;
        if (configs != null) {
            for (KTAdConfig item : configs) {
                if (item.getAdType() == adType) {
                    config = item;
                    break;
                }
            }
        }
        if (config != null) {
            adUnitId = config.getAdUnitId();
        }
    }

    // True when the given ad type holds the highest priority configured for the current placement
    public final boolean isTopPriority(int adType) {
        KTAdConfig[] config = (KTAdConfig[]) AdManager.INSTANCE.getMaps().get(placement);
        int typePriority = -1;
        int highPriority = -1;

        if (config != null) {
            for (KTAdConfig item : config) {
                if (item.getAdType() == adType) {
                    // No break here, so if a type appears twice the last entry's priority is used.
                    typePriority = item.getAdPriority();
                }
                if (item.getAdPriority() > highPriority) {
                    highPriority = item.getAdPriority();
                }
            }
        }

        // Ties count as top, and typePriority >= 0 rejects a type missing from the array; e.g.
        // priorities 3 for this type and 5 for another give false.
        return (typePriority >= 0 && typePriority == highPriority);
    }

    /**
     * Priority of the first config matching this ad type under the stored placement, or -1 when
     * the placement or type is absent.
     */
    public final int getPriority() {
        KTAdConfig[] config = (KTAdConfig[]) AdManager.INSTANCE.getMaps().get(placement);
        if (config != null) {
            for (KTAdConfig item : config) {
                if(item.getAdType() == getAdType()) {
                    return item.getAdPriority();
                }
            }
        }
        return -1;
    }

    // Keeps the load state up to date and forwards every event to the outside listener
    public AdEventListener adListener = new AdEventListener() {
        @Override
        public void onAdLoaded() {
            // Success and failure each set one flag and clear the other, so both never read true
            // right after a callback.
            loadFailed = false;
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailed(int errorCode) {
            loadFailed = true;
            loaded = false;
            if(listener != null)
                listener.onAdFailed(errorCode);
        }

        @Override
        public void onAdClicked() {
            if(listener != null)
                listener.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            if(listener != null)
                listener.onAdClosed();
        }
    };
}
