package com.zenmebex.internal

/** Encrypts the locally stored log events and decrypts them for upload; the key is hidden data that is not in the project. */
internal object LogCipher {
    @Suppress("UNUSED_PARAMETER")
    fun encryptLogData(data: ByteArray): ByteArray = hiddenStep()

    @Suppress("UNUSED_PARAMETER")
    fun decryptLogData(data: ByteArray): ByteArray = hiddenStep()
}

internal typealias LogEncryption = LogCipher
