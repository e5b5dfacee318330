/*
 * Runs a Camera2 camera for a live preview, a frame-analysis stream and video recording, and
 * reports the camera failures it detects as OzException with code 5 to the injected ErrorHandler.
 * attachPreview starts a handler thread and waits for the TextureView's surface, openCamera opens
 * the device, and onOpened builds a capture session over the surfaces from outputSurfaces;
 * startCaptureRequest puts a repeating TEMPLATE_RECORD request on a session. Recording goes
 * through one CameraOutput chosen at construction: a FrameEncoderOutput, or a
 * RecorderSurfaceOutput whose surface joins the request only while recording. cameraDevice,
 * captureSession, handler and the volatile run flag are shared between the caller's thread and the
 * camera callbacks, and stopCamera and releaseCamera tear them down. Log tags, messages and names
 * come from the private string decoders below, which call methods loaded through MethodCache.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.AudioTrack
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Range
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.ErrorHandler
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.exceptions.OzException
import java.lang.reflect.Method

/**
 * Serves both as a CameraController and as an ErrorHandler, so its own helpers report through
 * onError, which forwards to the injected errorHandler. context and callback are not stored as
 * properties: context feeds the CameraInfo and the CameraManager lookup, and callback goes to the
 * superclass and into the FrameCallbackForwarder built inside frameReaderLazy.
 */
class Camera2Controller(
    context: Context,
    callback: CameraController.Callback,
    private val errorHandler: ErrorHandler,
    internal val logger: EventLogger,
    private val devicePreferences: DevicePreferences,
    private val config: OzConfig
) : CameraController(callback, logger),
    ErrorHandler {

    /**
     * The open CameraDevice, or null when none is open; onOpened and setCamera assign it, while
     * stopCamera and onError with code 1 close and clear it.
     */
    internal var cameraDevice: CameraDevice? = null
    /**
     * Handler on handlerThread's looper that receives the device, session and repeating-request
     * callbacks; it exists only between startBackgroundThread and stopBackgroundThread, so a
     * camera call made outside that window passes null, which for openCamera and
     * createCaptureSession means the calling thread's looper.
     */
    internal var handler: Handler? = null
    private var handlerThread: HandlerThread? = null
    /**
     * Surface over the TextureView's SurfaceTexture; outputSurfaces makes a new one each time it
     * runs, and startCaptureRequest dereferences it with !!, so calling that method before any
     * session was built throws inside its runCatching and ends in handleCameraError.
     */
    private var previewSurface: Surface? = null

    @Volatile
    internal var run = false
    /**
     * Current capture session, read by startRecording and stopRecording to re-issue the repeating
     * request; releaseCamera clears it before running its release steps.
     */
    internal var captureSession: CameraCaptureSession? = null

    /**
     * Kotlin runs property initializers and init blocks in source order, so this must stay above
     * init, which calls cameraInfo() while building the output; the single-output flag passed here
     * comes from the same useSingleOutput() check init uses to pick the output.
     */
    private val info: CameraInfo = createCameraInfo(context, useSingleOutput())
    private val cameraManager: CameraManager
    private val output: CameraOutput
    /**
     * Internal so ReleaseOutputStep can test isInitialized. The FrameReader, sized to
     * cameraInfo().recordingSize() and wired to a FrameCallbackForwarder holding the callback and
     * this controller, is built on first access from outputSurfaces or startCaptureRequest;
     * Kotlin's default lazy synchronizes that first build across threads.
     */
    internal val frameReaderLazy: Lazy<FrameReader>

    init {
        val serviceName = arrayOfNulls<Any>(1)
        decodeXor("", -ExpandableListView.getPackedPositionChild(0L), serviceName)
        // getSystemService returns Any?, so the cast throws if the decoded service name yields no
        // CameraManager, and construction fails instead of leaving the manager unset.
        cameraManager = context.getSystemService((serviceName[0] as String).intern()) as CameraManager
        // In single-output mode the output is a FrameEncoderOutput and the session gets no
        // recorder surface; otherwise a RecorderSurfaceOutput supplies a surface that
        // outputSurfaces adds to the session and startCaptureRequest(withRecorder = true) targets
        // while recording.
        output = if (useSingleOutput()) {
            FrameEncoderOutput(config, cameraInfo(), devicePreferences, errorHandler, logger)
        } else {
            RecorderSurfaceOutput(cameraInfo(), config, errorHandler)
        }
        frameReaderLazy = lazy {
            val size = cameraInfo().recordingSize()
            FrameReader(size.width, size.height, config, FrameCallbackForwarder(callback, this))
        }
    }

    override fun cameraInfo(): CameraInfo = info

    private fun frameReader(): FrameReader = frameReaderLazy.value

    /**
     * Starts the handler thread before anything else, so openCamera, reached from the surface
     * callback, already has a handler for CameraManager callbacks.
     */
    override fun attachPreview(views: CameraViews, context: Context) {
        startBackgroundThread()
        // The texture view takes the place of the other preview view for this controller.
        views.previewView.visibility = View.GONE
        views.textureView.visibility = View.VISIBLE
        val size = cameraInfo().previewSize()
        if (size != null) {
            // setAspectRatio gets the preview height first and the width second, swapping the
            // camera's dimensions; a 1280x720 preview size gives a 720:1280 ratio. Without a
            // preview size the view keeps its current ratio.
            views.textureView.setAspectRatio(size.height, size.width)
        }
        // previewRotation is read from the global OzLivenessSDK.config, not from the config passed
        // to this controller; null leaves the view unrotated.
        views.textureView.rotation = OzLivenessSDK.config.previewRotation?.toFloat() ?: 0f
        val listener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                openCamera(texture)
            }

            // Returning true tells TextureView to release the SurfaceTexture itself after this
            // callback; the camera is not closed here.
            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
            }
        }
        // The system calls onSurfaceTextureAvailable only when the texture becomes available after
        // the listener is set, so an already available texture is handed to the listener directly
        // below; otherwise the camera would never open for a view that is already on screen.
        views.textureView.surfaceTextureListener = listener
        val textureView = views.textureView.takeIf { it.isAvailable }
        textureView?.surfaceTexture?.let {
            listener.onSurfaceTextureAvailable(it, views.textureView.width, views.textureView.height)
        }
    }

    /**
     * Order matters: run is set first so a concurrent startCaptureRequest refuses, abortCaptures
     * drops pending and in-flight captures, the device is closed and forgotten, and only then is
     * the handler thread stopped, which blocks until its due messages are handled.
     */
    override fun stopCamera() {
        val tag = arrayOfNulls<Any>(1)
        decodeReversed(null, (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127, null, "", tag)
        runWithErrorContext(false, errorContext((tag[0] as String).intern())) {
            run = true
            captureSession?.abortCaptures()
            cameraDevice?.close()
            cameraDevice = null
            stopBackgroundThread()
        }
    }

    /**
     * In multi-output mode the repeating request is rebuilt with the recorder surface added, so
     * the recorder gets frames before output.start runs; in single-output mode the request is left
     * as it is. recordingFlag turns true only after start returns, so a start that throws does not
     * set it.
     */
    override fun startRecording(context: Context, path: String, rotation: Int, listener: ((Long) -> Unit)?) {
        runWithErrorHandling(true) {
            if (!useSingleOutput()) {
                val session = captureSession
                if (session != null) {
                    startCaptureRequest(session, true)
                }
            }
            // Each log event decodes a tag and an event text and sends them through
            // EventLogger.dispatch, with the logger as the first element of the args array.
            val startTag = arrayOfNulls<Any>(1)
            RecordingStrings.decode(false, "", intArrayOf(), startTag)
            val startEvent = arrayOfNulls<Any>(1)
            RecordingStrings.decode(true, "", intArrayOf(), startEvent)
            val startArgs = arrayOf<Any?>(logger, (startTag[0] as String).intern(), (startEvent[0] as String).intern())
            val startNoise1 = DispatchNoise.Values.next()
            val startNoise2 = DispatchNoise.Values.next()
            EventLogger.dispatch(
                DispatchNoise.Values.next(), -1571076259, startNoise2, startArgs, startNoise1,
                DispatchNoise.Values.next(), 1571076261
            )
            // The progress listener is installed before start, so the output holds it from the
            // moment recording begins; a null listener is passed on as is.
            output.setProgressListener(listener)
            output.start(context, path, rotation)
            val startedTag = arrayOfNulls<Any>(1)
            RecordingStrings.decode(false, "", intArrayOf(), startedTag)
            val startedEvent = arrayOfNulls<Any>(1)
            RecordingStrings.decode(false, "", intArrayOf(), startedEvent)
            val startedArgs = arrayOf<Any?>(logger, (startedTag[0] as String).intern(), (startedEvent[0] as String).intern())
            val startedNoise1 = DispatchNoise.Values.next()
            val startedNoise2 = DispatchNoise.Values.next()
            EventLogger.dispatch(
                DispatchNoise.Values.next(), -1571076259, startedNoise2, startedArgs, startedNoise1,
                DispatchNoise.Values.next(), 1571076261
            )
            recordingFlag.set(true)
        }
    }

    /**
     * Mirrors startRecording: in multi-output mode, and only while run is false, the repeating
     * request is re-issued without the recorder surface so the recorder stops getting frames
     * before output.stop runs. The Recording from output.stop, possibly null, is the return value,
     * and recordingFlag is cleared only after stop has returned.
     */
    override suspend fun stopRecording(force: Boolean, tag: String?): CameraOutput.Recording? {
        return runSuspending(!force) {
            // When run is true startCaptureRequest would only report an error, so the request is
            // not touched.
            if (!useSingleOutput() && !run) {
                val session = captureSession
                if (session != null) {
                    startCaptureRequest(session)
                }
            }
            val stopTag = arrayOfNulls<Any>(1)
            StopRecordingStrings.decode(intArrayOf(), 13 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), stopTag)
            val stopEvent = arrayOfNulls<Any>(1)
            StopRecordingStrings.decode(intArrayOf(), 32 - MotionEvent.axisFromString(""), stopEvent)
            val stopArgs = arrayOf<Any?>(logger, (stopTag[0] as String).intern(), (stopEvent[0] as String).intern())
            val stopNoise1 = DispatchNoise.Values.next()
            val stopNoise2 = DispatchNoise.Values.next()
            EventLogger.dispatch(
                DispatchNoise.Values.next(), -1571076259, stopNoise2, stopArgs, stopNoise1,
                DispatchNoise.Values.next(), 1571076261
            )
            val result = output.stop()
            val stoppedTag = arrayOfNulls<Any>(1)
            StopRecordingStrings.decode(intArrayOf(), 13 - (ViewConfiguration.getScrollDefaultDelay() shr 16), stoppedTag)
            val stoppedEvent = arrayOfNulls<Any>(1)
            StopRecordingStrings.decode(
                intArrayOf(),
                32 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0),
                stoppedEvent
            )
            val stoppedArgs = arrayOf<Any?>(logger, (stoppedTag[0] as String).intern(), (stoppedEvent[0] as String).intern())
            val stoppedNoise1 = DispatchNoise.Values.next()
            val stoppedNoise2 = DispatchNoise.Values.next()
            EventLogger.dispatch(
                DispatchNoise.Values.next(), -1571076259, stoppedNoise2, stoppedArgs, stoppedNoise1,
                DispatchNoise.Values.next(), 1571076261
            )
            recordingFlag.set(false)
            result
        }
    }

    /**
     * captureSession is cleared before the three steps run in list order, ReleaseSessionStep,
     * ReleaseDeviceStep, then ReleaseOutputStep, each constructed with this controller.
     */
    override fun releaseCamera() {
        val tag = arrayOfNulls<Any>(1)
        decodeReversed(null, SystemClock.uptimeMillis().compareTo(0L) + 126, null, "", tag)
        runWithErrorContext(false, errorContext((tag[0] as String).intern())) {
            captureSession = null
            listOf<() -> Any?>(ReleaseSessionStep(this), ReleaseDeviceStep(this), ReleaseOutputStep(this))
                .forEach { it.invoke() }
        }
    }

    /**
     * Camera callbacks arrive on handler, so the state callback below runs on the background
     * thread started by attachPreview. An exception thrown at once by CameraManager.openCamera,
     * such as CameraAccessException or a SecurityException when camera permission is missing, is
     * caught by runCatching and turned into a report by handleCameraError.
     */
    private fun openCamera(texture: SurfaceTexture) {
        val stateCallback = object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                // Clearing run lets startCaptureRequest accept requests again on this device; the
                // device is stored before the session is requested.
                run = false
                val sessionCallback = SessionStateCallback(device, this@Camera2Controller)
                cameraDevice = device
                runWithErrorHandling(true) {
                    // outputSurfaces is evaluated here, on the handler thread, so the preview
                    // surface and the frame reader exist before the session is configured; the
                    // session callback gets both the device and this controller.
                    device.createCaptureSession(outputSurfaces(texture), sessionCallback, handler)
                }
            }

            // DisconnectTask runs with this controller and the device under an error context whose
            // name is decoded first.
            override fun onDisconnected(device: CameraDevice) {
                val controller = this@Camera2Controller
                val tag = arrayOfNulls<Any>(1)
                CameraStateStrings.decodeLong("", SystemClock.uptimeMillis().compareTo(0L) + 15730, tag)
                controller.runWithErrorContext(
                    false,
                    errorContext((tag[0] as String).intern()),
                    DisconnectTask(controller, device)
                )
            }

            // error is one of the CameraDevice.StateCallback codes: 1 camera in use, 2 too many
            // cameras in use, 3 camera disabled, 4 fatal device error, 5 camera service error.
            // Every code sets run, only 1 also closes and clears the device, and only 4 stores
            // true in devicePreferences under a decoded key.
            override fun onError(device: CameraDevice, error: Int) {
                run = true
                if (error == 1) {
                    cameraDevice?.close()
                    cameraDevice = null
                } else if (error == 4) {
                    val key = arrayOfNulls<Any>(1)
                    CameraStateStrings.decodeLong("", 15542 - AudioTrack.getMaxVolume().compareTo(0f), key)
                    devicePreferences.setBoolean((key[0] as String).intern(), true)
                }
                val reason = arrayOfNulls<Any>(1)
                // Picks a description text per error code, with a separate text for any other
                // value.
                when (error) {
                    1 -> CameraStateStrings.decodeStream(
                        (28031 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar(), "", "", "",
                        Process.getElapsedCpuTime().compareTo(0L) + 1063610597, reason
                    )
                    2 -> CameraStateStrings.decodeLong("", TextUtils.getTrimmedLength("") + 1459, reason)
                    3 -> CameraStateStrings.decodeStream(
                        (Gravity.getAbsoluteGravity(0, 0) + 16233).toChar(), "", "", "",
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 669896843, reason
                    )
                    4 -> CameraStateStrings.decodeStream(
                        (Color.blue(0) + 17644).toChar(), "", "", "",
                        TextUtils.getOffsetAfter("", 0), reason
                    )
                    5 -> CameraStateStrings.decodeLong("", 24419 - KeyEvent.normalizeMetaState(0), reason)
                    else -> CameraStateStrings.decodeLong("", 7788 - TextUtils.lastIndexOf("", '0'), reason)
                }
                val description = (reason[0] as String).intern()
                val prefix = arrayOfNulls<Any>(1)
                CameraStateStrings.decodeLong("", 4099 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), prefix)
                val prefixText = (prefix[0] as String).intern()
                // Camera id of the current camera
                val idArgs = arrayOf<Any?>(cameraInfo())
                val idNoise1 = ReleaseDeviceStep.sample()
                val idNoise2 = ReleaseDeviceStep.sample()
                val cameraId = CameraInfo.dispatch(
                    ReleaseDeviceStep.sample(), 14608192, idNoise1, -14608192,
                    ReleaseDeviceStep.sample(), idNoise2, idArgs
                ) as String?
                val separator = arrayOfNulls<Any>(1)
                CameraStateStrings.decodeStream(
                    ((Process.getThreadPriority(0) + 20) shr 6).toChar(), "", "", "",
                    -1748714678 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L), separator
                )
                val separatorText = (separator[0] as String).intern()
                val suffix = arrayOfNulls<Any>(1)
                CameraStateStrings.decodeLong(
                    "",
                    ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 13218,
                    suffix
                )
                // Message order is prefix, camera id, separator, numeric code, suffix,
                // description; for error 4 on camera "1" it reads prefixText + "1" + separatorText
                // + "4" + suffixText + description. The same message is logged and then wrapped in
                // OzException(5, ...).
                val message = prefixText + cameraId + separatorText + error + (suffix[0] as String).intern() + description
                val tag = arrayOfNulls<Any>(1)
                CameraStateStrings.decodeLong("", 15193 - TextUtils.indexOf("", ""), tag)
                val logArgs = arrayOf<Any?>(logger, (tag[0] as String).intern(), message)
                val logNoise1 = DispatchNoise.Values.next()
                val logNoise2 = DispatchNoise.Values.next()
                EventLogger.dispatch(
                    DispatchNoise.Values.next(), -1571076259, logNoise2, logArgs, logNoise1,
                    DispatchNoise.Values.next(), 1571076261
                )
                this@Camera2Controller.onError(OzException(5, message))
            }

            // Closing only sets run; cameraDevice is not cleared here.
            override fun onClosed(device: CameraDevice) {
                run = true
            }
        }
        // The camera id given to openCamera is the String? result of CameraInfo.dispatch on
        // cameraInfo(); a null id makes openCamera throw IllegalArgumentException, which also ends
        // in handleCameraError.
        runCatching {
            val args = arrayOf<Any?>(cameraInfo())
            val noise1 = ReleaseDeviceStep.sample()
            val noise2 = ReleaseDeviceStep.sample()
            cameraManager.openCamera(
                CameraInfo.dispatch(
                    ReleaseDeviceStep.sample(), 14608192, noise1, -14608192,
                    ReleaseDeviceStep.sample(), noise2, args
                ) as String?,
                stateCallback,
                handler
            )
        }.exceptionOrNull()?.let { handleCameraError(it) }
    }

    /**
     * withRecorder adds the recorder surface only when output is a RecorderSurfaceOutput, so in
     * single-output mode the flag has no effect. Each call replaces the session's previous
     * repeating request, since a session keeps only one, which is how starting and stopping a
     * recording switch the target set.
     */
    internal fun startCaptureRequest(session: CameraCaptureSession, withRecorder: Boolean = false) {
        // While run is true no request is built; a message naming the camera is logged and
        // reported through onError, and the method returns without touching the session.
        if (run) {
            val prefix = arrayOfNulls<Any>(1)
            decodeXor("", -TextUtils.indexOf("", '0'), prefix)
            val prefixText = (prefix[0] as String).intern()
            val idArgs = arrayOf<Any?>(cameraInfo())
            val idNoise1 = ReleaseDeviceStep.sample()
            val idNoise2 = ReleaseDeviceStep.sample()
            val cameraId = CameraInfo.dispatch(
                ReleaseDeviceStep.sample(), 14608192, idNoise1, -14608192,
                ReleaseDeviceStep.sample(), idNoise2, idArgs
            ) as String?
            val suffix = arrayOfNulls<Any>(1)
            decodeXor("", 1 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), suffix)
            val message = prefixText + cameraId + (suffix[0] as String).intern()
            val tag = arrayOfNulls<Any>(1)
            decodeReversed(null, CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 127, null, "", tag)
            val logArgs = arrayOf<Any?>(logger, (tag[0] as String).intern(), message)
            val logNoise1 = DispatchNoise.Values.next()
            val logNoise2 = DispatchNoise.Values.next()
            EventLogger.dispatch(
                DispatchNoise.Values.next(), -1571076259, logNoise2, logArgs, logNoise1,
                DispatchNoise.Values.next(), 1571076261
            )
            onError(OzException(5, message))
            return
        }
        runCatching {
            // Every target added below is one of the surfaces outputSurfaces gave the session,
            // which Camera2 requires of any request on it.
            val builder = session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            builder.addTarget(previewSurface!!)
            builder.addTarget(frameReader().surface)
            if (withRecorder) {
                val currentOutput = output
                if (currentOutput is RecorderSurfaceOutput) {
                    builder.addTarget(currentOutput.recorderSurface().value)
                }
            }
            // Target FPS range of the current camera, if any
            val rangeArgs = arrayOf<Any?>(cameraInfo())
            val rangeNoise1 = ReleaseDeviceStep.sample()
            val rangeNoise2 = ReleaseDeviceStep.sample()
            @Suppress("UNCHECKED_CAST")
            val range = CameraInfo.dispatch(
                ReleaseDeviceStep.sample(), -1262675722, rangeNoise1, 1262675723,
                ReleaseDeviceStep.sample(), rangeNoise2, rangeArgs
            ) as Range<Int>?
            if (range != null) {
                // The AE target range is set only when CameraInfo supplies one; otherwise the
                // template's default stays.
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
            }
            // A null capture callback means no per-frame results are delivered; any exception from
            // building or submitting the request is caught and passed to handleCameraError.
            session.setRepeatingRequest(builder.build(), null, handler)
        }.exceptionOrNull()?.let { handleCameraError(it) }
    }

    /**
     * Every branch yields code 5; the branches differ only in the decoded prefix and separator
     * around the camera id, and the message ends with error.message, which Kotlin string
     * concatenation renders as "null" when absent. For a CameraAccessException with message "x" on
     * camera "0" the text is prefixText + "0" + separatorText + "x".
     */
    private fun handleCameraError(error: Throwable) {
        val code = 5
        val message: String
        if (error is CameraAccessException) {
            val prefix = arrayOfNulls<Any>(1)
            decodeReversed(null, (Process.myTid() shr 22) + 127, null, "", prefix)
            val prefixText = (prefix[0] as String).intern()
            val idArgs = arrayOf<Any?>(cameraInfo())
            val idNoise1 = ReleaseDeviceStep.sample()
            val idNoise2 = ReleaseDeviceStep.sample()
            val cameraId = CameraInfo.dispatch(
                ReleaseDeviceStep.sample(), 14608192, idNoise1, -14608192,
                ReleaseDeviceStep.sample(), idNoise2, idArgs
            ) as String?
            val separator = arrayOfNulls<Any>(1)
            decodeXor("", View.MeasureSpec.getSize(0) + 1, separator)
            message = prefixText + cameraId + (separator[0] as String).intern() + error.message
        } else if (error is SecurityException) {
            val prefix = arrayOfNulls<Any>(1)
            decodeXor("", -ImageFormat.getBitsPerPixel(0), prefix)
            val prefixText = (prefix[0] as String).intern()
            val idArgs = arrayOf<Any?>(cameraInfo())
            val idNoise1 = ReleaseDeviceStep.sample()
            val idNoise2 = ReleaseDeviceStep.sample()
            val cameraId = CameraInfo.dispatch(
                ReleaseDeviceStep.sample(), 14608192, idNoise1, -14608192,
                ReleaseDeviceStep.sample(), idNoise2, idArgs
            ) as String?
            val separator = arrayOfNulls<Any>(1)
            decodeXor("", -TextUtils.lastIndexOf("", '0', 0, 0), separator)
            message = prefixText + cameraId + (separator[0] as String).intern() + error.message
        } else {
            val prefix = arrayOfNulls<Any>(1)
            decodeXor("", 1 - TextUtils.getOffsetBefore("", 0), prefix)
            val prefixText = (prefix[0] as String).intern()
            val idArgs = arrayOf<Any?>(cameraInfo())
            val idNoise1 = ReleaseDeviceStep.sample()
            val idNoise2 = ReleaseDeviceStep.sample()
            val cameraId = CameraInfo.dispatch(
                ReleaseDeviceStep.sample(), 14608192, idNoise1, -14608192,
                ReleaseDeviceStep.sample(), idNoise2, idArgs
            ) as String?
            val separator = arrayOfNulls<Any>(1)
            decodeXor("", -ExpandableListView.getPackedPositionChild(0L), separator)
            message = prefixText + cameraId + (separator[0] as String).intern() + error.message
        }
        onError(OzException(code, message))
    }

    /**
     * Logs an event, then returns the session outputs in the order preview, frame reader, and, for
     * a RecorderSurfaceOutput only, recorder; reading frameReader() here builds the FrameReader if
     * it does not exist yet.
     */
    private fun outputSurfaces(texture: SurfaceTexture): List<Surface> {
        val tag = arrayOfNulls<Any>(1)
        decodeReversed(null, PointF.length(0f, 0f).compareTo(0f) + 127, null, "", tag)
        val tagText = (tag[0] as String).intern()
        val event = arrayOfNulls<Any>(1)
        decodeReversed(null, 127 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), null, "", event)
        val logArgs = arrayOf<Any?>(logger, tagText, (event[0] as String).intern())
        val logNoise1 = DispatchNoise.Values.next()
        val logNoise2 = DispatchNoise.Values.next()
        EventLogger.dispatch(
            DispatchNoise.Values.next(), -1571076259, logNoise2, logArgs, logNoise1,
            DispatchNoise.Values.next(), 1571076261
        )
        val surfaces = ArrayList<Surface>()
        val size = cameraInfo().previewSize()
        if (size != null) {
            // With a preview size, the camera stream to the preview is sized to it, for example
            // 1280x720; without one the texture keeps its current buffer size.
            texture.setDefaultBufferSize(size.width, size.height)
        }
        // A new Surface is made each call and replaces previewSurface, which startCaptureRequest
        // then targets.
        previewSurface = Surface(texture)
        surfaces.add(previewSurface!!)
        surfaces.add(frameReader().surface)
        val currentOutput = output
        if (currentOutput is RecorderSurfaceOutput) {
            surfaces.add(currentOutput.recorderSurface().value)
        }
        return surfaces
    }

    /**
     * The thread's name is decoded at runtime. The Handler is created only after start, because a
     * HandlerThread has a looper only once it runs.
     */
    private fun startBackgroundThread() {
        val name = arrayOfNulls<Any>(1)
        decodeXor("", -TextUtils.lastIndexOf("", '0'), name)
        val thread = HandlerThread((name[0] as String).intern())
        handlerThread = thread
        thread.start()
        handler = Handler(handlerThread!!.looper)
    }

    /**
     * quitSafely lets messages already due run and then ends the loop, and join waits for the
     * thread to finish, so nothing runs on it after this returns; both calls are skipped when no
     * thread exists.
     */
    private fun stopBackgroundThread() {
        handlerThread?.quitSafely()
        handlerThread?.join()
        handlerThread = null
        handler = null
    }

    /**
     * Lets the controller be passed wherever an ErrorHandler is expected, handing every error
     * straight to the injected handler.
     */
    override fun onError(e: Throwable) {
        errorHandler.onError(e)
    }

    /**
     * Read at construction for the CameraInfo and the output choice, and again in startRecording
     * and stopRecording; either the config switch or the flag from devicePreferences forces
     * single-output mode.
     */
    private fun useSingleOutput(): Boolean =
        config.disableCameraMultipleOutputs || devicePreferences.hasFlag()

    /**
     * Shared state for the decoders: the init block fills it, and the decoders below read it on
     * every call.
     */
    companion object {
        private var decoderBytes: ByteArray? = null
        private var decoderSeed = 0
        private var tableKey = 0
        private var xorKey = 0L
        private var decodeFromBytes = false
        private var decodeFromChars = false
        private var reverseTable: CharArray? = null
        internal val TAG: String

        // The fields must be assigned before TAG is decoded, because decodeReversed reads
        // reverseTable, tableKey and both mode flags.
        init {
            decoderBytes = byteArrayOf()
            decoderSeed = 22
            xorKey = -3097990303037673973L
            reverseTable = charArrayOf()
            tableKey = 1898751141
            decodeFromChars = true
            decodeFromBytes = true
            val tag = arrayOfNulls<Any>(1)
            decodeReversed(null, 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), null, "", tag)
            TAG = (tag[0] as String).intern()
        }

        // @JvmStatic accessors give static access to a given controller's handler, tag, run flag
        // and device.
        @JvmStatic
        fun getHandler(controller: Camera2Controller): Handler? = controller.handler

        @JvmStatic
        fun getLogTag(controller: Camera2Controller): String = TAG

        // Writing run through here has the same effect as inside the class: true makes
        // startCaptureRequest refuse, false lets it build requests again.
        @JvmStatic
        fun setReleased(controller: Camera2Controller, released: Boolean) {
            controller.run = released
        }

        @JvmStatic
        fun setCamera(controller: Camera2Controller, device: CameraDevice?) {
            controller.cameraDevice = device
        }

        /** Decodes an obfuscated string with a rolling xor and stores it in out[0]. */
        private fun decodeXor(text: String?, seed: Int, out: Array<Any?>) {
            // The array from XorDecoderState.expand has four leading chars that are only read as
            // keys; each later char is xored with key char position % 4, then passed with its
            // offset and xorKey to a loaded method whose result replaces it, and the four key
            // chars are dropped from the output.
            val chars = text?.toCharArray()
            val state = XorDecoderState()
            val data = XorDecoderState.expand(xorKey xor 0xece45d975dedad32uL.toLong(), chars, seed)
            state.position = 4
            // The loop body never increments position itself; it relies on the second loaded
            // method, called with the state, to advance it.
            while (state.position < data.size) {
                state.offset = state.position - 4
                val index = state.position
                val value = (data[state.position].code xor data[state.position % 4].code).toLong()
                val offset = state.offset.toLong()
                val key = xorKey
                try {
                    // A method is looked up by id and loaded with the listed parameter types only
                    // when the lookup returns null.
                    var method = MethodCache.get(408957760)
                    if (method == null) {
                        val b = 0
                        val b1 = b
                        method = MethodCache.load(
                            View.resolveSize(0, 0) + 3402,
                            Color.rgb(0, 0, 0) + 16777257,
                            (TextUtils.getOffsetBefore("", 0) + 47621).toChar(),
                            -224303238, false, decoderName(b, b1, (b1 or 0x13).toByte()),
                            arrayOf(Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        )
                    }
                    data[index] = (method as Method).invoke(null, value, offset, key) as Char
                    var step = MethodCache.get(359448991)
                    if (step == null) {
                        val b = 0
                        val b1 = b
                        step = MethodCache.load(
                            AudioTrack.getMaxVolume().compareTo(0f) + 4203,
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 37,
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                            -5401179, false, decoderName(b, b1, (b1 or 0x10).toByte()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException, so rethrowing the
                    // cause surfaces the loaded method's own exception; a throwable without a
                    // cause is rethrown as is.
                    throw e.cause ?: e
                }
            }
            // out[0] is written only after every char is decoded, so a failure leaves it
            // untouched.
            out[0] = String(data, 4, data.size - 4)
        }

        /** Decodes an obfuscated string through a substitution table read backwards and stores it in out[0]. */
        private fun decodeReversed(codes: IntArray?, offset: Int, chars: String?, bytes: String?, out: Array<Any?>) {
            // Only the input matching the first set mode flag is read: bytes when decodeFromBytes,
            // chars when decodeFromChars, codes otherwise; the non-null assertion on that input
            // throws if it is missing.
            val byteData = bytes?.toByteArray(charset(""))
            val charData = chars?.toCharArray()
            val state = TableDecoderState()
            var table = reverseTable
            try {
                // When reverseTable is set, each table char is first mapped through a loaded
                // one-argument method; the mapped copy serves this call only, and the stored table
                // stays unchanged.
                if (table != null) {
                    val length = table.size
                    val decoded = CharArray(length)
                    for (index in 0 until length) {
                        val c = table[index]
                        var method = MethodCache.get(-1689325443)
                        if (method == null) {
                            val b = 0
                            val b1 = b
                            method = MethodCache.load(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 4373,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 45,
                                (29075 - KeyEvent.normalizeMetaState(0)).toChar(),
                                1905239111, false, decoderName(b, b1, b1.toByte()),
                                arrayOf(Int::class.javaPrimitiveType)
                            )
                        }
                        decoded[index] = (method as Method).invoke(null, c.code) as Char
                    }
                    table = decoded
                }
                var keyMethod = MethodCache.get(-1695856741)
                if (keyMethod == null) {
                    val b = 0
                    val b1 = b
                    keyMethod = MethodCache.load(
                        2074 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        88 - Drawable.resolveOpacity(0, 0),
                        ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 64399).toChar(),
                        1881805729, false, decoderName(b, b1, (b1 + 2).toByte()),
                        arrayOf(Int::class.javaPrimitiveType)
                    )
                }
                // The subtraction key comes from tableKey through another loaded method and is the
                // same for every char of the call.
                val key = (keyMethod as Method).invoke(null, tableKey) as Int
                if (decodeFromBytes) {
                    state.length = byteData!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    // In the byte and char loops index is advanced only by the loaded step method;
                    // the codes loop increments it directly.
                    while (state.index < state.length) {
                        // Input is read back to front, result[i] using input[length - 1 - i], so
                        // for bytes [b0, b1, b2] result[0] comes from b2. The table index is the
                        // input plus offset here but the input minus offset in the other two
                        // modes, and each looked-up table char is lowered by key.
                        result[state.index] = (table!![byteData[state.length - 1 - state.index] + offset].code - key).toChar()
                        var step = MethodCache.get(13928228)
                        if (step == null) {
                            val b = 0
                            val b1 = b
                            step = MethodCache.load(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3188,
                                View.MeasureSpec.getMode(0) + 44,
                                (9568 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                -367668450, false, decoderName(b, b1, (b1 + 1).toByte()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (step as Method).invoke(null, state, state)
                    }
                    out[0] = String(result)
                    return
                }
                if (decodeFromChars) {
                    state.length = charData!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (state.index < state.length) {
                        result[state.index] = (table!![charData[state.length - 1 - state.index].code - offset].code - key).toChar()
                        var step = MethodCache.get(13928228)
                        if (step == null) {
                            val b = 0
                            val b1 = b
                            step = MethodCache.load(
                                TypedValue.complexToFloat(0).compareTo(0f) + 3188,
                                44 - ((Process.getThreadPriority(0) + 20) shr 6),
                                (AndroidCharacter.getMirror('0').code + 9520).toChar(),
                                -367668450, false, decoderName(b, b1, (b1 + 1).toByte()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (step as Method).invoke(null, state, state)
                    }
                    out[0] = String(result)
                    return
                }
                state.length = codes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    result[state.index] = (table!![codes[state.length - 1 - state.index] - offset].code - key).toChar()
                    state.index++
                }
                out[0] = String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /** Builds the name of a reflectively loaded decoder method. */
        private fun decoderName(first: Int, second: Int, third: Byte): String {
            // Builds 1 - 4 * first bytes: the first is 116 - third, and each later one adds the
            // next byte of decoderBytes to the previous value; bytes map to chars one to one
            // through ISO-8859-1.
            val source = decoderBytes
            var index = 3 - second * 3
            val count = first * 4
            var value = 116 - third
            val result = ByteArray(1 - count)
            val last = 0 - count
            var position = -1
            if (source == null) {
                value += last
            }
            while (true) {
                position++
                index++
                result[position] = value.toByte()
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                value += source!![index]
            }
        }
    }
}

/**
 * Decodes text taken as a slice of a shared char table, with optional per-char mixing, rotation,
 * reversal and shift set by the codes passed in.
 */
private object RecordingStrings {
    private var decoderBytes: ByteArray? = null
    private var decoderSeed = 0
    private var table: CharArray? = null

    init {
        decoderBytes = byteArrayOf()
        decoderSeed = 176
        table = charArrayOf()
    }

    /** Decodes an obfuscated string from a slice of the table and stores it in out[0]. */
    fun decode(reverse: Boolean, text: String?, codes: IntArray, out: Array<Any?>) {
        // codes holds start, length, shift and rotation in that order, so it needs at least four
        // entries. The table, mapped char by char through a loaded method when set, is sliced from
        // start for length chars and then transformed in a fixed order: mix, rotate, reverse,
        // shift.
        val bytes = text?.toByteArray(charset(""))
        val state = ShuffleDecoderState()
        val start = codes[0]
        val length = codes[1]
        val shift = codes[2]
        val rotation = codes[3]
        var source = table
        try {
            if (source != null) {
                val decoded = CharArray(source.size)
                for (index in 0 until source.size) {
                    val c = source[index]
                    var method = MethodCache.get(-1472096497)
                    if (method == null) {
                        val b = 0
                        val b1 = b
                        method = MethodCache.load(
                            Color.alpha(0) + 4876,
                            36 - (Process.myTid() shr 22),
                            Drawable.resolveOpacity(0, 0).toChar(),
                            1115734837, false, decoderName(b, b1, b1),
                            arrayOf(Int::class.javaPrimitiveType)
                        )
                    }
                    decoded[index] = (method as Method).invoke(null, c.code) as Char
                }
                source = decoded
            }
            var chars = CharArray(length)
            System.arraycopy(source!!, start, chars, 0, length)
            // bytes picks, per position, one of two loaded combiners, a 1 choosing the first and
            // any other value the second, so it must hold at least length entries. Both take the
            // current char and the previous output char, so each result depends on the one before
            // it, starting from char 0.
            if (bytes != null) {
                val mixed = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    val index = state.index
                    val c = chars[state.index]
                    if (bytes[state.index].toInt() == 1) {
                        var method = MethodCache.get(-1252299814)
                        if (method == null) {
                            method = MethodCache.load(
                                40 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                Color.blue(0) + 40,
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                1603944416, false, "",
                                arrayOf(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            )
                        }
                        mixed[index] = (method as Method).invoke(null, c.code, previous.code) as Char
                    } else {
                        var method = MethodCache.get(-785313474)
                        if (method == null) {
                            method = MethodCache.load(
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3908,
                                AudioTrack.getMaxVolume().compareTo(0f) + 51,
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                1005602052, false, "",
                                arrayOf(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            )
                        }
                        mixed[index] = (method as Method).invoke(null, c.code, previous.code) as Char
                    }
                    previous = mixed[state.index]
                    var step = MethodCache.get(494981385)
                    if (step == null) {
                        val b = 0
                        val b1 = b
                        step = MethodCache.load(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2893,
                            Color.green(0) + 72,
                            ((Process.myPid() shr 22) + 54703).toChar(),
                            -146701005, false, decoderName(b, b1, b1 + 1),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (step as Method).invoke(null, state, state)
                }
                chars = mixed
            }
            // Rotates left by rotation: for "ABCDE" and rotation 2, split is 3, copy[2..5) moves
            // to the front and copy[0..2) to the end, giving "CDEAB".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal follows rotation, so "CDEAB" becomes "BAEDC".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }
            // Every char is lowered by shift, read again as codes[2]; a shift of 3 turns 'D' into
            // 'A', and zero or negative shifts are skipped.
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = (chars[state.index].code - codes[2]).toChar()
                    state.index++
                }
            }
            out[0] = String(chars)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Builds second * 4 + 1 bytes: the first is third * 2 + 104, and each later one subtracts the
     * next byte of decoderBytes from the previous value.
     */
    private fun decoderName(first: Int, second: Int, third: Int): String {
        var index = 3 - first * 4
        val source = decoderBytes
        var value = third * 2 + 104
        val last = second * 4
        val result = ByteArray(last + 1)
        var position = 0
        if (source == null) {
            value = index + -value
        }
        while (true) {
            index++
            result[position] = value.toByte()
            if (position == last) {
                return String(result, Charsets.ISO_8859_1)
            }
            position++
            value += -source!![index]
        }
    }
}

/**
 * Decodes text packed two chars per int through a 16-round Feistel network keyed by the mapped
 * keys array.
 */
private object StopRecordingStrings {
    private var decoderBytes: ByteArray? = null
    private var decoderSeed = 0
    private var keys: IntArray? = null

    init {
        decoderBytes = byteArrayOf()
        decoderSeed = 7
        keys = intArrayOf()
    }

    /** Decodes an obfuscated string with a 16-round block cipher and stores it in out[0]. */
    fun decode(codes: IntArray, length: Int, out: Array<Any?>) {
        // result holds two chars per code int, and each pair of ints forms one 64-bit block of
        // four chars, so codes must come in pairs; length then cuts off any chars past it.
        val state = BlockDecoderState()
        val block = CharArray(4)
        val result = CharArray(codes.size * 2)
        try {
            var source = keys
            // keys is mapped through the same loaded method twice: the first copy gives only
            // keyCount, the second supplies the values copied into roundKeys. The rounds read
            // roundKeys[0] to roundKeys[17], so at least 18 keys are needed.
            if (source != null) {
                val decoded = IntArray(source.size)
                var index = 0
                while (index < source.size) {
                    val value = source[index]
                    var method = MethodCache.get(135063419)
                    if (method == null) {
                        val b = 0
                        val b1 = b
                        method = MethodCache.load(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1799,
                            86 - SystemClock.uptimeMillis().compareTo(0L),
                            View.MeasureSpec.getMode(0).toChar(),
                            -489835711, false, decoderName(b, b1, b1),
                            arrayOf(Int::class.javaPrimitiveType)
                        )
                    }
                    decoded[index] = (method as Method).invoke(null, value) as Int
                    index++
                }
                source = decoded
            }
            val keyCount = source!!.size
            val roundKeys = IntArray(keyCount)
            var copy = keys
            if (copy != null) {
                val decoded = IntArray(copy.size)
                for (index in 0 until copy.size) {
                    val value = copy[index]
                    var method = MethodCache.get(135063419)
                    if (method == null) {
                        val b = 0
                        val b1 = b
                        method = MethodCache.load(
                            1798 - MotionEvent.axisFromString(""),
                            Color.green(0) + 85,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                            -489835711, false, decoderName(b, b1, b1),
                            arrayOf(Int::class.javaPrimitiveType)
                        )
                    }
                    decoded[index] = (method as Method).invoke(null, value) as Int
                }
                copy = decoded
            }
            System.arraycopy(copy!!, 0, roundKeys, 0, keyCount)
            state.block = 0
            while (state.block < codes.size) {
                // Each int splits into a high and a low 16-bit char, and the four chars are
                // rejoined into the 32-bit halves left and right.
                block[0] = (codes[state.block] shr 16).toChar()
                block[1] = codes[state.block].toChar()
                block[2] = (codes[state.block + 1] shr 16).toChar()
                block[3] = codes[state.block + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // reverseKeys runs on roundKeys before the rounds and again after them, once each
                // per block.
                BlockDecoderState.reverseKeys(roundKeys)
                var round = 0
                // Each round xors left with its round key, feeds the mixed value and the state to
                // a loaded method, and swaps halves: left takes the old right and right takes that
                // method's result.
                while (round < 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockDecoderState.mix(state.left)
                    var method = MethodCache.get(-1001374723)
                    if (method == null) {
                        val b = 0
                        val b1 = b + 1
                        method = MethodCache.load(
                            KeyEvent.getDeadChar(0, 0) + 2470,
                            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 42,
                            (Process.getGidForName("") + 1).toChar(),
                            781283271, false, decoderName(b, b1, b1 - 1),
                            arrayOf(Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        )
                    }
                    val next = (method as Method).invoke(null, state, mixed, state, state) as Int
                    state.left = state.right
                    state.right = next
                    round++
                }
                // After the last round the halves are swapped back and xored with keys 16 and 17,
                // then split again into four chars.
                val left = state.left
                state.left = state.right
                state.right = left
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockDecoderState.reverseKeys(roundKeys)
                // block is advanced only by the loaded step below; the write offset block * 2
                // places four chars per two ints when block moves in steps of two.
                result[state.block * 2] = block[0]
                result[state.block * 2 + 1] = block[1]
                result[state.block * 2 + 2] = block[2]
                result[state.block * 2 + 3] = block[3]
                var step = MethodCache.get(-2063145078)
                if (step == null) {
                    val b = 0
                    val b1 = b + 3
                    step = MethodCache.load(
                        1523 - (Process.myTid() shr 22),
                        42 - ViewConfiguration.getScrollFriction().compareTo(0f),
                        (View.resolveSize(0, 0) + 35846).toChar(),
                        1875358640, false, decoderName(b, b1, b1 - 3),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                }
                (step as Method).invoke(null, state, state)
            }
            out[0] = String(result, 0, length)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Builds third * 3 + 1 bytes, starting at second + 67 and subtracting each next byte of
     * decoderBytes.
     */
    private fun decoderName(first: Int, second: Int, third: Int): String {
        var index = first * 4 + 4
        val source = decoderBytes
        val last = third * 3
        var value = second + 67
        val result = ByteArray(last + 1)
        var position = 0
        if (source == null) {
            val start = index
            index++
            value = start + -last
        }
        while (true) {
            result[position] = value.toByte()
            if (position == last) {
                return String(result, Charsets.ISO_8859_1)
            }
            position++
            val next = source!![index]
            index++
            value += -next
        }
    }
}

/**
 * Holds two decoders, one driven by a per-char long transform and one by an evolving key and
 * table, both using keys set in init.
 */
private object CameraStateStrings {
    private var decoderBytes: ByteArray? = null
    private var decoderSeed = 0
    private var longKey = 0L
    private var streamKey = 0L
    private var streamSeed = 0
    private var streamChar = '\u0000'

    init {
        decoderBytes = byteArrayOf()
        decoderSeed = 220
        longKey = 6100324025271102874L
        streamKey = -3308918158072343438L
        streamSeed = -1643844169
        streamChar = '\u1472'
    }

    /** Decodes an obfuscated string char by char through a keyed long transform and stores it in out[0]. */
    fun decodeLong(text: String?, key: Int, out: Array<Any?>) {
        // text is required. The first pass turns each char, with state holding key, into a long
        // through a loaded method and xors it with a value derived from longKey; the second pass
        // keeps the low 16 bits of each long as the output char. In both passes only the loaded
        // step method advances index.
        val chars = text?.toCharArray()
        val state = LongDecoderState()
        state.key = key
        val length = chars!!.size
        val values = LongArray(length)
        state.index = 0
        try {
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[state.index]
                var method = MethodCache.get(112962522)
                if (method == null) {
                    method = MethodCache.load(
                        620 - Color.alpha(0),
                        84 - AndroidCharacter.getMirror('0').code,
                        (46770 - Color.alpha(0)).toChar(),
                        -327483424, false, "",
                        arrayOf(Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    )
                }
                val value = (method as Method).invoke(null, c.code, state, state) as Long
                values[index] = value xor (longKey xor 0x9d5ceff070c11a6cuL.toLong())
                var step = MethodCache.get(-1628893784)
                if (step == null) {
                    val b = 0
                    step = MethodCache.load(
                        4165 - AudioTrack.getMaxVolume().compareTo(0f),
                        TextUtils.indexOf("", '0', 0) + 41,
                        ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 36013).toChar(),
                        1948801426, false, decoderName(b, b or 0x38, b),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                }
                (step as Method).invoke(null, state, state)
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                result[state.index] = values[state.index].toInt().toChar()
                var step = MethodCache.get(-1628893784)
                if (step == null) {
                    val b = 0
                    step = MethodCache.load(
                        4165 - Process.getElapsedCpuTime().compareTo(0L),
                        (Process.myTid() shr 22) + 40,
                        (TextUtils.indexOf("", "") + 36013).toChar(),
                        1948801426, false, decoderName(b, b or 0x38, b),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                }
                (step as Method).invoke(null, state, state)
            }
            out[0] = String(result)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /** Decodes an obfuscated string with a keyed stream cipher and stores it in out[0]. */
    fun decodeStream(seed: Char, table: String?, key: String?, text: String?, shift: Int, out: Array<Any?>) {
        // keyState and tableState start as copies of key and table and change as chars are
        // produced; key needs at least four chars, since it is read at index % 4, and table at
        // least three, since its third char is adjusted.
        val chars = text?.toCharArray()
        val keyChars = key?.toCharArray()
        val tableChars = table?.toCharArray()
        val state = StreamDecoderState()
        val keyLength = keyChars!!.size
        val keyState = CharArray(keyLength)
        val tableLength = tableChars!!.size
        val tableState = CharArray(tableLength)
        System.arraycopy(keyChars, 0, keyState, 0, keyLength)
        System.arraycopy(tableChars, 0, tableState, 0, tableLength)
        // seed xors into the first key char and shift, cut to 16 bits by toChar, is added to the
        // third table char, so the same key and table give different output for different seed and
        // shift values.
        keyState[0] = (keyState[0].code xor seed.code).toChar()
        tableState[2] = (tableState[2].code + shift.toChar().code).toChar()
        val length = chars!!.size
        val result = CharArray(length)
        val mask = 0xd2145c7775421472uL.toLong()
        state.index = 0
        try {
            // For each char two indexes come from loaded methods reading state; the state is
            // updated from key char index % 4 times 32718 and the table char at first, then the
            // table char at second is recomputed from key char second times 32718, and key char
            // second is replaced by state.output.
            while (state.index < length) {
                var firstMethod = MethodCache.get(2041468518)
                if (firstMethod == null) {
                    val b = 0
                    firstMethod = MethodCache.load(
                        5369 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        40 - (Process.myPid() shr 22),
                        (TextUtils.getOffsetBefore("", 0) + 5590).toChar(),
                        -1821441444, false, decoderName(b, b or 0x34, b),
                        arrayOf<Class<*>?>(Any::class.java)
                    )
                }
                val first = (firstMethod as Method).invoke(null, state) as Int
                var secondMethod = MethodCache.get(292433533)
                if (secondMethod == null) {
                    val b = 0
                    val b1 = b
                    secondMethod = MethodCache.load(
                        KeyEvent.getModifierMetaStateMask().toByte() + 4607,
                        TypedValue.complexToFloat(0).compareTo(0f) + 46,
                        ((ViewConfiguration.getTapTimeout() shr 16) + 26522).toChar(),
                        -72385977, false, decoderName(b, b1, b1),
                        arrayOf<Class<*>?>(Any::class.java)
                    )
                }
                val second = (secondMethod as Method).invoke(null, state) as Int
                val product = keyState[state.index % 4].code * 32718
                val tableChar = tableState[first]
                var updateMethod = MethodCache.get(-913819564)
                if (updateMethod == null) {
                    updateMethod = MethodCache.load(
                        404 - TextUtils.indexOf("", '0'),
                        41 - TextUtils.lastIndexOf("", '0'),
                        (17914 - AndroidCharacter.getMirror('0').code).toChar(),
                        592014446, false, "",
                        arrayOf(Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    )
                }
                (updateMethod as Method).invoke(null, state, product, tableChar.code)
                val secondProduct = keyState[second].code * 32718
                val secondTableChar = tableState[first]
                var mixMethod = MethodCache.get(-140328202)
                if (mixMethod == null) {
                    val b = 0
                    val b1 = b + 1
                    mixMethod = MethodCache.load(
                        ViewConfiguration.getScrollFriction().compareTo(0f) + 2469,
                        TextUtils.getOffsetBefore("", 0) + 43,
                        (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 1).toChar(),
                        493065932, false, decoderName(b, b1, b1 - 1),
                        arrayOf(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    )
                }
                tableState[second] = (mixMethod as Method).invoke(null, secondProduct, secondTableChar.code) as Char
                keyState[second] = state.output
                val index = state.index
                val c = chars[state.index]
                // The output char is the new key char xor the input char xor a constant built from
                // streamKey, streamSeed and streamChar, each xored with mask; only the low 16 bits
                // survive the final toChar.
                result[index] = ((keyState[second].code xor c.code).toLong()
                    xor (streamKey xor mask)
                    xor (streamSeed.toLong() xor mask).toInt().toLong()
                    xor (streamChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                state.index++
            }
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // out[0] is written only after the whole loop succeeds, so a failure leaves it untouched.
        out[0] = String(result)
    }

    /**
     * Builds 1 - third * 3 bytes, starting at second + 65 and subtracting each next byte of
     * decoderBytes; the count is checked after position is incremented.
     */
    private fun decoderName(first: Int, second: Int, third: Int): String {
        var index = 4 - first * 4
        var value = second + 65
        val source = decoderBytes
        val last = 1 - third * 3
        val result = ByteArray(last)
        var position = 0
        if (source == null) {
            var next = index
            next++
            value = -index + last
            index = next
        }
        while (true) {
            result[position] = value.toByte()
            if (++position == last) {
                return String(result, Charsets.ISO_8859_1)
            }
            val b = source!![index]
            index++
            value = -b + value
        }
    }
}

/** Last step of [Camera2Controller.releaseCamera]: closes the frame reader if one was made. */
internal class ReleaseOutputStep(private val controller: Camera2Controller) : () -> Unit {
    /**
     * isInitialized keeps release from building a FrameReader, and its surface, only to release
     * it; the lazy stays initialized, so a later frameReader() call returns this released instance
     * rather than a new one.
     */
    override fun invoke() {
        if (controller.frameReaderLazy.isInitialized()) controller.frameReaderLazy.value.release()
    }
}

/**
 * Local names for classes used above; ReleaseDeviceStep also supplies the sample() values passed
 * to CameraInfo.dispatch.
 */
internal typealias ReleaseSessionStep = ContainerStopLambda
internal typealias ReleaseDeviceStep = SystemEntropy
internal typealias DisconnectTask = CameraSessionTask
typealias FrameReader = FrameReaderSession
internal typealias FrameCallbackForwarder = AnalysisResultLambda
typealias DevicePreferences = OzLocalizationCode
