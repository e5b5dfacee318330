package com.zenmebex.internal

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import kotlin.random.Random

private var CipherState.t: Int
    inline get() = position
    inline set(value) {
        position = value
    }
private inline val CipherState.k get() = words

internal class ContainerCipher {
    companion object {
        private fun resetState(state: CipherState) {
            state.k.fill(0)
            state.t = 0
        }

        private fun rotl(i: Int, n: Int) = (i shl n) or (i ushr (32 - n))

        private fun quarterRound(k: IntArray, a: Int, b: Int, c: Int, d: Int) {
            k[a] += k[b]; k[d] = rotl(k[d] xor k[a], 16); k[c] += k[d]; k[b] = rotl(k[b] xor k[c], 12)
            k[a] += k[b]; k[d] = rotl(k[d] xor k[a], 8); k[c] += k[d]; k[b] = rotl(k[b] xor k[c], 7)
        }

        private fun mixBlock(state: CipherState, src: IntBuffer, off: Int, dst: IntBuffer) {
            with(state) {
                t = 0
                for (i in 0..3) dst.put(i, src.get(off + i))
                for (i in 0..15) k[i] = src.get(off + 4 + i)
                quarterRound(k, 0, 6, 11, 12)
                quarterRound(k, 1, 7, 8, 13)
                quarterRound(k, 2, 4, 9, 14)
                quarterRound(k, 3, 5, 10, 15)
            }
        }

        // Xors four source words with the state words and feeds each output word back into the state.
        private fun processWords(state: CipherState, src: IntBuffer, srcOff: Int, dst: IntBuffer, dstOff: Int) {
            with(state) {
                val k = k
                var srcIndex = srcOff
                var dstIndex = dstOff
                dst.put(dstIndex, src.get(srcIndex) xor k[t]).also { k[t++] += dst.get(dstIndex++) }
                dst.put(dstIndex, src.get(++srcIndex) xor k[t]).also { k[t++] += dst.get(dstIndex++) }
                dst.put(dstIndex, src.get(++srcIndex) xor k[t]).also { k[t++] += dst.get(dstIndex++) }
                dst.put(dstIndex, src.get(++srcIndex) xor k[t]).also { k[t++] += dst.get(dstIndex++) }
                t = t and 0xF
            }
        }

        // 64-bit xor-multiply hash over data[offset, offset + length), seeded from key when given.
        @Suppress("SameParameterValue")
        private fun digest(data: ByteBuffer, offset: Int, length: Int, key: ByteArray?, digestDst: ByteArray) {
            var hash = if (key != null) ByteBuffer.wrap(key).long.toULong() else (-6022139234508507796L).toULong()
            repeat(length) { hash = (hash xor data.get(offset + it).toUByte().toULong()) * 1099511632801UL }
            ByteBuffer.wrap(digestDst).putLong(hash.toLong())
        }

        fun encryptInPlace(data: ByteBuffer, input: ByteArray) {
            val state = CipherState().also { resetState(it) }
            val dataLength = input.size
            val alignedLength = dataLength + (16 - dataLength % 16)
            val checksum = ByteArray(8).also { digest(data, alignedLength, 80, null, it) }
            val dataInt = data.duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
            val keyBytes = ByteBuffer.allocate(16)
            val keyInt = keyBytes.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
            val padStart = alignedLength ushr 2

            mixBlock(state, dataInt, padStart, keyInt)

            // Overwrite the 80 bytes after the aligned data with random bytes.
            val padEnd = alignedLength + 80
            data.duplicate().run {
                position(alignedLength)
                limit(padEnd)
                var remaining = remaining()
                val rnd = Random.Default
                while (remaining >= 8) putLong(rnd.nextLong()).also { remaining -= 8 }
                if (remaining >= 4) putInt(rnd.nextInt()).also { remaining -= 4 }
                if (remaining >= 2) putShort(rnd.nextInt().toShort()).also { remaining -= 2 }
                if (remaining > 0) put(rnd.nextInt().toByte())
            }

            digest(keyBytes, 0, 16, checksum, checksum)

            val inputInt = ByteBuffer.wrap(input, 0, dataLength - dataLength % 16).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
            with(dataInt) {
                put(0, get(0) xor inputInt[0] xor keyInt[0])
                put(1, get(1) xor inputInt[1] xor keyInt[1])
                put(2, get(2) xor inputInt[2] xor keyInt[2])
                put(3, get(3) xor inputInt[3] xor keyInt[3])
            }
            processWords(state, dataInt, 0, dataInt, 0)
            var dstOffset = 0
            var inOffOutOffMinus16 = 0
            var lastOffset = 16
            var wordIndex = 4
            while (lastOffset <= dataLength - 16) {
                with(dataInt) {
                    put(wordIndex, get(wordIndex) xor inputInt[wordIndex] xor get(dstOffset)).also { wordIndex++ }
                    put(wordIndex, get(wordIndex) xor inputInt[wordIndex] xor get(dstOffset + 1)).also { wordIndex++ }
                    put(wordIndex, get(wordIndex) xor inputInt[wordIndex] xor get(dstOffset + 2)).also { wordIndex++ }
                    put(wordIndex, get(wordIndex) xor inputInt[wordIndex] xor get(dstOffset + 3)).also { wordIndex++ }
                }
                lastOffset += 16
                dstOffset += 4
                val dstInt = (lastOffset - 16) ushr 2
                processWords(state, dataInt, dstInt, dataInt, dstInt)
                inOffOutOffMinus16 = lastOffset - 16
            }
            if (lastOffset < dataLength) {
                val shortBlockEnd = dataLength - lastOffset
                if (shortBlockEnd < 16) {
                    for (i in 0 until shortBlockEnd) {
                        val pos = lastOffset + i
                        data.put(pos, (data.get(pos).toInt() xor input[pos].toInt() xor data.get(inOffOutOffMinus16 + i).toInt() and 0xFF).toByte())
                    }
                    for (i in shortBlockEnd until 16) {
                        val pos = lastOffset + i
                        data.put(pos, (data.get(pos).toInt() xor shortBlockEnd xor data.get(inOffOutOffMinus16 + i).toInt() and 0xFF).toByte())
                    }
                    val state_at_end = lastOffset ushr 2
                    processWords(state, dataInt, state_at_end, dataInt, state_at_end)
                }
            }
            digest(data, 0, 16, checksum, checksum)
            digest(data, alignedLength - 16, 16, checksum, checksum)

            val lastIntSeq = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN).also {
                it.putLong(0, 3615522271121648254L)
                it.putInt(8, padEnd)
                it.putInt(12, dataLength)
            }.run {
                duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
            }
            processWords(state, lastIntSeq, 0, dataInt, padStart)
            digest(data, alignedLength, 16, checksum, checksum)
            for (i in 0..7) data.put(alignedLength + 16 + i, checksum[i])
        }
    }
}
