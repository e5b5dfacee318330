package com.zenmebex.internal

import java.nio.ByteBuffer

internal interface BufferHandler {
    fun handle(value: ByteBuffer, servers: ByteArray)
}

/** Transforms a buffer with hidden data that is not in the project. */
internal class BufferCodec {
    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun process(value: ByteBuffer, servers: ByteArray): Unit = hiddenStep()
    }
}
