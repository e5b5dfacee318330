package com.zenmebex.internal

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import com.zenmebex.liveness.sdk.core.ErrorHandler
import com.zenmebex.liveness.sdk.customization.OzConfig

/**
 * Encodes the camera frames to an H.264 MP4 (single-output mode, and CameraX). Frames come in through
 * [process]; [pause] drops them until [resume].
 */
class FrameEncoderOutput(
    private val config: OzConfig,
    private val info: CameraInfo,
    private val preferences: OzLocalizationCode,
    private val errorHandler: ErrorHandler,
    private val logger: ErrorLogger
) : CameraOutput() {

    private var codec: MediaCodec? = null
    private var muxer: MediaMuxer? = null
    private var track = -1
    private var firstTimestamp = -1L
    @Volatile
    private var paused = false
    private val lock = Any()

    override fun start(context: Context, path: String, rotation: Int) {
        super.start(context, path, rotation)
        val size = info.recordingSize()
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size.width, size.height).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
            setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate)
            setInteger(MediaFormat.KEY_FRAME_RATE, info.fpsRange?.upper ?: 30)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        }
        synchronized(lock) {
            MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC).also { codec = it }.apply {
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                start()
            }
            muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).apply { setOrientationHint(rotation) }
            track = -1
            firstTimestamp = -1L
            paused = false
        }
    }

    fun process(frame: CameraFrame) {
        if (!paused) encode(frame)
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    /** Queues one frame (I420 in [CameraFrame.yuv]) and writes what the encoder has ready. */
    fun encode(frame: CameraFrame) {
        synchronized(lock) { encodeLocked(frame) }
    }

    private fun encodeLocked(frame: CameraFrame) {
        val encoder = codec ?: return
        runCatching {
            val index = encoder.dequeueInputBuffer(0)
            if (index >= 0) {
                if (firstTimestamp < 0) firstTimestamp = frame.timestamp
                val image = encoder.getInputImage(index)!!
                var offset = 0
                image.planes.forEachIndexed { plane, target ->
                    val w = if (plane == 0) frame.width else frame.width / 2
                    val h = if (plane == 0) frame.height else frame.height / 2
                    for (row in 0 until h) for (col in 0 until w) {
                        target.buffer.put(row * target.rowStride + col * target.pixelStride, frame.yuv[offset++])
                    }
                }
                encoder.queueInputBuffer(index, 0, frame.yuv.size, (frame.timestamp - firstTimestamp) / 1000, 0)
            }
            drain(encoder, false)
            progress()
        }.onFailure { errorHandler.onError(it) }
    }

    override suspend fun stop(): Recording? {
        synchronized(lock) {
            val encoder = codec
            if (encoder != null) {
                runCatching {
                    val index = encoder.dequeueInputBuffer(TIMEOUT_US)
                    if (index >= 0) encoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    drain(encoder, true)
                }.onFailure { logger.logError(it.message) }
                encoder.stop()
                encoder.release()
                if (track >= 0) muxer?.stop()
                muxer?.release()
            }
            codec = null
            muxer = null
        }
        return super.stop()
    }

    private fun drain(encoder: MediaCodec, endOfStream: Boolean) {
        val bufferInfo = MediaCodec.BufferInfo()
        while (true) {
            val index = encoder.dequeueOutputBuffer(bufferInfo, if (endOfStream) TIMEOUT_US else 0)
            when {
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    track = muxer!!.addTrack(encoder.outputFormat)
                    muxer!!.start()
                }
                index >= 0 -> {
                    val data = encoder.getOutputBuffer(index)!!
                    val isConfig = bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
                    if (!isConfig && bufferInfo.size > 0 && track >= 0) muxer!!.writeSampleData(track, data, bufferInfo)
                    encoder.releaseOutputBuffer(index, false)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
                else -> return
            }
        }
    }

    private companion object {
        const val TIMEOUT_US = 10_000L
    }
}

/** CameraX's name for the frame encoder. */
typealias FrameProcessor = FrameEncoderOutput
