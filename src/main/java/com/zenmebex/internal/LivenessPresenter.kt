package com.zenmebex.internal

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.zenmebex.liveness.sdk.core.ErrorHandler
import com.zenmebex.liveness.sdk.core.OzLivenessResultCode
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzAction
import com.zenmebex.liveness.sdk.core.model.OzMediaTag
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.screens.Input
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs a capture: opens the camera (CameraX or Camera2 as the config says), then for each action
 * shows its instruction and records one video of `selfieLength` ms, and ends the screen with the videos
 * (and, for a capture request, a container of the captured media ids).
 */
class LivenessPresenter(
    private val context: Context,
    private val screen: LivenessScreen,
    private val scope: CoroutineScope,
    private val onFinished: () -> Unit
) : LivenessContract.Presenter, CameraController.Callback, ErrorHandler {

    private var controller: CameraController? = null
    private var job: Job? = null
    private val sessionStarted = CompletableDeferred<Unit>()
    private val media = ArrayList<OzAbstractMedia>()
    private var paused = false

    override fun start(context: Context, input: Input) {
        val binding = screen.binding ?: return
        val config = OzLivenessSDK.config
        val camera = try {
            if (config.cameraXEnabled) {
                sessionStarted.complete(Unit)
                CameraXController(
                    context, this, this, OzLivenessSDK.logger, scope, config,
                    OzLivenessSDK.preferences, screen as LifecycleOwner
                )
            } else {
                Camera2Controller(context, this, this, OzLivenessSDK.logger, OzLivenessSDK.preferences, config)
            }
        } catch (e: Exception) {
            onError(e)
            return
        }
        controller = camera
        camera.attachPreview(binding.cameraViews, context)
        job = scope.launch { capture(context, input) }
    }

    private suspend fun capture(context: Context, input: Input) {
        sessionStarted.await()
        val camera = controller ?: return
        for (action in input.ozActions) {
            val session = ActionSession(action) { showHint(it) }
            val validate = ValidateActionTask(context, session, null)
            @Suppress("UNCHECKED_CAST")
            (validate as suspend CoroutineScope.() -> Any?).invoke(scope)
            val file = File(context.cacheDir, "${UUID.randomUUID()}.mp4")
            camera.startRecording(context, file.path, OzLivenessSDK.config.previewRotation ?: 0, null)
            delay(OzLivenessSDK.config.selfieLength.toLong())
            val recording = camera.stopRecording(false, null) ?: return
            media += OzAbstractMedia.OzVideo(tagOf(action), recording.path)
        }
        val container = if (input is Input.Request) {
            DataContainer.create(
                id = UUID.randomUUID().toString(),
                capturedMediaIds = input.mediaIds
            )
        } else {
            null
        }
        screen.finish(OzLivenessResultCode.SUCCESS, null, media.toTypedArray(), container)
    }

    private fun showHint(session: ActionSession) {
        screen.binding?.centerHint?.apply {
            text = session.instruction
            visibility = View.VISIBLE
        }
    }

    override fun onSessionStarted(info: CameraInfo) {
        sessionStarted.complete(Unit)
    }

    override fun onFrame(frame: CameraFrame) {}

    override fun accept(result: DetectionResult) {}

    override fun onError(e: Throwable) {
        job?.cancel()
        val code = (e as? OzException)?.code?.takeIf { it != 0 } ?: OzLivenessResultCode.ERROR
        scope.launch { screen.finish(code, e.message, null, null) }
    }

    override fun resume() {
        if (!paused) return
        paused = false
        val camera = controller ?: return
        if (camera is CameraXController) {
            camera.resume()
        } else {
            screen.binding?.let { camera.attachPreview(it.cameraViews, context) }
        }
    }

    override fun pause() {
        paused = true
        controller?.stopCamera()
    }

    override fun stop(time: Long) {
        job?.cancel()
    }

    override fun destroy() {
        job?.cancel()
        controller?.releaseCamera()
        controller = null
        onFinished()
    }

    private fun tagOf(action: OzAction): OzMediaTag = when (action) {
        OzAction.HeadLeft -> OzMediaTag.VideoSelfieLeft
        OzAction.HeadRight -> OzMediaTag.VideoSelfieRight
        OzAction.HeadUp -> OzMediaTag.VideoSelfieHigh
        OzAction.HeadDown -> OzMediaTag.VideoSelfieDown
        OzAction.Smile -> OzMediaTag.VideoSelfieSmile
        OzAction.EyeBlink -> OzMediaTag.VideoSelfieEyes
        OzAction.Scan -> OzMediaTag.VideoSelfieScan
        OzAction.OneShot -> OzMediaTag.VideoSelfieOneShot
        else -> OzMediaTag.Blank
    }
}
