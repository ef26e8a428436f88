package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.AppConfig;
import app.lifecycle.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {
    @Test
    public void settingsAreReadBackFromThePreferences() {
        Settings2 settings = Settings2.INSTANCE;
        assertEquals(2, settings.getLuckyDrawChanceCount());
        assertTrue(settings.getLastSelectAutoFlag());
        settings.setLuckyDrawChanceCount(5);
        settings.setProxyApps("a.b\nc.d");
        settings.setSmartProxy(true);
        settings.setFailedCount("h1", 3L);
        assertEquals(5, settings.getLuckyDrawChanceCount());
        assertEquals("a.b\nc.d", settings.getProxyApps());
        assertTrue(settings.isSmartProxy());
        assertEquals(5, AppContext.getPreferences().getInt("luckyDrawChanceCount", 0));
        assertEquals(3L, AppContext.getPreferences().getLong("_failed_counth1", 0));
    }

    @Test
    public void appConfigValuesAreReadBackFromThePreferences() {
        AppConfig config = AppConfig.instance;
        assertTrue(config.isPushNotificationEnabled());
        config.setLastOpenCode(42);
        config.setPushNotificationEnabled(false);
        config.setLastGroupTips("tips");
        assertEquals(42, config.getLastOpenCode());
        assertFalse(config.isPushNotificationEnabled());
        assertEquals("tips", AppContext.getPreferences().getString("lastGroupTips", ""));
        assertTrue(AppConfig.configUrlFormat.startsWith(AppContext.scheme + "://config%s." + AppContext.host));
    }
}
