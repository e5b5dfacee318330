package com.zenmebex.internal

/** Licence signatures and licence-server tokens are verified by [NativeCore]. */
internal typealias LicenseVerifier = NativeCore

internal typealias TokenVerifier = NativeCore
