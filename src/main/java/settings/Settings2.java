/*
 * Exposes app preferences through one shared INSTANCE whose getters and setters forward to one
 * AppPrefDelegate per setting. Each accessor passes its delegate the KProperty stored at a fixed
 * slot of $$delegatedProperties. The static block fills that table first, then INSTANCE, then the
 * delegates with their construction values. A getter casts what the delegate returns to Boolean,
 * Number or String, so the value a delegate is built with sets the type its accessors expect;
 * setFailedCount alone writes to AppContext preferences directly.
 */
package settings;

import app.lifecycle.AppContext;
import app.storage.AppPrefDelegate;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class Settings2 {

    /**
     * Slot n holds the reference built for the nth setting in the static block, and every
     * accessor's index has to match the name in that slot; for example, slot 7 is lastServerType.
     */
    public static final KProperty[] $$delegatedProperties;

    public static final Settings2 INSTANCE;

    /**
     * Each delegate is assigned in the static block after INSTANCE, with the value shown there as
     * its construction argument.
     */
    public static final AppPrefDelegate autoConnectWhenStartup;
    public static final AppPrefDelegate keepConnectionAfterScreenOff;
    public static final AppPrefDelegate proxyApps;
    public static final AppPrefDelegate isShowRefreshTip;
    public static final AppPrefDelegate isShowSubscribeWarning;
    public static final AppPrefDelegate isBoosterShowTips;
    public static final AppPrefDelegate isVipShowTips;
    public static final AppPrefDelegate lastServerType;
    public static final AppPrefDelegate lastSelectItemCode;
    public static final AppPrefDelegate lastSelectAutoFlag;
    public static final AppPrefDelegate luckyDrawChanceCount;
    public static final AppPrefDelegate lastLuckyDay;
    public static final AppPrefDelegate hasShowDialogVIP;
    public static final AppPrefDelegate lastProfileRoute;
    public static final AppPrefDelegate hasClickShare;
    public static final AppPrefDelegate lastStartTime;
    public static final AppPrefDelegate firstLaunch;
    public static final AppPrefDelegate userInfo;
    public static final AppPrefDelegate lastSyncTime;
    public static final AppPrefDelegate lastBoosterDay;
    public static final AppPrefDelegate hasShowGuide;
    public static final AppPrefDelegate renewWarning;
    public static final AppPrefDelegate signinDay;
    public static final AppPrefDelegate isSmartProxy;
    public static final AppPrefDelegate lastShotUploadTime;
    public static final AppPrefDelegate isShowWebVideoTips;
    public static final AppPrefDelegate lastStatusCheckTime;
    public static final AppPrefDelegate isIgnoreNotificationWarning;
    public static final AppPrefDelegate subscribed;
    public static final AppPrefDelegate videoAdDay;
    public static final AppPrefDelegate lastReportTime;
    public static final AppPrefDelegate lastExitTime;

    /** The same table under the name most callers use. */
    public static KProperty[] delegatedProperties;

    //开机时自动连接
    public final boolean getAutoConnectWhenStartup() {
        // Slot 0, built with false; the Boolean cast fails if a value of another type is stored
        // under it.
        return ((Boolean) Settings2.autoConnectWhenStartup.getValue(this, $$delegatedProperties[0]))
                .booleanValue();
    }

    //锁屏后保持连接
    public final boolean getKeepConnectionAfterScreenOff() {
        // Slot 1, built with false; its setter below boxes the flag with Boolean.valueOf.
        return ((Boolean) Settings2.keepConnectionAfterScreenOff.getValue(this,
                $$delegatedProperties[1])).booleanValue();
    }

    public final void setKeepConnectionAfterScreenOff(boolean value) {
        Settings2.keepConnectionAfterScreenOff.setValue(this, $$delegatedProperties[1], Boolean.valueOf(value));
    }

    /**
     * Slot 2, built with an empty string; the cast returns whatever String the delegate holds.
     */
    public final String getProxyApps() {
        return (String) Settings2.proxyApps.getValue(this, $$delegatedProperties[2]);
    }

    /**
     * Goes to the same delegate and slot 2 that getProxyApps reads.
     */
    public final void setProxyApps(String value) {
        proxyApps.setValue(this, $$delegatedProperties[2], value);
    }

    /** 按主机保存失败次数 */
    public final void setFailedCount(String host, long failedCount) {
        // Writes outside the delegates: the key is the prefix followed by the host, so each host
        // keeps its own long, and a null host is concatenated as the text null.
        AppContext.Companion.getPreferences().edit().putLong("_failed_count" + host, failedCount).apply();
    }

    /** 上次的服务器类型 */
    public final int getLastServerType() {
        // Slot 7, built with Integer 0; reading through Number lets intValue work for any numeric
        // type the delegate returns.
        return ((Number) lastServerType.getValue(this, $$delegatedProperties[7])).intValue();
    }

    public final void setLastServerType(int value) {
        // The int is autoboxed to Integer before it reaches the delegate.
        Settings2.lastServerType.setValue(this, $$delegatedProperties[7], value);
    }

    public final boolean getLastSelectAutoFlag() {
        // Slot 9, one of only two flags built with true; firstLaunch is the other.
        return ((Boolean) lastSelectAutoFlag.getValue(this, $$delegatedProperties[9])).booleanValue();
    }

    /** 剩余抽奖机会次数 */
    public final int getLuckyDrawChanceCount() {
        // Slot 10; the delegate is built with 2.
        return ((Number) luckyDrawChanceCount.getValue(this, $$delegatedProperties[10])).intValue();
    }

    public final void setLuckyDrawChanceCount(int value) {
        // There is no bounds check, so any int, including a negative one, is passed on as given.
        Settings2.luckyDrawChanceCount.setValue(this, $$delegatedProperties[10], value);
    }

    public final void setRenewWarning(boolean value) {
        // Slot 21, although it sits among accessors for lower slots; getRenewWarning further down
        // uses the same slot.
        Settings2.renewWarning.setValue(this, $$delegatedProperties[21], Boolean.valueOf(value));
    }

    public final void setUserInfo(String value) {
        // Slot 17, shared with getUserInfo; the value is a String, and the delegate is built with
        // an empty one.
        Settings2.userInfo.setValue(this, $$delegatedProperties[17], value);
    }

    public final void setAutoConnectWhenStartup(boolean value) {
        // Slot 0, the same reference getAutoConnectWhenStartup reads.
        autoConnectWhenStartup.setValue(this, $$delegatedProperties[0], value);
    }

    public final boolean isShowRefreshTip() {
        // Slot 3, built with false; the reference keeps the is prefix, isShowRefreshTip()Z.
        return ((Boolean) isShowRefreshTip.getValue(this, $$delegatedProperties[3])).booleanValue();
    }

    public final void setShowRefreshTip(boolean value) {
        // Writes through slot 3, the same reference isShowRefreshTip reads.
        isShowRefreshTip.setValue(this, $$delegatedProperties[3], value);
    }

    public final boolean isShowSubscribeWarning() {
        // Slot 4, built with false and read as a Boolean.
        return ((Boolean) isShowSubscribeWarning.getValue(this, $$delegatedProperties[4])).booleanValue();
    }

    public final void setShowSubscribeWarning(boolean value) {
        isShowSubscribeWarning.setValue(this, $$delegatedProperties[4], value);
    }

    public final boolean isBoosterShowTips() {
        // Slot 5, built with false.
        return ((Boolean) isBoosterShowTips.getValue(this, $$delegatedProperties[5])).booleanValue();
    }

    public final void setBoosterShowTips(boolean value) {
        isBoosterShowTips.setValue(this, $$delegatedProperties[5], value);
    }

    public final boolean isVipShowTips() {
        // Slot 6, built with false; setVipShowTips below writes the same slot.
        return ((Boolean) isVipShowTips.getValue(this, $$delegatedProperties[6])).booleanValue();
    }

    public final void setVipShowTips(boolean value) {
        isVipShowTips.setValue(this, $$delegatedProperties[6], value);
    }

    public final int getLastSelectItemCode() {
        // Slot 8, built with -1, as are lastLuckyDay, lastBoosterDay, signinDay and videoAdDay.
        return ((Number) lastSelectItemCode.getValue(this, $$delegatedProperties[8])).intValue();
    }

    public final void setLastSelectItemCode(int value) {
        lastSelectItemCode.setValue(this, $$delegatedProperties[8], value);
    }

    public final void setLastSelectAutoFlag(boolean value) {
        lastSelectAutoFlag.setValue(this, $$delegatedProperties[9], value);
    }

    public final int getLastLuckyDay() {
        // Slot 11, an int built with -1.
        return ((Number) lastLuckyDay.getValue(this, $$delegatedProperties[11])).intValue();
    }

    public final void setLastLuckyDay(int value) {
        lastLuckyDay.setValue(this, $$delegatedProperties[11], value);
    }

    public final boolean getHasShowDialogVIP() {
        // Slot 12, built with false.
        return ((Boolean) hasShowDialogVIP.getValue(this, $$delegatedProperties[12])).booleanValue();
    }

    public final void setHasShowDialogVIP(boolean value) {
        hasShowDialogVIP.setValue(this, $$delegatedProperties[12], value);
    }

    public final String getLastProfileRoute() {
        // Slot 13, a String built with an empty one.
        return (String) lastProfileRoute.getValue(this, $$delegatedProperties[13]);
    }

    public final void setLastProfileRoute(String value) {
        lastProfileRoute.setValue(this, $$delegatedProperties[13], value);
    }

    public final boolean getHasClickShare() {
        // Slot 14, built with false.
        return ((Boolean) hasClickShare.getValue(this, $$delegatedProperties[14])).booleanValue();
    }

    public final void setHasClickShare(boolean value) {
        hasClickShare.setValue(this, $$delegatedProperties[14], value);
    }

    public final long getLastStartTime() {
        // Slot 15, a long; its delegate is built with the clock reading taken when Settings2 is
        // initialized, not with a fixed number.
        return ((Number) lastStartTime.getValue(this, $$delegatedProperties[15])).longValue();
    }

    public final void setLastStartTime(long value) {
        lastStartTime.setValue(this, $$delegatedProperties[15], value);
    }

    public final boolean getFirstLaunch() {
        // Slot 16, built with true like lastSelectAutoFlag.
        return ((Boolean) firstLaunch.getValue(this, $$delegatedProperties[16])).booleanValue();
    }

    public final void setFirstLaunch(boolean value) {
        // Writes slot 16 with the boxed flag.
        firstLaunch.setValue(this, $$delegatedProperties[16], value);
    }

    public final String getUserInfo() {
        return (String) userInfo.getValue(this, $$delegatedProperties[17]);
    }

    public final long getLastSyncTime() {
        // Slot 18, also built with the clock time at class initialization, so its construction
        // value changes each time the class loads.
        return ((Number) lastSyncTime.getValue(this, $$delegatedProperties[18])).longValue();
    }

    public final void setLastSyncTime(long value) {
        lastSyncTime.setValue(this, $$delegatedProperties[18], value);
    }

    public final int getLastBoosterDay() {
        // Slot 19, an int built with -1.
        return ((Number) lastBoosterDay.getValue(this, $$delegatedProperties[19])).intValue();
    }

    public final void setLastBoosterDay(int value) {
        lastBoosterDay.setValue(this, $$delegatedProperties[19], value);
    }

    public final boolean getHasShowGuide() {
        // Slot 20, built with false.
        return ((Boolean) hasShowGuide.getValue(this, $$delegatedProperties[20])).booleanValue();
    }

    public final void setHasShowGuide(boolean value) {
        hasShowGuide.setValue(this, $$delegatedProperties[20], value);
    }

    public final boolean getRenewWarning() {
        // Slot 21, the reference setRenewWarning also uses.
        return ((Boolean) renewWarning.getValue(this, $$delegatedProperties[21])).booleanValue();
    }

    public final int getSigninDay() {
        // Slot 22, an int built with -1.
        return ((Number) signinDay.getValue(this, $$delegatedProperties[22])).intValue();
    }

    public final void setSigninDay(int value) {
        signinDay.setValue(this, $$delegatedProperties[22], value);
    }

    public final boolean isSmartProxy() {
        // Slot 23, built with false; the reference keeps the is prefix, isSmartProxy()Z.
        return ((Boolean) isSmartProxy.getValue(this, $$delegatedProperties[23])).booleanValue();
    }

    public final void setSmartProxy(boolean value) {
        isSmartProxy.setValue(this, $$delegatedProperties[23], value);
    }

    public final long getLastShotUploadTime() {
        // Slot 24, built with Long 0L, which matches the longValue read in the getter.
        return ((Number) lastShotUploadTime.getValue(this, $$delegatedProperties[24])).longValue();
    }

    public final void setLastShotUploadTime(long value) {
        lastShotUploadTime.setValue(this, $$delegatedProperties[24], value);
    }

    public final boolean isShowWebVideoTips() {
        // Slot 25, built with false.
        return ((Boolean) isShowWebVideoTips.getValue(this, $$delegatedProperties[25])).booleanValue();
    }

    public final void setShowWebVideoTips(boolean value) {
        isShowWebVideoTips.setValue(this, $$delegatedProperties[25], value);
    }

    public final long getLastStatusCheckTime() {
        // Slot 26, a long built with 0L.
        return ((Number) lastStatusCheckTime.getValue(this, $$delegatedProperties[26])).longValue();
    }

    public final void setLastStatusCheckTime(long value) {
        lastStatusCheckTime.setValue(this, $$delegatedProperties[26], value);
    }

    public final boolean isIgnoreNotificationWarning() {
        // Slot 27, built with false.
        return ((Boolean) isIgnoreNotificationWarning.getValue(this, $$delegatedProperties[27])).booleanValue();
    }

    public final void setIgnoreNotificationWarning(boolean value) {
        isIgnoreNotificationWarning.setValue(this, $$delegatedProperties[27], value);
    }

    public final boolean getSubscribed() {
        // Slot 28; VipUtils.refresh clears this through setSubscribed when isInGracePeriod is
        // false.
        return ((Boolean) subscribed.getValue(this, $$delegatedProperties[28])).booleanValue();
    }

    public final void setSubscribed(boolean value) {
        // VipUtils.refresh passes false here.
        subscribed.setValue(this, $$delegatedProperties[28], value);
    }

    public final int getVideoAdDay() {
        // Slot 29, an int built with -1.
        return ((Number) videoAdDay.getValue(this, $$delegatedProperties[29])).intValue();
    }

    public final void setVideoAdDay(int value) {
        videoAdDay.setValue(this, $$delegatedProperties[29], value);
    }

    public final long getLastReportTime() {
        // Slot 30, a long built with 0L.
        return ((Number) lastReportTime.getValue(this, $$delegatedProperties[30])).longValue();
    }

    public final void setLastReportTime(long value) {
        lastReportTime.setValue(this, $$delegatedProperties[30], value);
    }

    public final long getLastExitTime() {
        // Slot 31, the last of the 32 entries, a long built with 0L.
        return ((Number) lastExitTime.getValue(this, $$delegatedProperties[31])).longValue();
    }

    public final void setLastExitTime(long value) {
        lastExitTime.setValue(this, $$delegatedProperties[31], value);
    }

    static {
        // The table is built before INSTANCE and the delegates, so it exists before any accessor
        // can run. Each entry records the property name and its JVM getter signature, where Z, I,
        // J and Ljava/lang/String; mean boolean, int, long and String.
        KProperty[] delegatedProperties = new KProperty[32];
        delegatedProperties[0] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "autoConnectWhenStartup", "getAutoConnectWhenStartup()Z");
        delegatedProperties[1] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "keepConnectionAfterScreenOff", "getKeepConnectionAfterScreenOff()Z");
        delegatedProperties[2] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "proxyApps", "getProxyApps()Ljava/lang/String;");
        delegatedProperties[3] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "isShowRefreshTip", "isShowRefreshTip()Z");
        delegatedProperties[4] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "isShowSubscribeWarning", "isShowSubscribeWarning()Z");
        delegatedProperties[5] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "isBoosterShowTips", "isBoosterShowTips()Z");
        delegatedProperties[6] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "isVipShowTips", "isVipShowTips()Z");
        delegatedProperties[7] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastServerType", "getLastServerType()I");
        delegatedProperties[8] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastSelectItemCode", "getLastSelectItemCode()I");
        delegatedProperties[9] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastSelectAutoFlag", "getLastSelectAutoFlag()Z");
        delegatedProperties[10] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "luckyDrawChanceCount", "getLuckyDrawChanceCount()I");
        delegatedProperties[11] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastLuckyDay", "getLastLuckyDay()I");
        delegatedProperties[12] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "hasShowDialogVIP", "getHasShowDialogVIP()Z");
        delegatedProperties[13] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastProfileRoute", "getLastProfileRoute()Ljava/lang/String;");
        delegatedProperties[14] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "hasClickShare", "getHasClickShare()Z");
        delegatedProperties[15] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastStartTime", "getLastStartTime()J");
        delegatedProperties[16] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "firstLaunch", "getFirstLaunch()Z");
        delegatedProperties[17] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "userInfo", "getUserInfo()Ljava/lang/String;");
        delegatedProperties[18] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastSyncTime", "getLastSyncTime()J");
        delegatedProperties[19] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastBoosterDay", "getLastBoosterDay()I");
        delegatedProperties[20] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "hasShowGuide", "getHasShowGuide()Z");
        delegatedProperties[21] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "renewWarning", "getRenewWarning()Z");
        delegatedProperties[22] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "signinDay", "getSigninDay()I");
        delegatedProperties[23] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "isSmartProxy", "isSmartProxy()Z");
        delegatedProperties[24] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastShotUploadTime", "getLastShotUploadTime()J");
        delegatedProperties[25] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "isShowWebVideoTips", "isShowWebVideoTips()Z");
        delegatedProperties[26] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastStatusCheckTime", "getLastStatusCheckTime()J");
        delegatedProperties[27] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "isIgnoreNotificationWarning", "isIgnoreNotificationWarning()Z");
        delegatedProperties[28] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "subscribed", "getSubscribed()Z");
        delegatedProperties[29] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "videoAdDay", "getVideoAdDay()I");
        delegatedProperties[30] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastReportTime", "getLastReportTime()J");
        delegatedProperties[31] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings2.class),
                "lastExitTime", "getLastExitTime()J");
        // Both static names point at one array, so a change to an element shows through either;
        // reassigning delegatedProperties itself does not change what the accessors read from
        // $$delegatedProperties.
        $$delegatedProperties = delegatedProperties;
        Settings2.delegatedProperties = $$delegatedProperties;

        // INSTANCE exists before its delegate fields are assigned; the implicit constructor
        // touches none of them.
        INSTANCE = new Settings2();

        // The argument type fixes the getter cast: Boolean for flags, Integer for ints, String for
        // text and Long for times.
        autoConnectWhenStartup = new AppPrefDelegate(Boolean.valueOf(false));
        keepConnectionAfterScreenOff = new AppPrefDelegate(Boolean.valueOf(false));
        proxyApps = new AppPrefDelegate("");
        isShowRefreshTip = new AppPrefDelegate(Boolean.valueOf(false));
        isShowSubscribeWarning = new AppPrefDelegate(Boolean.valueOf(false));
        isBoosterShowTips = new AppPrefDelegate(Boolean.valueOf(false));
        isVipShowTips = new AppPrefDelegate(Boolean.valueOf(false));
        lastServerType = new AppPrefDelegate(Integer.valueOf(0));
        lastSelectItemCode = new AppPrefDelegate(Integer.valueOf(-1));
        lastSelectAutoFlag = new AppPrefDelegate(Boolean.valueOf(true));
        luckyDrawChanceCount = new AppPrefDelegate(Integer.valueOf(2));
        lastLuckyDay = new AppPrefDelegate(Integer.valueOf(-1));
        hasShowDialogVIP = new AppPrefDelegate(Boolean.valueOf(false));
        lastProfileRoute = new AppPrefDelegate("");
        hasClickShare = new AppPrefDelegate(Boolean.valueOf(false));
        // currentTimeMillis is boxed to Long here, which matches the longValue getter.
        lastStartTime = new AppPrefDelegate(System.currentTimeMillis());
        firstLaunch = new AppPrefDelegate(Boolean.valueOf(true));
        userInfo = new AppPrefDelegate("");
        lastSyncTime = new AppPrefDelegate(System.currentTimeMillis());
        lastBoosterDay = new AppPrefDelegate(Integer.valueOf(-1));
        hasShowGuide = new AppPrefDelegate(Boolean.valueOf(false));
        renewWarning = new AppPrefDelegate(Boolean.valueOf(false));
        signinDay = new AppPrefDelegate(Integer.valueOf(-1));
        isSmartProxy = new AppPrefDelegate(Boolean.valueOf(false));
        lastShotUploadTime = new AppPrefDelegate(Long.valueOf(0L));
        isShowWebVideoTips = new AppPrefDelegate(Boolean.valueOf(false));
        lastStatusCheckTime = new AppPrefDelegate(Long.valueOf(0L));
        isIgnoreNotificationWarning = new AppPrefDelegate(Boolean.valueOf(false));
        subscribed = new AppPrefDelegate(Boolean.valueOf(false));
        videoAdDay = new AppPrefDelegate(Integer.valueOf(-1));
        lastReportTime = new AppPrefDelegate(Long.valueOf(0L));
        lastExitTime = new AppPrefDelegate(Long.valueOf(0L));
    }

}
