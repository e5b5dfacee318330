package com.zenmebex.internal

import java.io.File
import java.security.MessageDigest

// Hex SHA-256 of the file's bytes; null when it cannot be read.
internal fun calculateHash(file: File): String? = runCatching {
    val digest = MessageDigest.getInstance("SHA-256")
    file.inputStream().use { input ->
        val buffer = ByteArray(8192)
        var read = input.read(buffer)
        while (read >= 0) {
            digest.update(buffer, 0, read)
            read = input.read(buffer)
        }
    }
    digest.digest().joinToString("") { "%02x".format(it) }
}.getOrNull()
