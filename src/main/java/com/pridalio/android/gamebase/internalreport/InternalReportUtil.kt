/*
 * Guards a command with a per-key record kept in encrypted preferences, and decrypts Base64
 * payloads that have a fixed layout. runIfNotDuplicated reads the stored record and parses it. It
 * then passes the record to DuplicationRule.Checker with callbacks that save or delete the record.
 * decryptWithPassword checks three 4-byte markers, derives a key and IV with PBKDF2 from the
 * trailing salt, and AES-CBC decrypts the middle bytes. It returns null on Base64, marker or
 * cipher failure.
 */
package com.pridalio.android.gamebase.internalreport

import android.os.Build
import android.util.Base64
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.rule.DuplicationRule
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

internal const val INTERVAL_STEP_LIMIT: Int = 5
internal const val REPORT_RETRY_LIMIT: Int = 3
internal const val BACKOFF_FACTOR: Double = 2.0
internal const val ONE_MILLIS = 1L
internal const val MILLIS_PER_SECOND = 1_000L
/**
 * These derive to 60 000 ms per minute, 3 600 000 ms per hour and 86 400 000 ms per day.
 */
internal const val MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60L
internal const val MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60L
internal const val MILLIS_PER_DAY = MILLIS_PER_HOUR * 24L

/**
 * The checker gets the current time, the stored record (null if absent or unparsable), a callback
 * that writes an updated record's JSON back under the same key, and a delete callback. Whether
 * command runs is decided by the checker.
 */
internal fun runIfNotDuplicated(key: String, rule: DuplicationRule, command: () -> Unit) {
    val preferenceKey = buildDuplicationPrefKey(key)
    val savedInfo = readEncryptedPref(preferenceKey)
    DuplicationRule.Checker.execute(
        rule,
        System.currentTimeMillis(),
        ReportedInfoContainer.from(savedInfo),
        { PreferencesUtil.putEncryptedString(preferenceKey, it.toJsonString()) },
        createRemovePrefCommand(preferenceKey),
        command
    )
}

/**
 * Deletes the stored record, so the next runIfNotDuplicated call for this key starts with no
 * record.
 */
internal fun clearDuplicationCheck(key: String) {
    val preferenceKey = buildDuplicationPrefKey(key)
    val removeCommand = createRemovePrefCommand(preferenceKey)

    removeCommand()
}

/**
 * For example, key "x" becomes "gamebase.internal.report.duplication.checker.x".
 */
private fun buildDuplicationPrefKey(key: String) = "$PREF_KEY_PREFIX$key"

/**
 * An absent key yields null before any encrypted read is attempted.
 */
private fun readEncryptedPref(prefKey: String): String? {
    if (PreferencesUtil.contains(prefKey) == false) {
        return null
    }

    return PreferencesUtil.getEncryptedString(prefKey, null)
}

/**
 * Returns a lambda, so deletion happens only when the holder invokes it.
 */
private fun createRemovePrefCommand(prefKey: String): () -> Unit = {
    PreferencesUtil.remove(prefKey)
}

/**
 * Splits the text into two-character chunks and parses each as base 16, e.g. "0aff" gives bytes 10
 * and -1; a non-hex chunk throws NumberFormatException.
 */
internal fun decodeHex(hex: String): ByteArray {
    return hex.chunked(2).map { Integer.parseInt(it, 16).toByte() }.toByteArray()
}

/**
 * Each byte becomes lowercase base-16 text padded to at least two characters, e.g. 10 becomes
 * "0a".
 */
internal fun encodeHex(bytes: ByteArray): String {
    return bytes.joinToString("") { byte ->
        byte.toUInt().toString(16).padStart(2, '0')
    }
}

internal fun decryptWithDefaultPassword(input: String) =
    decryptWithPassword(input, "00000000000000000000")

internal fun decryptWithPassword(input: String, passwordHex: String): String? {
    val AES_TRANSFORMATION = "AES/CBC/PKCS7Padding"
    val SECRET_KEY_FACTORY_ALGORITHM = "PBKDF2WithHmacSHA1And8bit"
    val encryptedBytes = try {
        Base64.decode(input, Base64.DEFAULT)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.w("InternalReportUtil", "Failed to decode Base64 : ${e.message}")
        return null
    }

    // Bytes [8, 16) and [size - 12, size - 8) are markers, [16, size - 12) is the cipher text,
    // the last 8 bytes are the salt.
    val length = encryptedBytes.size
    // For a 40-byte input the markers sit at [8,12), [12,16) and [28,32), the cipher text at
    // [16,28) and the salt at [32,40); bytes [0,8) are never read.
    val start1 = 8
    val length1 = 4
    val start2 = start1 + length1
    val start3 = start2 + length1
    val footerStart = length - 12
    val start4 = length - 8
    val checkHeader = encodeHex(encryptedBytes.slice(start1 until start2).toByteArray())
    val checkBody = encodeHex(encryptedBytes.slice(start2 until start3).toByteArray())
    val checkFooter = encodeHex(encryptedBytes.slice(footerStart until start4).toByteArray())

    // Markers are compared as hex text, and any mismatch logs a warning and returns null.
    if (checkHeader == "24393921"
        && checkBody == "6d6e5f65"
        && checkFooter == "53286b23"
    ) {
        val salt = encryptedBytes.slice(start4 until length).toByteArray()
        val encryptedMessage = encryptedBytes.slice(start3 until footerStart).toByteArray()
        // On KITKAT and later the 8-bit PBKDF2 variant is requested; older versions use plain
        // PBKDF2WithHmacSHA1.
        val factory =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SecretKeyFactory.getInstance(SECRET_KEY_FACTORY_ALGORITHM)
            } else {
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            }
        // Derives 384 bits (48 bytes) with 325 iterations from the decoded password characters and
        // the salt.
        val secretKeyFactory =
            factory.generateSecret(
                PBEKeySpec(
                    String(decodeHex(passwordHex)).toCharArray(),
                    salt,
                    325,
                    384
                )
            )
        val configData = secretKeyFactory.encoded
        // The first 32 derived bytes (indices 0..31) form the AES key and the next 16 (indices
        // 32..47) the IV.
        val key = configData.slice(0..length3).toByteArray()
        val initVector = configData.slice(length4..length5).toByteArray()
        val iv = IvParameterSpec(initVector)
        val skeySpec = SecretKeySpec(key, "AES")

        // Errors from creating, initialising or finishing the cipher, such as bad padding, are
        // logged and fall through to return null.
        try {
            val cipher = Cipher.getInstance(AES_TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)

            // The plaintext bytes are turned into text with the platform default charset.
            return String(cipher.doFinal(encryptedMessage))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("InternalReportUtil", "Failed to decrypt : ${e.message}")
        }
    } else {
        Logger.w("InternalReportUtil", "This is wrong encrypted string!")
    }

    return null
}

private const val PREF_KEY_PREFIX = "gamebase.internal.report.duplication.checker."
/**
 * These inclusive bounds split the 48-byte derived output into the key and IV ranges.
 */
private const val length3 = 0x00_1F
private const val length4 = 0x00_20
private const val length5 = 0x00_2F
