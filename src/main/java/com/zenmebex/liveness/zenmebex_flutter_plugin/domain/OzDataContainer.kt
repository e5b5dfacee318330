/*
 * Pairs an id with optional raw bytes, exposed as a map with id and bytes keys; equality and
 * hashing compare the bytes by content.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.domain

data class OzDataContainer(
    val id: String,
    val bytes: ByteArray?
) {
    fun toMap() = mapOf(
        "id" to id,
        "bytes" to bytes
    )

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OzDataContainer

        if (id != other.id) return false
        // Two null arrays are equal; a null and a non-null array never are.
        if (bytes != null) {
            if (other.bytes == null) return false
            if (!bytes.contentEquals(other.bytes)) return false
        } else if (other.bytes != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Null bytes contribute 0.
        result = 31 * result + (bytes?.contentHashCode() ?: 0)
        return result
    }
}
