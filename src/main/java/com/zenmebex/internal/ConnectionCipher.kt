package com.zenmebex.internal

/** The stored connection entries are encrypted by the native core. */
typealias ConnectionCipher = NativeCore
