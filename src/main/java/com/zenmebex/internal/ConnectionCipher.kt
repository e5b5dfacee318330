package com.zenmebex.internal

/** Encrypts the stored connection entries; its key material is hidden data that is not in the project. */
class ConnectionCipher {
    @Suppress("UNUSED_PARAMETER")
    fun encryptConnection(data: ByteArray): ByteArray = hiddenStep()

    @Suppress("UNUSED_PARAMETER")
    fun decryptConnection(data: ByteArray): ByteArray = hiddenStep()
}
