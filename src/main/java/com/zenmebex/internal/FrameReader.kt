package com.zenmebex.internal

import android.graphics.ImageFormat
import android.media.ImageReader
import android.view.Surface
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.customization.OzConfig

/** An ImageReader target of the capture session; every image goes to [listener]. */
class FrameReader(width: Int, height: Int, config: OzConfig, listener: ImageReader.OnImageAvailableListener) {

    private val reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2).apply {
        setOnImageAvailableListener(listener, null)
    }

    fun surface(): Surface = reader.surface
}

/** Wraps each image of a [FrameReader] as a [CameraFrame] for the camera callback and the encoder. */
class FrameCallbackForwarder(
    private val callback: CameraController.Callback,
    private val controller: CameraController,
    private val encoder: FrameEncoderOutput? = null
) : ImageReader.OnImageAvailableListener {

    private val cache = CameraFrame.Cache()

    override fun onImageAvailable(reader: ImageReader) {
        val image = reader.acquireLatestImage() ?: return
        try {
            val frame = CameraFrame(image, OzLivenessSDK.config, cache)
            callback.onFrame(frame)
            if (controller.recordingFlag.get()) encoder?.encode(frame)
        } finally {
            image.close()
        }
    }
}
