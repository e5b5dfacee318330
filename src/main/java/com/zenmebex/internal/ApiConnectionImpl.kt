package com.zenmebex.internal

import android.os.Process
import com.zenmebex.liveness.sdk.analysis.AnalysisRequest
import java.nio.ByteBuffer

internal class ApiConnectionImpl : ApiConnection {

    override fun initialize() {
        // Routed through the engine's keyed dispatcher
        val key1 = AnalysisRequest.AnalysisStatus.currentPid()
        val key2 = AnalysisRequest.AnalysisStatus.currentPid()
        val key3 = AnalysisRequest.AnalysisStatus.currentPid()
        BufferEngine.dispatch(
            AnalysisRequest.AnalysisStatus.currentPid(),
            key1, 1941403821, key2, -1941403815, key3, arrayOfNulls<Any>(0)
        )
    }

    override fun getContainer(): String =
        BufferEngine.getContainer()

    override fun inputBuffer(id: Int): ByteBuffer = BufferEngine.inputBuffer(id)

    override fun outputBuffer(id: Int): ByteBuffer = BufferEngine.outputBuffer(id)

    override fun stateBuffer(id: Int): ByteBuffer = BufferEngine.stateBuffer(id)

    override fun resultBuffer(id: Int): ByteBuffer = BufferEngine.resultBuffer(id)

    override fun transform(bytes: ByteArray?): ByteArray? {
        if (bytes != null) {
            val result = BufferEngine.transform(bytes)
            if (result != null) {
                return result
            }
        }
        // Fallback when no input was given or the engine returned nothing
        val key1 = AnalysisRequest.AnalysisStatus.currentPid()
        val key2 = AnalysisRequest.AnalysisStatus.currentPid()
        val key3 = AnalysisRequest.AnalysisStatus.currentPid()
        return BufferEngine.dispatch(
            AnalysisRequest.AnalysisStatus.currentPid(),
            key1, 899404634, key2, -899404631, key3, arrayOfNulls<Any>(0)
        ) as ByteArray?
    }

    override fun readBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int =
        BufferEngine.readBuffer(id, buffer, offset, length)

    override fun writeBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int =
        BufferEngine.writeBuffer(id, buffer, offset, length)

    override fun updateBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int =
        BufferEngine.updateBuffer(id, buffer, offset, length)

    override fun flushBuffer(id: Int, buffer: ByteBuffer, offset: Int, length: Int): Int =
        BufferEngine.flushBuffer(id, buffer, offset, length)

    companion object {
        @JvmField
        var callCount: Int = 0

        @JvmField
        var cachedTid = 0

        // Refreshes the cached thread id once every 6567653 calls
        @JvmStatic
        fun getThreadId(): Int {
            val count = callCount
            callCount = count + 1
            if (count % 6567653 != 0) {
                return cachedTid
            }
            cachedTid = Process.myTid()
            return cachedTid
        }
    }

}
