/*
 * Keeps byte arrays in process memory under string keys; put overwrites an existing entry, get
 * returns null for unknown keys.
 */
package com.zenmebex.internal

internal object FileStore {
    private val cache = mutableMapOf<String, ByteArray>()

    @JvmStatic
    fun put(key: String, bytes: ByteArray) {
        cache[key] = bytes
    }

    @JvmStatic
    fun get(key: String): ByteArray? {
        return cache[key]
    }

    @JvmStatic
    fun remove(key: String) {
        cache.remove(key)
    }
}
