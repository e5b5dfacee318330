/*
 * Starts a camera pipeline when invoked. It waits for the provider future off the main thread,
 * then on the main thread builds a preview shown in the given view and a YUV analysis stage that
 * feeds the owner's frame analyzer. It binds both to the owner's lifecycle and reports the start
 * through the owner's callback. The companion's counter and cached uptime are shared by all
 * instances.
 */
package com.zenmebex.internal

import android.os.SystemClock

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView

import com.google.common.util.concurrent.ListenableFuture

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Being a no-argument function type, an instance can be handed over as a plain callback.
 */
class AnalysisStarter internal constructor(
    private val owner: CameraSession,
    private val previewView: PreviewView,
    private val future: ListenableFuture<ProcessCameraProvider>
) : () -> Unit {
    companion object {
        /**
         * Incremented on every elapsedTime call, no matter which instance triggers it.
         */
        @JvmField
        var callCount: Int = 0

        @JvmField
        var cachedTime: Int = 0

        // Re-reads the uptime only once every 7581639 calls and returns the cached value otherwise
        @JvmStatic
        fun elapsedTime(): Int {
            val count = callCount
            // Starting from 0, calls at counts 0 and 7581639 get remainder 0 and read the clock,
            // while count 5 returns cachedTime.
            val remainder = count % 7581639
            callCount = count + 1
            if (remainder != 0) {
                return cachedTime
            }
            // The millisecond uptime is narrowed to Int, keeping only its low 32 bits.
            cachedTime = SystemClock.elapsedRealtime().toInt()
            return cachedTime
        }
    }

    override fun invoke() {
        startAnalysis()
    }

    private fun startAnalysis() {
        CameraSession.getScope(owner).launch(Dispatchers.Main) {
            // Waiting for the camera provider blocks, so it is done off the main thread
            val provider2 = withContext(Dispatchers.IO) {
                future.get()
            } as ProcessCameraProvider
            val preview2 = Preview.Builder().build().apply {
                setSurfaceProvider(previewView.surfaceProvider)
            }
            val imageAnalysis = ImageAnalysis.Builder().run {
                setTargetResolution(toTargetSize(owner.cameraConfig.getResolution()))
                setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                // While the analyzer is busy, older frames are dropped so it always receives the
                // newest one.
                setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                build()
            }.apply {
                setAnalyzer(CameraSession.getAnalysisExecutor(owner), owner.FrameAnalyzer())
            }
            // Clears earlier bindings so a repeated start does not leave old use cases bound
            // beside the new ones.
            provider2.unbindAll()
            // A true setting picks the back camera and false picks the front one.
            provider2.bindToLifecycle(
                CameraSession.getLifecycleOwner(owner),
                if (CameraSession.getSettings(owner).getUseMainCamera()) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA,
                preview2,
                imageAnalysis
            )
            // Reached only after binding returns without throwing.
            with(owner) { callback.onCameraStarted(cameraConfig) }
        }
    }
}
