package com.zenmebex.internal

/** The locally stored log events are encrypted and decrypted by the native core. */
internal typealias LogCipher = NativeCore

internal typealias LogEncryption = LogCipher
