package com.zenmebex.internal

import java.nio.ByteBuffer

/** The buffer engine's calls, as ApiConnectionImpl routes them to BufferEngine. */
internal interface ApiConnection {
    fun initialize()
    fun getContainer(): String
    fun inputBuffer(id: Int): ByteBuffer
    fun outputBuffer(id: Int): ByteBuffer
    fun stateBuffer(id: Int): ByteBuffer
    fun resultBuffer(id: Int): ByteBuffer
    fun transform(bytes: ByteArray?): ByteArray?
    fun readBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int
    fun writeBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int
    fun updateBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int
    fun flushBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int
}

/** Engine behind ApiConnectionImpl; its members and keyed targets are hidden and not in the project. */
@Suppress("UNUSED_PARAMETER")
internal object BufferEngine {
    fun dispatch(a: Int, b: Int, key: Int, c: Int, d: Int, e: Int, args: Array<Any?>): Any? =
        throw NoSuchMethodException("member $key")

    fun getContainer(): String = hiddenStep()
    fun inputBuffer(id: Int): ByteBuffer = hiddenStep()
    fun outputBuffer(id: Int): ByteBuffer = hiddenStep()
    fun stateBuffer(id: Int): ByteBuffer = hiddenStep()
    fun resultBuffer(id: Int): ByteBuffer = hiddenStep()
    fun transform(bytes: ByteArray): ByteArray? = hiddenStep()
    fun readBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int = hiddenStep()
    fun writeBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int = hiddenStep()
    fun updateBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int = hiddenStep()
    fun flushBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int = hiddenStep()
}
