/*
 * Declares handle-keyed ByteBuffer operations: moving data between a caller's buffer and the slot
 * a handle names, at an offset, plus per-handle buffer getters, a reset, an identifier and package
 * bytes.
 */
package com.zenmebex.internal

import java.nio.ByteBuffer

interface BufferChannel {
    fun writeFrom(handle: Int, data: ByteBuffer, flags1: Int, offset: Int): Int

    fun slotBuffer(handle: Int): ByteBuffer

    fun getPackage(deviceId: ByteArray? = null): ByteArray

    fun bufferAt(handle: Int): ByteBuffer

    fun readFrom(handle: Int, dest: ByteBuffer, requested: Int, offset: Int): Int

    fun transferTo(handle: Int, dest: ByteBuffer, available: Int, offset: Int): Int

    fun reset()

    fun identifier(): String

    fun readInto(handle: Int, dest: ByteBuffer, length: Int, offset: Int): Int

    fun prepareBuffer(handle: Int): ByteBuffer

    fun writeBuffer(handle: Int): ByteBuffer
}
