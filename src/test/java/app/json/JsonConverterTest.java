/*
 * Robolectric tests of JsonConverter. A UserInfo round-trips through toJson and fromJson with its
 * expiry date written as minute-precision text, and arrays, maps, sets and BigDecimal are written
 * by their contents. JSON nulls read back as null reference fields while primitive fields keep
 * their default.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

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
        // device1 was never set, so it reads back as null.
        assertNull(back.device1);
    }

    /**
     * Each field holds a different container or number type, each with a known value to compare
     * against.
     */
    static class Holder {
        int[] counts = {1, 2};
        Map<String, Integer> ports = Collections.singletonMap("a", 1);
        Set<String> tags = Collections.singleton("x");
        BigDecimal price = new BigDecimal("1.50");
    }

    @Test
    public void primitiveArraysCollectionsAndNumbersAreWrittenByTheirContents() throws Exception {
        assertEquals("[1,2]", JsonConverter.toJson(new int[]{1, 2}));
        String json = JsonConverter.toJson(new Holder());
        JSONObject object = new JSONObject(json);
        assertEquals("[1,2]", object.getJSONArray("counts").toString());
        assertEquals("{\"a\":1}", object.getJSONObject("ports").toString());
        assertEquals("[\"x\"]", object.getJSONArray("tags").toString());
        // Checked on the raw text to see exactly how 1.50 was written: unquoted, as a number, with
        // its trailing zero.
        assertTrue(json, json.contains("\"price\":1.50"));
    }

    @Test
    public void jsonNullsGiveNullFieldsAndKeepPrimitives() {
        UserInfo back = JsonConverter.fromJson(
                "{\"id\":7,\"email\":null,\"vip_expire_time\":null,\"point\":null}", UserInfo.class);
        assertEquals(7, back.id);
        assertNull(back.email);
        assertNull(back.vip_expire_time);
        // A JSON null for point leaves the field at 0.
        assertEquals(0, back.point);
    }
}
