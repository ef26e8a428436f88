/*
 * Banner size choices; AdMobBanner maps RECTANGLE to AdMob's medium rectangle and a null size to
 * BANNER.
 */
package ads.manager;

public enum BannerSize {
   BANNER,
   LARGE_BANNER,
   RECTANGLE
}
