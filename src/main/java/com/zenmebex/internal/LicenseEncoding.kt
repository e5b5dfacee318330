package com.zenmebex.internal

import android.util.Base64

/** Base64 and PEM helpers for licence keys and signatures. */
internal object LicenseEncoding {
    fun decode(value: String): ByteArray = Base64.decode(value, Base64.DEFAULT)

    // Drops the PEM armour lines and line breaks, leaving the Base64 body.
    fun normalizeKey(key: String): String =
        key.lines().filterNot { it.trim().startsWith("-----") }.joinToString("") { it.trim() }
}

internal typealias KeyCodec = LicenseEncoding
