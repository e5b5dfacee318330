/*
 * Opens a capture session on the given device when invoked. The output surfaces come from
 * CameraController.dispatch, which receives the controller and texture together with dispatch
 * keys, and the session callback runs on the controller's handler.
 */
package com.zenmebex.internal

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.view.Surface

internal class SessionCreator(
    private val device: CameraDevice,
    private val outer: Camera2Controller,
    private val texture: SurfaceTexture,
    private val callback: CameraCaptureSession.StateCallback
) : () -> Unit {
    override fun invoke() {
        createSession()
    }

    private fun createSession() {
        val outputs = arrayOf<Any?>(outer, texture)
        // Three keys are fetched here, before the fourth one that is evaluated inside the dispatch
        // argument list. The dispatch result is cast unchecked to List<Surface>, so it must hold
        // only surfaces.
        val firstKey = OzLivenessSDKExtra.dispatchKey()
        val secondKey = OzLivenessSDKExtra.dispatchKey()
        val thirdKey = OzLivenessSDKExtra.dispatchKey()
        @Suppress("UNCHECKED_CAST")
        device.createCaptureSession(
            CameraController.dispatch(
                OzLivenessSDKExtra.dispatchKey(),
                outputs,
                thirdKey,
                firstKey,
                secondKey,
                -956657477,
                956657478
            ) as List<Surface>,
            callback,
            Camera2Controller.getHandler(
                outer
            )
        )
    }
}
