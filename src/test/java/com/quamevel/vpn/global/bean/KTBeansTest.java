/*
 * Checks, without Android, how KTUser turns date-time text into milliseconds and which fields
 * decide KTProfile equality.
 */
package com.quamevel.vpn.global.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class KTBeansTest {
    @Test
    public void aNoonTimeIsTwelveHoursAfterMidnight() throws Exception {
        KTUser user = new KTUser(1, "a@mail.test", "", "", "", "", "", 0, 0, "");
        // Same date, 12:30 minus 00:30, gives 12 × 3,600,000 = 43,200,000 ms, whatever zone
        // getUnix reads the text in, as long as no clock change falls between the two times.
        assertEquals(12 * 3_600_000L, user.getUnix("2024-05-01 12:30") - user.getUnix("2024-05-01 00:30"));
    }

    @Test
    public void profilesAreEqualOnlyWithTheSameCountryPluginAndPort() {
        KTProfile us = profile("US");
        assertEquals(us, profile("US"));
        // "Aa" and "BB" have the same hash code.
        assertNotEquals(profile("Aa"), profile("BB"));
        // The argument is an Integer, not a KTProfile, so equals must return false instead of
        // failing on a cast.
        assertFalse(us.equals(us.hashCode()));
        assertFalse(us.equals(null));
    }

    private static KTProfile profile(String country) {
        return new KTProfile("name", "", country, "host.test", 443, null, 0, 0, 0, "secret", "", null, "v2ray");
    }
}
