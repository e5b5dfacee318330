package com.zenmebex.internal

import android.content.Context
import android.media.MediaCodec
import android.media.MediaRecorder
import android.view.Surface
import com.zenmebex.liveness.sdk.core.ErrorHandler
import com.zenmebex.liveness.sdk.customization.OzConfig

/** Records the camera through a MediaRecorder whose input surface is a target of the capture session. */
class RecorderSurfaceOutput(
    private val info: CameraInfo,
    private val config: OzConfig,
    private val errorHandler: ErrorHandler
) : CameraOutput() {

    private val surface = lazy { MediaCodec.createPersistentInputSurface() }
    private var recorder: MediaRecorder? = null

    fun recorderSurface(): Lazy<Surface> = surface

    override fun start(context: Context, path: String, rotation: Int) {
        super.start(context, path, rotation)
        val size = info.recordingSize()
        MediaRecorder().also { recorder = it }.apply {
            setOnErrorListener { _, what, extra -> errorHandler.onError(IllegalStateException("recorder error $what/$extra")) }
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(path)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setVideoEncodingBitRate(config.bitrate)
            setVideoFrameRate(info.fpsRange?.upper ?: 30)
            setVideoSize(size.width, size.height)
            setOrientationHint(rotation)
            setInputSurface(this@RecorderSurfaceOutput.surface.value)
            prepare()
            start()
        }
    }

    override suspend fun stop(): Recording? {
        recorder?.let {
            try {
                it.stop()
            } finally {
                it.release()
                recorder = null
            }
        }
        return super.stop()
    }
}
