/*
 * Exposes a fixed set of named app settings through one object, INSTANCE, with a typed getter and
 * setter for each. Every accessor goes through that property's own static $delegate field, passing
 * this and the $$delegatedProperties entry at the property's position. The static block fills that
 * array before any delegate field is set. Per-host failure counts stand apart: they are read and
 * written directly under a key built from the host string. String setters reject null, while
 * getters cast and unbox whatever comes back.
 */
package com.quamevel.vpn.global.settings;

import androidx.annotation.Keep;

import c.f.a.a.f_2;
import c.f.a.a_2;

import e.g.b.i_2;
import e.g.b.l;
import e.g.b.w;
import e.k.h_2;

@Keep
public final class KTSettings {

    // Property metadata handed to the preference delegates, indexed in declaration order.
    public static final h_2[] $$delegatedProperties;

    static {
        l autoConnectWhenStartup = new l(w.a(KTSettings.class), "autoConnectWhenStartup", "getAutoConnectWhenStartup()Z");
        w.a.a(autoConnectWhenStartup);
        l keepConnectionAfterScreenOff = new l(w.a(KTSettings.class), "keepConnectionAfterScreenOff", "getKeepConnectionAfterScreenOff()Z");
        w.a.a(keepConnectionAfterScreenOff);
        l proxyApps = new l(w.a(KTSettings.class), "proxyApps", "getProxyApps()Ljava/lang/String;");
        w.a.a(proxyApps);
        l isShowRefreshTip = new l(w.a(KTSettings.class), "isShowRefreshTip", "isShowRefreshTip()Z");
        w.a.a(isShowRefreshTip);
        l isShowSubscribeWarning = new l(w.a(KTSettings.class), "isShowSubscribeWarning", "isShowSubscribeWarning()Z");
        w.a.a(isShowSubscribeWarning);
        l isBoosterShowTips = new l(w.a(KTSettings.class), "isBoosterShowTips", "isBoosterShowTips()Z");
        w.a.a(isBoosterShowTips);
        l isVipShowTips = new l(w.a(KTSettings.class), "isVipShowTips", "isVipShowTips()Z");
        w.a.a(isVipShowTips);
        l lastServerType = new l(w.a(KTSettings.class), "lastServerType", "getLastServerType()I");
        w.a.a(lastServerType);
        l lastSelectItemCode = new l(w.a(KTSettings.class), "lastSelectItemCode", "getLastSelectItemCode()I");
        w.a.a(lastSelectItemCode);
        l lastSelectAutoFlag = new l(w.a(KTSettings.class), "lastSelectAutoFlag", "getLastSelectAutoFlag()Z");
        w.a.a(lastSelectAutoFlag);
        l luckyDrawChanceCount = new l(w.a(KTSettings.class), "luckyDrawChanceCount", "getLuckyDrawChanceCount()I");
        w.a.a(luckyDrawChanceCount);
        l lastLuckyDay = new l(w.a(KTSettings.class), "lastLuckyDay", "getLastLuckyDay()I");
        w.a.a(lastLuckyDay);
        l hasShowDialogVIP = new l(w.a(KTSettings.class), "hasShowDialogVIP", "getHasShowDialogVIP()Z");
        w.a.a(hasShowDialogVIP);
        l lastProfileRoute = new l(w.a(KTSettings.class), "lastProfileRoute", "getLastProfileRoute()Ljava/lang/String;");
        w.a.a(lastProfileRoute);
        l hasClickShare = new l(w.a(KTSettings.class), "hasClickShare", "getHasClickShare()Z");
        w.a.a(hasClickShare);
        l lastStartTime = new l(w.a(KTSettings.class), "lastStartTime", "getLastStartTime()J");
        w.a.a(lastStartTime);
        l firstLaunch = new l(w.a(KTSettings.class), "firstLaunch", "getFirstLaunch()Z");
        w.a.a(firstLaunch);
        l userInfo = new l(w.a(KTSettings.class), "userInfo", "getUserInfo()Ljava/lang/String;");
        w.a.a(userInfo);
        l lastSyncTime = new l(w.a(KTSettings.class), "lastSyncTime", "getLastSyncTime()J");
        w.a.a(lastSyncTime);
        l lastBoosterDay = new l(w.a(KTSettings.class), "lastBoosterDay", "getLastBoosterDay()I");
        w.a.a(lastBoosterDay);
        l hasShowGuide = new l(w.a(KTSettings.class), "hasShowGuide", "getHasShowGuide()Z");
        w.a.a(hasShowGuide);
        l renewWarning = new l(w.a(KTSettings.class), "renewWarning", "getRenewWarning()Z");
        w.a.a(renewWarning);
        l signinDay = new l(w.a(KTSettings.class), "signinDay", "getSigninDay()I");
        w.a.a(signinDay);
        l isSmartProxy = new l(w.a(KTSettings.class), "isSmartProxy", "isSmartProxy()Z");
        w.a.a(isSmartProxy);
        l lastShotUploadTime = new l(w.a(KTSettings.class), "lastShotUploadTime", "getLastShotUploadTime()J");
        w.a.a(lastShotUploadTime);
        l isShowWebVideoTips = new l(w.a(KTSettings.class), "isShowWebVideoTips", "isShowWebVideoTips()Z");
        w.a.a(isShowWebVideoTips);
        // Array position is the property index: 0 is autoConnectWhenStartup, 13 is
        // lastProfileRoute and 25 is isShowWebVideoTips, with 26 entries in all. Every accessor
        // hard-codes its index, so inserting or reordering an entry here shifts each later index
        // and pairs accessors with the wrong entry.
        $$delegatedProperties = new h_2[]{autoConnectWhenStartup, keepConnectionAfterScreenOff, proxyApps, isShowRefreshTip, isShowSubscribeWarning, isBoosterShowTips, isVipShowTips, lastServerType, lastSelectItemCode, lastSelectAutoFlag, luckyDrawChanceCount, lastLuckyDay, hasShowDialogVIP, lastProfileRoute, hasClickShare, lastStartTime, firstLaunch, userInfo, lastSyncTime, lastBoosterDay, hasShowGuide, renewWarning, signinDay, isSmartProxy, lastShotUploadTime, isShowWebVideoTips};
    }

    /**
     * Static fields initialize in textual order, so $$delegatedProperties is complete before
     * INSTANCE and before any delegate field is assigned.
     */
    public static final KTSettings INSTANCE = new KTSettings();

    /**
     * Each delegate is built from a constant of its property's type: false for most flags, true
     * only for lastSelectAutoFlag and firstLaunch, and an empty string for the three String
     * properties.
     */
    public static final f_2 autoConnectWhenStartup$delegate = new f_2(false);

    public static final f_2 keepConnectionAfterScreenOff$delegate = new f_2(false);

    public static final f_2 proxyApps$delegate = new f_2("");

    public static final f_2 isShowRefreshTip$delegate = new f_2(false);

    public static final f_2 isShowSubscribeWarning$delegate = new f_2(false);

    public static final f_2 isBoosterShowTips$delegate = new f_2(false);

    public static final f_2 isVipShowTips$delegate = new f_2(false);

    public static final f_2 lastServerType$delegate = new f_2(0);

    /**
     * -1 is also used for lastLuckyDay, lastBoosterDay and signinDay. Among the int properties,
     * only lastServerType is built from 0.
     */
    public static final f_2 lastSelectItemCode$delegate = new f_2(-1);

    public static final f_2 lastSelectAutoFlag$delegate = new f_2(true);

    /**
     * This is the only int property built from 2; the other ints get 0 or -1.
     */
    public static final f_2 luckyDrawChanceCount$delegate = new f_2(2);

    public static final f_2 lastLuckyDay$delegate = new f_2(-1);

    public static final f_2 hasShowDialogVIP$delegate = new f_2(false);

    public static final f_2 lastProfileRoute$delegate = new f_2("");

    public static final f_2 hasClickShare$delegate = new f_2(false);

    /**
     * System.currentTimeMillis() is read once, when the class initializes, so this argument is the
     * class-load time, not the time of any later call. lastSyncTime is built the same way a few
     * statements later, so the two values can differ slightly.
     */
    public static final f_2 lastStartTime$delegate = new f_2(System.currentTimeMillis());

    public static final f_2 firstLaunch$delegate = new f_2(true);

    public static final f_2 userInfo$delegate = new f_2("");

    public static final f_2 lastSyncTime$delegate = new f_2(System.currentTimeMillis());

    public static final f_2 lastBoosterDay$delegate = new f_2(-1);

    public static final f_2 hasShowGuide$delegate = new f_2(false);

    public static final f_2 renewWarning$delegate = new f_2(false);

    public static final f_2 signinDay$delegate = new f_2(-1);

    public static final f_2 isSmartProxy$delegate = new f_2(false);

    /**
     * Unlike lastStartTime and lastSyncTime, this long is built from the literal 0L rather than
     * the clock.
     */
    public static final f_2 lastShotUploadTime$delegate = new f_2(0L);

    public static final f_2 isShowWebVideoTips$delegate = new f_2(false);

    /**
     * The key is "_failed_count" followed by the host, so host "h1" uses "_failed_counth1", and 0
     * is passed as the fallback value. The key is built per call, which is why these counts have
     * no entry in $$delegatedProperties.
     */
    public final long getHostFailedCount(String host) {
        if (host != null) {
            return a_2.w_3.p().getLong("_failed_count" + host, 0);
        }
        // A null host reaches i_2.a with the parameter name. If that call returns, throw null
        // still raises NullPointerException, so a null host never gets past this point.
        i_2.a("host");
        throw null;
    }

    public final void setHostFailedCount(String host, long count) {
        if (host != null) {
            // Uses the same key format as getHostFailedCount, so the getter reads this value back
            // only for exactly the same host string.
            a_2.w_3.p().edit().putLong("_failed_count" + host, count).apply();
            return;
        }
        i_2.a("host");
        throw null;
    }

    /**
     * Passes index 13, the same entry getLastProfileRoute uses. A null value is stopped before the
     * delegate is reached, with "<set-?>" as the parameter name.
     */
    public final void setLastProfileRoute(String value) {
        if (value != null) {
            lastProfileRoute$delegate.a(this, $$delegatedProperties[13], value);
        } else {
            i_2.a("<set-?>");
            throw null;
        }
    }

    /**
     * Index 2, shared with getProxyApps; null is rejected the same way as in setLastProfileRoute.
     */
    public final void setProxyApps(String value) {
        if (value != null) {
            proxyApps$delegate.a(this, $$delegatedProperties[2], value);
        } else {
            i_2.a("<set-?>");
            throw null;
        }
    }

    /**
     * Index 17, shared with getUserInfo.
     */
    public final void setUserInfo(String value) {
        if (value != null) {
            userInfo$delegate.a(this, $$delegatedProperties[17], value);
        } else {
            i_2.a("<set-?>");
            throw null;
        }
    }

    /**
     * Boolean getters cast the delegate's result to Boolean and unbox it. A null result would
     * throw NullPointerException, and a non-Boolean result would throw ClassCastException.
     */
    public final boolean getAutoConnectWhenStartup() {
        return (Boolean)autoConnectWhenStartup$delegate.a(this, $$delegatedProperties[0]);
    }

    public final boolean getFirstLaunch() {
        return (Boolean)firstLaunch$delegate.a(this, $$delegatedProperties[16]);
    }

    public final boolean getHasClickShare() {
        return (Boolean)hasClickShare$delegate.a(this, $$delegatedProperties[14]);
    }

    public final boolean getHasShowDialogVIP() {
        return (Boolean)hasShowDialogVIP$delegate.a(this, $$delegatedProperties[12]);
    }

    public final boolean getHasShowGuide() {
        return (Boolean)hasShowGuide$delegate.a(this, $$delegatedProperties[20]);
    }

    public final boolean getKeepConnectionAfterScreenOff() {
        return (Boolean)keepConnectionAfterScreenOff$delegate.a(this, $$delegatedProperties[1]);
    }

    /**
     * Numeric getters cast to Number and call intValue or longValue, so any Number subtype is
     * accepted. A value beyond the int range wraps, e.g. a Long of 2147483648 comes back as
     * -2147483648.
     */
    public final int getLastBoosterDay() {
        return ((Number)lastBoosterDay$delegate.a(this, $$delegatedProperties[19])).intValue();
    }

    public final int getLastLuckyDay() {
        return ((Number)lastLuckyDay$delegate.a(this, $$delegatedProperties[11])).intValue();
    }

    /**
     * String getters cast without unboxing, so a null result reaches the caller unchecked.
     */
    public final String getLastProfileRoute() {
        return (String)lastProfileRoute$delegate.a(this, $$delegatedProperties[13]);
    }

    public final boolean getLastSelectAutoFlag() {
        return (Boolean)lastSelectAutoFlag$delegate.a(this, $$delegatedProperties[9]);
    }

    public final int getLastSelectItemCode() {
        return ((Number)lastSelectItemCode$delegate.a(this, $$delegatedProperties[8])).intValue();
    }

    public final int getLastServerType() {
        return ((Number)lastServerType$delegate.a(this, $$delegatedProperties[7])).intValue();
    }

    public final long getLastShotUploadTime() {
        return ((Number)lastShotUploadTime$delegate.a(this, $$delegatedProperties[24])).longValue();
    }

    /**
     * lastStartTime and lastSyncTime use indices 15 and 18 both here and in their setters;
     * longValue keeps the full millisecond range.
     */
    public final long getLastStartTime() {
        return ((Number)lastStartTime$delegate.a(this, $$delegatedProperties[15])).longValue();
    }

    public final long getLastSyncTime() {
        return ((Number)lastSyncTime$delegate.a(this, $$delegatedProperties[18])).longValue();
    }

    public final int getLuckyDrawChanceCount() {
        return ((Number)luckyDrawChanceCount$delegate.a(this, $$delegatedProperties[10])).intValue();
    }

    public final String getProxyApps() {
        return (String)proxyApps$delegate.a(this, $$delegatedProperties[2]);
    }

    public final boolean getRenewWarning() {
        return (Boolean)renewWarning$delegate.a(this, $$delegatedProperties[21]);
    }

    public final int getSigninDay() {
        return ((Number)signinDay$delegate.a(this, $$delegatedProperties[22])).intValue();
    }

    public final String getUserInfo() {
        return (String)userInfo$delegate.a(this, $$delegatedProperties[17]);
    }

    /**
     * The is-prefixed getters match the is-prefixed names in the static block's descriptors, while
     * their setters drop the prefix. For example, setBoosterShowTips writes index 5, the entry
     * this getter reads.
     */
    public final boolean isBoosterShowTips() {
        return (Boolean)isBoosterShowTips$delegate.a(this, $$delegatedProperties[5]);
    }

    public final boolean isShowRefreshTip() {
        return (Boolean)isShowRefreshTip$delegate.a(this, $$delegatedProperties[3]);
    }

    public final boolean isShowSubscribeWarning() {
        return (Boolean)isShowSubscribeWarning$delegate.a(this, $$delegatedProperties[4]);
    }

    public final boolean isShowWebVideoTips() {
        return (Boolean)isShowWebVideoTips$delegate.a(this, $$delegatedProperties[25]);
    }

    public final boolean isSmartProxy() {
        return (Boolean)isSmartProxy$delegate.a(this, $$delegatedProperties[23]);
    }

    public final boolean isVipShowTips() {
        return (Boolean)isVipShowTips$delegate.a(this, $$delegatedProperties[6]);
    }

    /**
     * Primitive setters need no null check, and each passes the same index as its getter.
     */
    public final void setAutoConnectWhenStartup(boolean value) {
        autoConnectWhenStartup$delegate.a(this, $$delegatedProperties[0], value);
    }

    public final void setBoosterShowTips(boolean value) {
        isBoosterShowTips$delegate.a(this, $$delegatedProperties[5], value);
    }

    public final void setFirstLaunch(boolean value) {
        firstLaunch$delegate.a(this, $$delegatedProperties[16], value);
    }

    public final void setHasClickShare(boolean value) {
        hasClickShare$delegate.a(this, $$delegatedProperties[14], value);
    }

    public final void setHasShowDialogVIP(boolean value) {
        hasShowDialogVIP$delegate.a(this, $$delegatedProperties[12], value);
    }

    public final void setHasShowGuide(boolean value) {
        hasShowGuide$delegate.a(this, $$delegatedProperties[20], value);
    }

    public final void setKeepConnectionAfterScreenOff(boolean value) {
        keepConnectionAfterScreenOff$delegate.a(this, $$delegatedProperties[1], value);
    }

    /**
     * No range check is made: any int, including the -1 constant used at construction, goes
     * straight to the delegate.
     */
    public final void setLastBoosterDay(int value) {
        lastBoosterDay$delegate.a(this, $$delegatedProperties[19], value);
    }

    public final void setLastLuckyDay(int value) {
        lastLuckyDay$delegate.a(this, $$delegatedProperties[11], value);
    }

    public final void setLastSelectAutoFlag(boolean value) {
        lastSelectAutoFlag$delegate.a(this, $$delegatedProperties[9], value);
    }

    public final void setLastSelectItemCode(int value) {
        lastSelectItemCode$delegate.a(this, $$delegatedProperties[8], value);
    }

    public final void setLastServerType(int value) {
        lastServerType$delegate.a(this, $$delegatedProperties[7], value);
    }

    /**
     * Takes the full long range unchanged, as do setLastStartTime and setLastSyncTime below.
     */
    public final void setLastShotUploadTime(long value) {
        lastShotUploadTime$delegate.a(this, $$delegatedProperties[24], value);
    }

    public final void setLastStartTime(long value) {
        lastStartTime$delegate.a(this, $$delegatedProperties[15], value);
    }

    public final void setLastSyncTime(long value) {
        lastSyncTime$delegate.a(this, $$delegatedProperties[18], value);
    }

    public final void setLuckyDrawChanceCount(int value) {
        luckyDrawChanceCount$delegate.a(this, $$delegatedProperties[10], value);
    }

    public final void setRenewWarning(boolean value) {
        renewWarning$delegate.a(this, $$delegatedProperties[21], value);
    }

    /**
     * setShowRefreshTip, setShowSubscribeWarning, setShowWebVideoTips, setSmartProxy and
     * setVipShowTips write the is-prefixed properties at indices 3, 4, 25, 23 and 6.
     */
    public final void setShowRefreshTip(boolean value) {
        isShowRefreshTip$delegate.a(this, $$delegatedProperties[3], value);
    }

    public final void setShowSubscribeWarning(boolean value) {
        isShowSubscribeWarning$delegate.a(this, $$delegatedProperties[4], value);
    }

    public final void setShowWebVideoTips(boolean value) {
        isShowWebVideoTips$delegate.a(this, $$delegatedProperties[25], value);
    }

    public final void setSigninDay(int value) {
        signinDay$delegate.a(this, $$delegatedProperties[22], value);
    }

    public final void setSmartProxy(boolean value) {
        isSmartProxy$delegate.a(this, $$delegatedProperties[23], value);
    }

    /**
     * With this setter, each of the 26 array entries is used by exactly one getter and exactly one
     * setter.
     */
    public final void setVipShowTips(boolean value) {
        isVipShowTips$delegate.a(this, $$delegatedProperties[6], value);
    }
}
