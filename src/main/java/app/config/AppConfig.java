package app.config;

import app.lifecycle.AppContext;
import app.storage.AppPrefDelegate;
import m.v.c.m_2;
import m.v.c.v;

public final class AppConfig {

    /**
     * This is only the initial shape. The static block replaces it with AppContext.scheme and
     * host, keeping the %s and %d slots for formatting.
     */
    public static String configUrlFormat = "https://config%s.example/get_config_v%d";

    public static final AppConfig instance = new AppConfig();

    // Property references handed to the preference delegates.
    public static final m.z.i_2[] delegates = {
            new m_2(v.a(AppConfig.class), "firstOpenTime", "getFirstOpenTime()J"),
            new m_2(v.a(AppConfig.class), "firstOpenCode", "getFirstOpenCode()I"),
            new m_2(v.a(AppConfig.class), "lastOpenCode", "getLastOpenCode()I"),
            new m_2(v.a(AppConfig.class), "lastGroupTips", "getLastGroupTips()Ljava/lang/String;"),
            new m_2(v.a(AppConfig.class), "fiveStarSetYet", "getFiveStarSetYet()Z"),
            new m_2(v.a(AppConfig.class), "fiveStarIgnoreTime", "getFiveStarIgnoreTime()J"),
            new m_2(v.a(AppConfig.class), "fiveStarIgnoreCount", "getFiveStarIgnoreCount()I"),
            new m_2(v.a(AppConfig.class), "lastPopupUpdateDialogTime", "getLastPopupUpdateDialogTime()J"),
            new m_2(v.a(AppConfig.class), "lastPushNotificationCode", "getLastPushNotificationCode()I"),
            new m_2(v.a(AppConfig.class), "ignoreNotificationUpdateCode", "getIgnoreNotificationUpdateCode()I"),
            new m_2(v.a(AppConfig.class), "isPushNotificationEnabled", "isPushNotificationEnabled()Z"),
            new m_2(v.a(AppConfig.class), "lastRemoteUpdate", "getLastRemoteUpdate()J")
    };

    /**
     * Getters pair each delegate with the delegates entry of the same name by index. For example,
     * getFiveStarIgnoreCount uses index 6, so both lists must stay in the same order.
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
    public static final AppPrefDelegate<Boolean> pushNotificationEnabledProp = new AppPrefDelegate<>(true);
    public static final AppPrefDelegate<Long> lastRemoteUpdateProp = new AppPrefDelegate(0L);


    static {
        // This runs after the field initializer above, so once the class is loaded the literal
        // default above is always replaced.
        configUrlFormat = new StringBuilder().append(AppContext.scheme).append("://config%s.")
                .append(AppContext.host).append("/get_config_v%d").toString();
    }


    public final long getFirstOpenTime() {
        return firstOpenTimeProp.getValue(this, delegates[0]);
    }

    public final int getFiveStarIgnoreCount() {
        return fiveStarIgnoreCountProp.getValue(this, delegates[6]);
    }

    public final int getLastOpenCode() {
        return lastOpenCodeProp.getValue(this, delegates[2]);
    }


}
