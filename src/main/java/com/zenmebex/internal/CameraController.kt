package com.zenmebex.internal

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.cancellation.CancellationException

/** Base of [Camera2Controller] and [CameraXController]: preview, frames, recording and error handling. */
abstract class CameraController(private val callback: Callback, private val errorLogger: ErrorLogger) {

    /** What the screen hears from the camera. */
    interface Callback {
        fun onSessionStarted(info: CameraInfo)
        fun onFrame(frame: CameraFrame)
        fun accept(result: DetectionResult)
    }

    /** The face detector fed by the frames. */
    interface Detector {
        fun onDetection(result: DetectionResult)
        fun stop()
    }

    /** True while a recording runs. */
    val recordingFlag = AtomicBoolean(false)

    lateinit var detector: Detector

    abstract fun cameraInfo(): CameraInfo
    abstract fun attachPreview(views: CameraViews, context: Context)
    abstract fun startRecording(context: Context, path: String, rotation: Int, listener: ((Long) -> Unit)?)
    abstract suspend fun stopRecording(force: Boolean, tag: String?): CameraOutput.Recording?
    abstract fun stopCamera()
    abstract fun onError(e: Throwable)
    open fun releaseCamera() {}
    open fun resume() {}

    fun getCameraInfo(): CameraInfo = cameraInfo()
    fun getCameraInfo(context: Context): CameraInfo = createCameraInfo(context, true)
    fun frameObserver(): Callback = callback
    fun captureListener(): Callback = callback
    fun captureConfig(): CameraInfo = cameraInfo()

    /** Picks the front camera (the back one with `useMainCamera`) and builds its parameters. */
    protected fun createCameraInfo(context: Context, singleOutput: Boolean): CameraInfo {
        val manager = context.getSystemService(CameraManager::class.java)
        val facing = if (OzLivenessSDK.config.useMainCamera) {
            CameraCharacteristics.LENS_FACING_BACK
        } else {
            CameraCharacteristics.LENS_FACING_FRONT
        }
        val id = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it)[CameraCharacteristics.LENS_FACING] == facing
        }
        val characteristics = id?.let { manager.getCameraCharacteristics(it) }
        val sensorOrientation = characteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        return CameraParamsFactory.build(context, id, characteristics, sensorOrientation, OzLivenessSDK.config, singleOutput)
    }

    fun errorContext(name: String): String = name

    /** Runs [block]; a failure is logged under [context] and, if [report], passed to [onError]. */
    fun runWithErrorContext(report: Boolean, context: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            errorLogger.logError(context + e.message)
            if (report) onError(e)
        }
    }

    fun runWithErrorHandling(report: Boolean, block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            if (report) onError(e)
        }
    }

    suspend fun <T> runSuspending(report: Boolean, block: suspend () -> T): T? = try {
        block()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        if (report) onError(e)
        null
    }

    suspend fun <T> runSuspendWithErrorHandling(report: Boolean, block: suspend () -> T): T? = runSuspending(report, block)

    companion object {
        /** Keyed dispatch to a hidden member of the controller. */
        @JvmStatic
        fun dispatch(vararg args: Any?): Any? = throw NoSuchMethodException("member ${args.getOrNull(1)}")
    }
}

typealias StartIntentProvider = CameraController.Callback

/** What the hidden member behind [SystemEntropy]'s dispatch key gives back. */
interface AnalysisFrame {
    fun processByteArray()
}
