/*
 * Wraps one process-wide SharedPreferences file behind static getters and setters, plus variants
 * that encrypt values through EncryptUtil before storing them as strings. initialize must run
 * first: it creates the single instance and sets up EncryptUtil, and every static method reaches
 * the file through requireInstance. PrefixedValues also prepends the device's Android ID before
 * encrypting and rejects values read back without it. JSON and map helpers store their data as
 * plain strings.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.gamebase.base.common.DeviceInfo;
import com.pridalio.android.gamebase.base.common.EncryptUtil;
import com.pridalio.android.gamebase.base.util.StringUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtil {
    private static PreferencesUtil instance;

    private final SharedPreferences preferences;
    /**
     * Used only as the PrefixedValues prefix. It is never null, which keeps startsWith and
     * substring in PrefixedValues from throwing.
     */
    private final String deviceId;

    /**
     * Passed to EncryptUtil in both initialize overloads, so every encrypted value in this file
     * uses this cipher setting.
     */
    private final String cipherTransformation = "AES/CBC/PKCS5Padding";

    public PreferencesUtil(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String deviceId = DeviceInfo.getAndroidId(context);
        if (deviceId == null) {
            deviceId = "null";
        }
        this.deviceId = deviceId;
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Every static accessor goes through here, so any use before initialize throws
     * IllegalStateException instead of failing later on a null instance.
     */
    private static synchronized PreferencesUtil requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("PreferencesUtil is not initialized, call initialize() method first.");
        }

        return instance;
    }

    /**
     * Only the first initialize call takes effect. A later call, even with a different file name,
     * is ignored, so the file chosen first stays in use for the life of the process.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new PreferencesUtil(context, "com.pridalio.gamebase");
            EncryptUtil.initialize(context, instance.cipherTransformation);
        }
    }

    public static synchronized void initialize(Context context, String name) {
        if (instance == null) {
            instance = new PreferencesUtil(context, name);
            EncryptUtil.initialize(context, instance.cipherTransformation);
        }
    }

    public static void putString(String key, String value) {
        final SharedPreferences.Editor editor = requireInstance().getPreferences().edit();
        editor.putString(key, value);
        // apply commits to memory at once and writes to disk in the background, so a following get
        // sees the new value.
        editor.apply();
    }

    public static String getString(String key, String defVal) {
        return requireInstance().getPreferences().getString(key, defVal);
    }

    /**
     * EncryptUtil.encrypt returns null for a null or empty value, or when it is not initialized,
     * and putString with null removes the key. So storing "" here deletes the entry, and a later
     * read returns defVal.
     */
    public static void putEncryptedString(String key, String value) {
        putString(key, EncryptUtil.encrypt(value));
    }

    public static String getEncryptedString(String key, String defVal) {
        final SharedPreferences preferences = requireInstance().getPreferences();
        // The contains check lets a missing key return defVal unchanged. When the key exists but
        // decryption fails, the result is null, not defVal.
        if (preferences.contains(key) == false) {
            return defVal;
        }
        return EncryptUtil.decrypt(preferences.getString(key, defVal));
    }


    public static void putInt(String key, int value) {
        final SharedPreferences.Editor editor = requireInstance().getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defVal) {
        return requireInstance().getPreferences().getInt(key, defVal);
    }

    public static void putEncryptedInt(String key, int value) {
        // The int is stored as an encrypted decimal string, so the key must be read back with
        // getEncryptedInt, not getInt.
        putString(key, EncryptUtil.encrypt(String.valueOf(value)));
    }

    public static int getEncryptedInt(String key, int defVal) {
        final SharedPreferences preferences = requireInstance().getPreferences();
        if (preferences.contains(key) == false) {
            return defVal;
        }
        String value = preferences.getString(key, String.valueOf(defVal));
        try {
            String decrypted = EncryptUtil.decrypt(value);
            if (decrypted == null) {
                return defVal;
            }
            // For example, a stored 42 decrypts to "42" and parses to 42. Text that is not a
            // number throws NumberFormatException, which is caught below, and defVal is returned.
            return Integer.parseInt(decrypted);
        } catch (Exception e) {
            return defVal;
        }
    }

    public static class PrefixedValues {
        // Values are stored encrypted with the device id as prefix; a value without that prefix is ignored.
        private static String getPrefix() {
            return requireInstance().deviceId;
        }

        /**
         * For example, with device ID "abc" and stored value "x", the stored plaintext is "abcx".
         * Reading it back strips three characters and returns "x". A value written on a device
         * with a different ID, or written by the unprefixed putEncryptedString, fails startsWith
         * and yields defVal.
         */
        public static String getEncryptedString(String key, String defVal) {
            final SharedPreferences preferences = requireInstance().getPreferences();
            if (preferences.contains(key) == false) {
                return defVal;
            }
            String encrypted = preferences.getString(key, defVal);
            String decrypted = EncryptUtil.decrypt(encrypted);
            if (StringUtils.isNullOrEmpty(decrypted)) {
                return defVal;
            }
            if (decrypted.startsWith(getPrefix())) {
                return decrypted.substring(getPrefix().length());
            }
            return defVal;
        }

        public static void putEncryptedString(String key, String value) {
            // Unlike the unprefixed variant, an empty value is still stored, because the plaintext
            // is the non-empty device ID. Reading it back returns "".
            String encrypted = EncryptUtil.encrypt(getPrefix() + value);
            putString(key, encrypted);
        }

        public static void putEncryptedInt(String key, int value) {
            // String concatenation appends the int in decimal. For example, "abc" and -5 give
            // "abc-5", which getEncryptedInt strips back to "-5" and parses to -5.
            String encrypted = EncryptUtil.encrypt(getPrefix() + value);
            putString(key, encrypted);
        }

        public static int getEncryptedInt(String key, int defVal) {
            final SharedPreferences preferences = requireInstance().getPreferences();
            if (preferences.contains(key) == false) {
                return defVal;
            }
            String encrypted = preferences.getString(key, String.valueOf(defVal));
            String decrypted = EncryptUtil.decrypt(encrypted);
            if (StringUtils.isNullOrEmpty(decrypted)) {
                return defVal;
            }
            if (decrypted.startsWith(getPrefix())) {
                String value = decrypted.substring(getPrefix().length());
                try {
                    return Integer.parseInt(value);
                } catch (Exception e) {
                    return defVal;
                }
            }
            return defVal;
        }
    }

    public static void putLong(String key, long value) {
        final SharedPreferences.Editor editor = requireInstance().getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(String key, long defVal) {
        return requireInstance().getPreferences().getLong(key, defVal);
    }

    public static void putFloat(String key, float value) {
        final SharedPreferences.Editor editor = requireInstance().getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(String key, float defVal) {
        return requireInstance().getPreferences().getFloat(key, defVal);
    }

    public static void putBoolean(String key, boolean value) {
        final SharedPreferences.Editor editor = requireInstance().getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defVal) {
        return requireInstance().getPreferences().getBoolean(key, defVal);
    }

    public static void putEncryptedBoolean(String key, boolean value) {
        putString(key, EncryptUtil.encrypt(String.valueOf(value)));
    }

    public static boolean getEncryptedBoolean(String key, boolean defVal) {
        final SharedPreferences preferences = requireInstance().getPreferences();
        if (preferences.contains(key) == false) {
            return defVal;
        }
        String value = preferences.getString(key, String.valueOf(defVal));
        try {
            String decrypted = EncryptUtil.decrypt(value);
            if (decrypted == null) {
                return defVal;
            }
            // parseBoolean returns true only for "true", ignoring case. Any other decrypted text
            // gives false, not defVal.
            return Boolean.parseBoolean(decrypted);
        } catch (Exception e) {
            return defVal;
        }
    }

    public static void putMap(String key, Map<String, Object> map) throws JSONException {
        String jsonString = JsonUtil.jsonStringFromMap(map);
        putString(key, jsonString);
    }

    /**
     * Returns null when the key is absent. A stored string that is not a JSON object makes
     * getJsonObject throw JSONException.
     */
    public static Map<String, Object> getMap(String key) throws JSONException {
        JSONObject jsonObj = getJsonObject(key);
        if (jsonObj != null) {
            return JsonUtil.jsonObjectToMap(jsonObj);
        }
        return null;
    }

    public static void putJsonObject(String key, JSONObject jsonObject) {
        putString(key, jsonObject.toString());
    }

    public static JSONObject getJsonObject(String key) throws JSONException {
        JSONObject jsonObject = null;
        // Reads the raw string, so a value written by an encrypted setter reaches the JSONObject
        // constructor as ciphertext and throws JSONException.
        String pref = getString(key, null);
        if (null != pref) {
            jsonObject = new JSONObject(pref);
        }

        return jsonObject;
    }

    public static Set<String> getStringSet(String key, Set<String> defVal) {
        // No setter for string sets exists here, so this reads only sets written by other code
        // using the same file.
        return requireInstance().getPreferences().getStringSet(key, defVal);
    }

    public static Map<String, ?> getAll() {
        return requireInstance().getPreferences().getAll();
    }

    public static boolean contains(String key) {
        return requireInstance().getPreferences().contains(key);
    }

    public static void remove(String key) {
        final SharedPreferences.Editor editor = requireInstance().getPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes every key in the file, including encrypted and prefixed values.
     */
    public static void clearAll() {
        final SharedPreferences.Editor editor = requireInstance().getPreferences().edit();
        editor.clear();
        editor.apply();
    }

}
