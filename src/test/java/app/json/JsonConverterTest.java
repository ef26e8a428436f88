package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {
    @Test
    public void userInfoRoundTripsWithItsDate() throws Exception {
        UserInfo user = new UserInfo();
        user.id = 7;
        user.email = "a@b.test";
        user.point = 30;
        // Minute precision: the format keeps no seconds.
        user.vip_expire_time = new Date(1_700_000_040_000L);
        String json = JsonConverter.toJson(user);
        JSONObject object = new JSONObject(json);
        assertEquals("2023-11-15 06:14", object.getString("vip_expire_time"));

        UserInfo back = JsonConverter.fromJson(json, UserInfo.class);
        assertEquals(7, back.id);
        assertEquals("a@b.test", back.email);
        assertEquals(30, back.point);
        assertEquals(user.vip_expire_time, back.vip_expire_time);
        assertNull(back.device1);
    }
}
