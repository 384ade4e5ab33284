/*
 * Checks PreferencesUtil's encrypted accessors against the same Robolectric application's
 * preferences. The plain getString and putString calls read and write the stored text directly.
 * Those raw calls show that encrypted values are not kept as plain text. They are also used to
 * plant values that the encrypted and device-prefixed readers must reject. setUp runs before every
 * test, so each test starts with an initialized PreferencesUtil.
 */
package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import com.pridalio.android.gamebase.base.common.EncryptUtil;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilTest {
    @Before
    public void setUp() {
        // Initialized before each test because every accessor below is static and relies on this
        // setup.
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void encryptedValuesRoundTripAndAreNotStoredPlain() {
        // Strings, ints and booleans each round-trip through their own encrypted put and get pair.
        PreferencesUtil.putEncryptedString("token", "secret-value");
        PreferencesUtil.putEncryptedInt("count", 42);
        PreferencesUtil.putEncryptedBoolean("flag", true);

        assertEquals("secret-value", PreferencesUtil.getEncryptedString("token", null));
        assertEquals(42, PreferencesUtil.getEncryptedInt("count", 0));
        assertEquals(true, PreferencesUtil.getEncryptedBoolean("flag", false));
        // Reading the same key through the plain getter returns the stored text, which must exist
        // but differ from the value written.
        String stored = PreferencesUtil.getString("token", null);
        assertNotNull(stored);
        assertNotEquals("secret-value", stored);
    }

    // PrefixedValues ties a value to the device id it was written under. The singleton keeps the
    // id of whichever test initialized it, so another device's value is made with a foreign prefix.
    @Test
    public void prefixedValuesRefuseAnotherDevicesValue() {
        // Values written and read through PrefixedValues under the current id come back unchanged.
        PreferencesUtil.PrefixedValues.putEncryptedString("user", "alice");
        PreferencesUtil.PrefixedValues.putEncryptedInt("level", 7);
        assertEquals("alice", PreferencesUtil.PrefixedValues.getEncryptedString("user", "def"));
        assertEquals(7, PreferencesUtil.PrefixedValues.getEncryptedInt("level", -1));

        // Raw writes overwrite both keys with values encrypted under a different prefix, so the
        // prefixed readers fall back to their defaults.
        PreferencesUtil.putString("user", EncryptUtil.encrypt("other-device-id" + "alice"));
        PreferencesUtil.putString("level", EncryptUtil.encrypt("other-device-id" + 7));
        assertEquals("def", PreferencesUtil.PrefixedValues.getEncryptedString("user", "def"));
        assertEquals(-1, PreferencesUtil.PrefixedValues.getEncryptedInt("level", -1));
    }

    @Test
    public void unreadableStoredTextIsNotAValue() {
        // Text that is not encrypted can't be read back as a value. The string reader returns null
        // rather than its default "def", and the int reader returns its default 5.
        PreferencesUtil.putString("raw", "plain text");
        assertNull(PreferencesUtil.getEncryptedString("raw", "def"));
        assertEquals(5, PreferencesUtil.getEncryptedInt("raw", 5));
        // A key that was never written gives the default.
        assertEquals("def", PreferencesUtil.getEncryptedString("absent", "def"));
    }
}
