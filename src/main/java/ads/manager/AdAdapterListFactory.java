/*
 * When invoked, builds a fresh list of banner adapters for a KTAdView, using the view's context.
 * An AdMobBanner always comes first, and a FacebookBannerAd follows only when AdManager reports
 * the Audience Network available. Each invoke returns new adapter instances.
 */
package ads.manager;

import android.content.Context;

import ads.admob.AdMobBanner;
import app.ads.base.BaseViewAd;
import app.ads.network.FacebookBannerAd;

import com.quamevel.ktad.KTAdView;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the list of banner ad adapters for the given view.
 */
public final class AdAdapterListFactory extends Lambda implements Function0 {
    public final KTAdView adView;

    @Override
    public Object invoke() {
        ArrayList<BaseViewAd> ads = new ArrayList<>();

        Context context = adView.getContext();


        ads.add(new AdMobBanner(context));
        if (AdManager.INSTANCE.isAudienceNetworkAvailable()) {
            FacebookBannerAd facebookBannerAd = new FacebookBannerAd(context);
            ads.add(facebookBannerAd);
        }


        return ads;
    }

    public AdAdapterListFactory(KTAdView adView) {
        super(0);
        this.adView = adView;
    }
}
