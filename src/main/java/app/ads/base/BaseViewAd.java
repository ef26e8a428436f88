/*
 * Ad base type that supplies a View for embedding, sized by size.
 */
package app.ads.base;

import android.view.View;

import ads.manager.BannerSize;

public abstract class BaseViewAd extends BaseAd {
    public BannerSize size;

    public abstract View getView();
}
