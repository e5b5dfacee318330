package com.zenmebex.internal

import android.hardware.camera2.CameraCharacteristics

object CameraKeys {

    @JvmStatic
    fun missingKeys(c: CameraCharacteristics): Pair<Boolean, List<String>> {
        val requiredKeys = arrayOf(
            CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN,
            CameraCharacteristics.SENSOR_COLOR_TRANSFORM1,
            CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE,
            CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION,
            CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE,
            CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL,
            CameraCharacteristics.SENSOR_MAX_ANALOG_SENSITIVITY,
            CameraCharacteristics.SENSOR_ORIENTATION
        )

        val absentKeys = requiredKeys.filter { c.get(it) == null }.map { it.name }

        return Pair(absentKeys.isNotEmpty(), absentKeys)
    }
}
