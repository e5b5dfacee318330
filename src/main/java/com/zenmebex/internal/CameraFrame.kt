package com.zenmebex.internal

import android.media.Image
import com.zenmebex.liveness.sdk.customization.OzConfig

/** One camera image in YUV_420_888, with its planes read once into [SessionState]'s buffers. */
class DetectionResult(image: Image, val config: OzConfig, cache: SessionState) {

    /** Reused buffers, one set per stream, so frames do not allocate. */
    class SessionState {
        internal var data = ByteArray(0)
    }

    val width = image.width
    val height = image.height
    val timestamp = image.timestamp

    /** The Y plane followed by the U and V planes, row by row without padding. */
    val yuv: ByteArray

    init {
        val size = width * height * 3 / 2
        if (cache.data.size != size) cache.data = ByteArray(size)
        var offset = 0
        image.planes.forEachIndexed { index, plane ->
            val w = if (index == 0) width else width / 2
            val h = if (index == 0) height else height / 2
            val buffer = plane.buffer
            for (row in 0 until h) {
                for (col in 0 until w) {
                    cache.data[offset++] = buffer.get(row * plane.rowStride + col * plane.pixelStride)
                }
            }
        }
        yuv = cache.data
    }
}

typealias CameraFrame = DetectionResult
