/*
 * Ad base type whose subclasses show themselves over a given Activity.
 */
package app.ads.base;

import android.app.Activity;

public abstract class BaseActivityAd extends BaseAd {
    public abstract void show(Activity activity);
}
