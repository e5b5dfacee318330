/*
 * Performs one-shot symmetric encryption: encrypt decodes the key and wraps the IV, then hands
 * them through cryptoBytes to doCipher. doCipher builds a fresh Cipher for the transformation
 * named by cipherType and always initialises it in encrypt mode.
 */
package com.zenmebex.internal

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object Encryption {
    // Encrypts data with a Base64-encoded key and the given IV
    @JvmStatic
    fun encrypt(
        cipherType: CipherType,
        key: String,
        algorithm: String,
        iv: ByteArray,
        data: ByteArray
    ): ByteArray {
        // The decoded key bytes are paired with the algorithm name, which must match what the
        // cipherType transformation expects or init fails.
        val secret = SecretKeySpec(Base64.decode(key, Base64.DEFAULT), algorithm)
        val ivSpec = IvParameterSpec(iv)
        return cryptoBytes(cipherType, secret, ivSpec, data)
    }

    private fun cryptoBytes(
        cipherType: CipherType,
        secret: SecretKeySpec,
        ivSpec: IvParameterSpec,
        content: ByteArray
    ): ByteArray = doCipher(cipherType, secret, ivSpec, content, Cipher.ENCRYPT_MODE)

    private fun doCipher(
        cipherType: CipherType,
        secret: SecretKeySpec,
        ivSpec: IvParameterSpec,
        content: ByteArray,
        THIS: Int
    ): ByteArray =
        Cipher.getInstance(cipherType.transformation).let { cipherInstance ->
            cipherInstance.init(THIS, secret, ivSpec)
            cipherInstance.doFinal(content)
        }
}
