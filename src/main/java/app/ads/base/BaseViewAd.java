package app.ads.base;

import android.view.View;

import ads.manager.AdSize2;

public abstract class BaseViewAd extends BaseAd {
    public AdSize2 size;

    public abstract View getView();
}
