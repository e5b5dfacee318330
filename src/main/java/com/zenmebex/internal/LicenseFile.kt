package com.zenmebex.internal

/** A licence file and a natively verified (data, signature, key) triple are the same signed payload. */
internal typealias LicenseFile = SignedPayload

internal typealias SignedData = SignedPayload
