package ads.manager;

import android.content.Context;

import ads.admob.AdMobBanner;
import app.ads.base.BaseViewAd;
import app.ads.network.FacebookBannerAd;

import com.quamevel.ktad.KTAdView;

import java.util.ArrayList;

import m.v.c.k_2;

/**
 * Builds the list of banner ad adapters for the given view.
 */
public final class AdAdapterListFactory extends k_2 implements m.v.b.a {
    public final KTAdView adView;

    @Override
    public Object invoke() {
        // Returns a new list on every call, built with the view's context, with the AdMob banner
        // first.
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
