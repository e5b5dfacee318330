/*
 * Implements BufferHandler by passing each buffer and byte array on to BufferCodec.process, and
 * keeps one counter-driven cached random integer in the companion.
 */
package com.zenmebex.internal

import java.nio.ByteBuffer
import java.util.Random

class DefaultBufferHandler() : BufferHandler {

    override fun handle(value: ByteBuffer, servers: ByteArray) {
        BufferCodec()
        BufferCodec.process(value, servers)
    }

    companion object {
        @JvmField
        var callCount: Int = 0

        @JvmField
        var cachedRandom: Int = 0

        // Hands out the cached value and draws a new one only once every 6029760 calls
        @JvmStatic
        fun nextRandom(): Int {
            val count = callCount
            // The first call sees callCount 0, so i is 0 and a value is drawn; calls 1 through
            // 6029759 then return that cached value.
            val i = count % 6029760
            callCount = count + 1
            if (i != 0) {
                return cachedRandom
            }
            cachedRandom = Random().nextInt()
            return cachedRandom
        }
    }
}
