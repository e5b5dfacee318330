/*
 * Runs the front camera through CameraX for a liveness session. attachPreview shows the
 * PreviewView and, once the camera provider is ready, binds a preview and an image analysis use
 * case to the lifecycle owner. Each analysed frame is wrapped and passed first to the frame
 * observer, then to the FrameProcessor. startRecording starts that processor and stopRecording
 * stops it and returns its recording. resume and stopCamera resume or pause the processor on the
 * coroutine scope, and recordingFlag follows each of these changes. The controller is itself an
 * ErrorHandler and forwards every error to the injected handler.
 */
package com.zenmebex.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.zenmebex.liveness.sdk.core.ErrorHandler
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.exceptions.OzException
import java.lang.reflect.Method
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The constructor is declared to throw OzException. The camera description is read from the
 * context once, during construction.
 */
internal class CameraXController @Throws(OzException::class) constructor(
    context: Context,
    provider: CameraController.Callback,
    private val errorHandler: ErrorHandler,
    errorLogger: ErrorLogger,
    private val scope: CoroutineScope,
    private val config: OzConfig,
    private val localizationCode: OzLocalizationCode,
    private val lifecycleOwner: LifecycleOwner
) : CameraController(provider, errorLogger), ErrorHandler {

    /**
     * Read once and then returned unchanged by cameraInfo, so the frame processor and any callers
     * see the same description.
     */
    private val cameraDescription = getCameraInfo(context)
    /**
     * A single thread for CameraX analysis, so analyze calls run one after another and never
     * overlap. Outside callers reach it through getExecutor.
     */
    private val cameraExecutor = Executors.newSingleThreadExecutor()

    private var statusListener: StatusListener? = null
    /**
     * Built during construction with this controller as its error handler. It calls cameraInfo(),
     * which works only because cameraDescription is declared above it and property initialisers
     * run in declaration order.
     */
    private val frameProcessor = FrameProcessor(
        config,
        cameraInfo(),
        localizationCode,
        this,
        errorLogger
    )

    override fun cameraInfo(): CameraDescription = cameraDescription

    /**
     * The texture view is hidden because CameraX renders into the PreviewView's surface provider.
     * Binding finishes later, on the main executor.
     */
    override fun attachPreview(views: CameraViews, context: Context) {
        views.textureView.visibility = View.GONE
        views.previewView.visibility = View.VISIBLE
        startCamera(views.previewView, context)
    }

    override fun resume() {
        // These three values and the decoded text only build the error context label for this
        // call. decode writes its string into slot 0 of decoded.
        val first = 5 - ImageFormat.getBitsPerPixel(0)
        val second = KeyEvent.keyCodeFromString("") + 230
        val third = 11 - View.MeasureSpec.getMode(0)
        val decoded = arrayOfNulls<Any>(1)
        decode(first, false, second, third, "", decoded)
        // The work is launched on scope, so resume returns before the processor has resumed. The
        // flag is set only after frameProcessor.resume returns inside that coroutine.
        runWithErrorContext(false, errorContext((decoded[0] as String).intern())) {
            scope.launch {
                frameProcessor.resume()
                recordingFlag.set(true)
            }
        }
    }

    override fun startRecording(
        context: Context,
        apiToken: String,
        outDimension: Int,
        analysisListener: ((autoAuthentication: Long) -> Unit)?
    ) {
        // The listener is registered before start, so it is in place before processing begins. The
        // flag is set only if start returns without throwing.
        runWithErrorHandling(true) {
            frameProcessor.setProgressListener(analysisListener)
            frameProcessor.start(context, apiToken, outDimension)
            recordingFlag.set(true)
        }
    }

    /**
     * A forced stop passes false to the error helper, which is the opposite of a normal stop. The
     * flag is cleared only after frameProcessor.stop returns, and the recording it returns, which
     * may be null, becomes the result.
     */
    override suspend fun stopRecording(force: Boolean, tag: String?): CameraOutput.Recording? =
        runSuspendWithErrorHandling(!force) {
            frameProcessor.stop().also {
                recordingFlag.set(false)
            }
        }

    /**
     * Only the frame processor is paused. The CameraX use cases stay bound, so frames keep
     * reaching FrameAnalyzer. The pause and the flag reset both happen asynchronously on scope.
     */
    override fun stopCamera() {
        // As in resume, these values only feed decode to produce the error context label.
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val first = 6 - currentThreadTimeMillis.compareTo(-1L)
        val second = View.combineMeasuredStates(0, 0) + 227
        val third = KeyEvent.normalizeMetaState(0) + 7
        val decoded = arrayOfNulls<Any>(1)
        decode(first, false, second, third, "", decoded)
        runWithErrorContext(false, errorContext((decoded[0] as String).intern())) {
            scope.launch {
                frameProcessor.pause()
                recordingFlag.set(false)
            }
        }
    }

    private fun startCamera(view: PreviewView, context: Context) {
        // getInstance returns a future. Its listener runs on the main executor, because CameraX
        // requires bindToLifecycle to be called on the main thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener({
            runWithErrorHandling(true) {
                val cameraProvider = cameraProviderFuture.get()
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(view.surfaceProvider)
                // The builder uses default settings. setAnalyzer sends every frame to a new
                // FrameAnalyzer on cameraExecutor.
                val imageAnalysis = ImageAnalysis.Builder().build()
                imageAnalysis.setAnalyzer(cameraExecutor, FrameAnalyzer())
                // Unbinding first means that calling attachPreview again rebinds the camera rather
                // than adding a second preview and analysis pair to the same lifecycle owner.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(
                    lifecycleOwner,
                    CameraSelector.DEFAULT_FRONT_CAMERA,
                    preview,
                    imageAnalysis
                )
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * This lets the controller act as the ErrorHandler given to FrameProcessor while passing every
     * error on to the injected handler.
     */
    override fun onError(e: Throwable) = errorHandler.onError(e)

    /** Hears when the camera side has stopped. */
    fun interface StatusListener {
        fun onStopped()
    }

    companion object {
        /**
         * Static accessors expose the private listener and executor to callers outside this class.
         */
        @JvmStatic
        fun getStatusCallback(controller: CameraXController): StatusListener? = controller.statusListener

        @JvmStatic
        fun getExecutor(controller: CameraXController): ExecutorService = controller.cameraExecutor

        private val nameBytes: ByteArray? = byteArrayOf()
        private const val CIPHER_KEY = 1255640660

        /**
         * Decodes an obfuscated string into [out]; every character goes through a reflectively
         * resolved transform, then the result is optionally rotated and reversed.
         */
        private fun decode(
            rotation: Int,
            reverse: Boolean,
            offset: Int,
            length: Int,
            source: String?,
            out: Array<Any?>
        ) {
            // Each of the first length characters is shifted by offset and then passed, together
            // with CIPHER_KEY, through a method found via ReflectionCache. A second resolved
            // method is then invoked with the shared state.
            val chars = source?.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            // The loop never increments state.index itself. It depends on the second resolved
            // method to move the index forward.
            while (state.index < length) {
                state.current = chars!![state.index]
                // For example, with offset 3 the character 'a' (code 97) becomes code 100 before
                // the transform.
                result[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val c = result[position]
                val transformed = try {
                    // resolve runs only when getCached returns null for this key.
                    var transform = ReflectionCache.getCached(2116983379)
                    if (transform == null) {
                        val first = 5325 - MotionEvent.axisFromString("")
                        val second = View.MeasureSpec.getSize(0) + 43
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val third = (zoomControlsTimeout.compareTo(0L) + 29028).toChar()
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        transform = ReflectionCache.resolve(
                            first, second, third, -1796223383, false,
                            buildName(b, b1.toShort(), (b1 + 1).toShort()),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                        )
                    }
                    (transform as Method).invoke(null, c.code, CIPHER_KEY) as Char
                } catch (e: Throwable) {
                    // This unwraps the reflection wrapper, so the exception thrown inside the
                    // invoked method propagates instead of InvocationTargetException.
                    throw e.cause ?: e
                }
                result[position] = transformed
                try {
                    var advance = ReflectionCache.getCached(97372616)
                    if (advance == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val first = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1219
                        val friction = ViewConfiguration.getScrollFriction()
                        val second = 57 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                        val third = View.resolveSizeAndState(0, 0, 0).toChar()
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        advance = ReflectionCache.resolve(
                            first, second, third, -284385806, false,
                            buildName(b, b1.toShort(), b1.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This rotates left by rotation places. For length 5 and rotation 2, "abcde" gives
            // "cdeab": the first two characters move to the end and the other three move to the
            // front.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // The array is filled from the end of result. As in the first loop, the index advances
            // only through the resolved method.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        var advance = ReflectionCache.getCached(97372616)
                        if (advance == null) {
                            val first = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1219
                            val second = TextUtils.getCapsMode("", 0, 0) + 56
                            val third = View.resolveSize(0, 0).toChar()
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            advance = ReflectionCache.resolve(
                                first, second, third, -284385806, false,
                                buildName(b, b1.toShort(), b1.toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            // The function returns nothing, so the text goes into out[0], which callers cast to
            // String.
            out[0] = String(result)
        }

        /** Builds the name of a reflectively resolved method from [nameBytes]. */
        private fun buildName(b: Byte, s: Short, s1: Short): String {
            // The output array has 1 - 2*s bytes. Each byte after the first is the previous value
            // minus the next byte read from nameBytes.
            val source = nameBytes
            var value = 108 - s1 * 6
            var position = b + 4
            val doubled = s * 2
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index = 0
            if (source == null) {
                value += -last
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // This String constructor takes a high byte of 0, so each byte becomes one
                    // character with the same low eight bits.
                    return java.lang.String(bytes, 0).toString()
                }
                val next = source!![position]
                index++
                value += -next
            }
        }
    }

    /**
     * Camera frame analyzer: wraps each frame and passes it to the frame observer and the frame processor.
     */
    inner class FrameAnalyzer : ImageAnalysis.Analyzer {
        /**
         * One SessionState is shared by every CameraFrame this analyzer creates, so it carries
         * state from one frame to the next.
         */
        private val frameCache = DetectionResult.SessionState()

        /**
         * Called by CameraX when a new camera frame comes.
         *
         * @param imageProxy a frame shot from a camera
         */
        @SuppressLint("UnsafeOptInUsageError")
        override fun analyze(imageProxy: ImageProxy) {
            // A proxy without an underlying image is skipped, but it is still closed below.
            imageProxy.image?.let { image ->
                val frame = CameraFrame(image, config, frameCache)
                frameObserver().onFrame(frame)
                frameProcessor.process(frame)
            }
            // Closing releases the frame buffer, and CameraX sends no further frames until it is
            // closed. The observer and processor must therefore be finished with the image before
            // this line.
            imageProxy.close()
        }
    }
}
