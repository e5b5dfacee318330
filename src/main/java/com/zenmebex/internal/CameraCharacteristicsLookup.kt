/*
 * Turns CameraManager into a function from a camera id to that id paired with its
 * CameraCharacteristics, so it can be passed wherever a (String) -> Pair function is expected.
 */
package com.zenmebex.internal

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

internal class CameraCharacteristicsLookup(private val cameraManager: CameraManager) : Function1<String, Pair<String, CameraCharacteristics>> {
    override fun invoke(p1: String): Pair<String, CameraCharacteristics> {
        return getCharacteristics(p1)
    }

    private fun getCharacteristics(cameraId: String): Pair<String, CameraCharacteristics> =
            cameraId to cameraManager.getCameraCharacteristics(cameraId)
}
