package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;


import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilTest {
    @Before
    public void setUp() {
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void encryptedValuesRoundTripAndAreNotStoredPlain() {
        PreferencesUtil.putEncryptedString("token", "secret-value");
        PreferencesUtil.putEncryptedInt("count", 42);
        PreferencesUtil.putEncryptedBoolean("flag", true);

        assertEquals("secret-value", PreferencesUtil.getEncryptedString("token", null));
        assertEquals(42, PreferencesUtil.getEncryptedInt("count", 0));
        assertEquals(true, PreferencesUtil.getEncryptedBoolean("flag", false));
        String stored = PreferencesUtil.getString("token", null);
        assertNotNull(stored);
        assertNotEquals("secret-value", stored);
    }
}
