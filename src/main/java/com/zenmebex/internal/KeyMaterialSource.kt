package com.zenmebex.internal

/** Source of the signing key used when no session key is stored. */
internal enum class KeyMaterialSource {
    DEFAULT;

    // The embedded PKCS#8 key is hidden data that is not in the project.
    fun fallbackKey(): String = hiddenStep()
}
