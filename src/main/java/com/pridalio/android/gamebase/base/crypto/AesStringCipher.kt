/*
 * Encrypts and decrypts strings with a caller-chosen Cipher transformation, keying each message
 * from password-derived characters plus a random salt. The password is hashed with SHA-256 once at
 * construction. encrypt draws a block-sized IV and an 8-byte salt, derives the key through
 * KeyDeriver, and joins ciphertext, IV and salt as Base64 separated by ']'. decrypt splits that
 * string and repeats the derivation with the carried salt.
 */
package com.pridalio.android.gamebase.base.crypto

import android.util.Base64
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesStringCipher(password: String, transformation: String) {
    private val cipher = Cipher.getInstance(transformation)
    private var salt: ByteArray? = null
    private var iv: ByteArray? = null
    private val keyChars = deriveKey(password, "AES")?.let { SecretKeyWrapper(it, "AES").getStoredKeyString()?.toCharArray() }

    @Throws(Exception::class)
    fun decrypt(encodedData: String): String? {
        // ']' is not in the Base64 alphabet, so it never occurs inside a part; fewer than three
        // parts returns null instead of throwing.
        val parts = encodedData.split("]").toTypedArray()
        if (parts.size < 3)
            return null

        val data = Base64.decode(parts[0], Base64.DEFAULT)
        val iv = Base64.decode(parts[1], Base64.DEFAULT)
        val salt = Base64.decode(parts[2], Base64.DEFAULT)
        val ivParameterSpec = IvParameterSpec(iv)
        val key = KeyDeriver.deriveKey(keyChars, salt)

        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec)
        val plainText = cipher.doFinal(data)
        return String(plainText, Charset.forName("UTF-8"))
    }

    @Throws(Exception::class)
    fun encrypt(plainText: String): String {
        val rnd = SecureRandom()

        // IV length follows the cipher's block size, for example 16 bytes for AES.
        iv = ByteArray(cipher.blockSize)
        rnd.nextBytes(iv)

        salt = ByteArray(8)
        rnd.nextBytes(salt)

        cipher.init(
                Cipher.ENCRYPT_MODE,
                KeyDeriver.deriveKey(keyChars, salt),
                IvParameterSpec(iv)
        )

        return Base64.encodeToString(cipher.doFinal(plainText.toByteArray(Charset.forName("UTF-8"))), Base64.NO_PADDING or Base64.NO_WRAP) + "]" +
                Base64.encodeToString(iv, Base64.NO_PADDING or Base64.NO_WRAP) + "]" +
                Base64.encodeToString(salt, Base64.NO_PADDING or Base64.NO_WRAP)
    }

    companion object {
        /**
         * Hashes the UTF-8 password with SHA-256 into 32 bytes of key material; any failure is
         * printed and yields null, which leaves keyChars null.
         */
        private fun deriveKey(password: String, keyAlgorithm: String): SecretKey? {
            try {
                val digester = MessageDigest.getInstance("SHA-256")
                digester.update(password.toByteArray(Charsets.UTF_8))
                val bytes = digester.digest()
                return SecretKeySpec(bytes, keyAlgorithm)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
