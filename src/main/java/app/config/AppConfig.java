/*
 * Holds app state through AppPrefDelegate objects: first-open time and codes, last open code,
 * group tips, fiveStar flags, update-dialog and push-notification markers, and the last remote
 * update time. Each property has its own delegate. Every getter and setter passes this singleton
 * and a fixed entry of the delegates table to that delegate, so each index must match the property
 * name at that position. The config URL format is built once, at class load, from AppContext's
 * scheme and host.
 */
package app.config;

import app.lifecycle.AppContext;
import app.storage.AppPrefDelegate;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class AppConfig {

    /**
     * Overwritten by the static block before class initialization finishes, so callers reading it
     * afterwards see the format built from AppContext. The %s placeholder sits in the host part
     * and %d in the version suffix.
     */
    public static String configUrlFormat = "https://config%s.example/get_config_v%d";

    /**
     * The accessors are instance methods, so callers reach them through this shared instance.
     */
    public static final AppConfig instance = new AppConfig();

    // Property references handed to the preference delegates.
    public static final KProperty[] delegates = {
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "firstOpenTime", "getFirstOpenTime()J"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "firstOpenCode", "getFirstOpenCode()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "lastOpenCode", "getLastOpenCode()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "lastGroupTips", "getLastGroupTips()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "fiveStarSetYet", "getFiveStarSetYet()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "fiveStarIgnoreTime", "getFiveStarIgnoreTime()J"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "fiveStarIgnoreCount", "getFiveStarIgnoreCount()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "lastPopupUpdateDialogTime", "getLastPopupUpdateDialogTime()J"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "lastPushNotificationCode", "getLastPushNotificationCode()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "ignoreNotificationUpdateCode", "getIgnoreNotificationUpdateCode()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "isPushNotificationEnabled", "isPushNotificationEnabled()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "lastRemoteUpdate", "getLastRemoteUpdate()J")
    };

    /** The same table under the name most callers use. */
    public static final KProperty[] delegatedProperties = delegates;

    /**
     * Each delegate's constructor argument matches its type: 0L for the long times, 0 for the int
     * codes and counts, an empty string for lastGroupTips, and false for fiveStarSetYet.
     */
    public static final AppPrefDelegate<Long> firstOpenTimeProp = new AppPrefDelegate(0L);
    public static final AppPrefDelegate<Integer> firstOpenCodeProp = new AppPrefDelegate<>(0);
    public static final AppPrefDelegate<Integer> lastOpenCodeProp = new AppPrefDelegate<>(0);
    public static final AppPrefDelegate<String> lastGroupTipsProp = new AppPrefDelegate<>("");
    public static final AppPrefDelegate<Boolean> fiveStarSetYetProp = new AppPrefDelegate<>(false);
    public static final AppPrefDelegate<Long> fiveStarIgnoreTimeProp = new AppPrefDelegate(0L);
    public static final AppPrefDelegate<Integer> fiveStarIgnoreCountProp = new AppPrefDelegate<>(0);
    public static final AppPrefDelegate<Long> lastPopupUpdateDialogTimeProp = new AppPrefDelegate(0L);
    public static final AppPrefDelegate<Integer> lastPushNotificationCodeProp = new AppPrefDelegate<>(0);
    public static final AppPrefDelegate<Integer> ignoreNotificationUpdateCodeProp = new AppPrefDelegate<>(0);
    /**
     * The only delegate started at true. It is read through index 10, whose reference names
     * isPushNotificationEnabled rather than a get-prefixed getter.
     */
    public static final AppPrefDelegate<Boolean> pushNotificationEnabledProp = new AppPrefDelegate<>(true);
    public static final AppPrefDelegate<Long> lastRemoteUpdateProp = new AppPrefDelegate(0L);


    static {
        // Builds scheme + "://config%s." + host + "/get_config_v%d". For example, String.format
        // with an empty string and 3 yields a result ending in get_config_v3.
        configUrlFormat = new StringBuilder().append(AppContext.scheme).append("://config%s.")
                .append(AppContext.host).append("/get_config_v%d").toString();
    }


    /**
     * Index 0 of delegates is firstOpenTime. Each getter and setter pair below uses the same
     * index, and those indexes must follow the order of the delegates table whenever entries are
     * added or moved.
     */
    public final long getFirstOpenTime() {
        return firstOpenTimeProp.getValue(this, delegates[0]);
    }

    /**
     * Index 6 is fiveStarIgnoreCount; its setter further down uses the same index.
     */
    public final int getFiveStarIgnoreCount() {
        return fiveStarIgnoreCountProp.getValue(this, delegates[6]);
    }

    /**
     * Index 2 is lastOpenCode, shared with setLastOpenCode.
     */
    public final int getLastOpenCode() {
        return lastOpenCodeProp.getValue(this, delegates[2]);
    }

    public final void setFirstOpenTime(long value) {
        firstOpenTimeProp.setValue(this, delegates[0], value);
    }

    public final int getFirstOpenCode() {
        return firstOpenCodeProp.getValue(this, delegates[1]);
    }

    public final void setFirstOpenCode(int value) {
        firstOpenCodeProp.setValue(this, delegates[1], value);
    }

    public final void setLastOpenCode(int value) {
        lastOpenCodeProp.setValue(this, delegates[2], value);
    }

    public final String getLastGroupTips() {
        return lastGroupTipsProp.getValue(this, delegates[3]);
    }

    public final void setLastGroupTips(String value) {
        lastGroupTipsProp.setValue(this, delegates[3], value);
    }

    public final boolean getFiveStarSetYet() {
        return fiveStarSetYetProp.getValue(this, delegates[4]);
    }

    public final void setFiveStarSetYet(boolean value) {
        fiveStarSetYetProp.setValue(this, delegates[4], value);
    }

    public final long getFiveStarIgnoreTime() {
        return fiveStarIgnoreTimeProp.getValue(this, delegates[5]);
    }

    public final void setFiveStarIgnoreTime(long value) {
        fiveStarIgnoreTimeProp.setValue(this, delegates[5], value);
    }

    public final void setFiveStarIgnoreCount(int value) {
        fiveStarIgnoreCountProp.setValue(this, delegates[6], value);
    }

    public final long getLastPopupUpdateDialogTime() {
        return lastPopupUpdateDialogTimeProp.getValue(this, delegates[7]);
    }

    public final void setLastPopupUpdateDialogTime(long value) {
        lastPopupUpdateDialogTimeProp.setValue(this, delegates[7], value);
    }

    public final int getLastPushNotificationCode() {
        return lastPushNotificationCodeProp.getValue(this, delegates[8]);
    }

    public final void setLastPushNotificationCode(int value) {
        lastPushNotificationCodeProp.setValue(this, delegates[8], value);
    }

    public final int getIgnoreNotificationUpdateCode() {
        return ignoreNotificationUpdateCodeProp.getValue(this, delegates[9]);
    }

    public final void setIgnoreNotificationUpdateCode(int value) {
        ignoreNotificationUpdateCodeProp.setValue(this, delegates[9], value);
    }

    public final boolean isPushNotificationEnabled() {
        return pushNotificationEnabledProp.getValue(this, delegates[10]);
    }

    public final void setPushNotificationEnabled(boolean value) {
        pushNotificationEnabledProp.setValue(this, delegates[10], value);
    }

    public final long getLastRemoteUpdate() {
        return lastRemoteUpdateProp.getValue(this, delegates[11]);
    }

    public final void setLastRemoteUpdate(long value) {
        lastRemoteUpdateProp.setValue(this, delegates[11], value);
    }
}
