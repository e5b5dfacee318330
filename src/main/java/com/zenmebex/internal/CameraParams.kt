package com.zenmebex.internal

import android.util.Range
import android.util.Size
import android.util.SizeF

/** The chosen camera and what the capture uses of it (built by [CameraParamsFactory.build]). */
data class CameraParams(
    val id: String,
    val orientation: AnalysisModels.Orientation,
    val captureSize: Size?,
    val sensorInfo: SensorInfo?,
    val previewSize: Size?,
    val displaySize: Size?,
    val encoderOrientation: Int,
    val sizes: List<Size>?,
    val fpsRange: Range<Int>?,
    val afModes: List<Int>?,
    val aeFpsRanges: List<Range<Int>>?,
    val aeCompensationRange: Range<Int>?,
    val aeCompensationStep: Float?,
    val exposureTimeRange: Range<Long>?,
    val awbModes: List<Int>?,
) {

    fun previewSize(): Size? = previewSize

    fun recordingSize(): Size = captureSize ?: CameraParamsFactory.getFallbackSize()

    companion object {
        @JvmStatic
        fun empty() = CameraParams(
            "", AnalysisModels.Orientation.DEFAULT, null, null, null, null, 0,
            null, null, null, null, null, null, null, null
        )

        /** Keyed dispatch to a member (the camera id, the FPS range); the member is hidden. */
        @JvmStatic
        fun dispatch(a: Int, key: Int, b: Int, c: Int, d: Int, e: Int, args: Array<Any?>): Any? =
            throw NoSuchMethodException("member $key")
    }
}

typealias CameraInfo = CameraParams
typealias CameraDescription = CameraParams

object AnalysisModels {
    /** How the capture is turned against the sensor, in degrees. */
    enum class Orientation(private val degrees: Int) {
        DEFAULT(90),
        ROTATED(0);

        fun degrees(): Int = degrees
    }
}

/** The sensor's physical size, focal lengths and the field of view of each. */
class SensorInfo(
    val physicalSize: SizeF?,
    val focalLengths: List<Float>,
    val fieldsOfView: List<CameraSpecs.Lens.Optics.FieldOfView>?,
)

object CameraSpecs {
    object Lens {
        object Optics {
            data class FieldOfView(val horizontal: Float, val vertical: Float)
        }
    }
}

object SizeUtils {
    @JvmStatic
    fun rotate(size: Size): Size = Size(size.height, size.width)
}

/** Keyed dispatch into [CameraParams] (key 14608192: the camera id). */
internal object LogFormatter {
    @JvmStatic
    fun unpackFolderRange(a: Int, key: Int, b: Int, c: Int, d: Int, e: Int, args: Array<Any?>): Any? =
        CameraParams.dispatch(a, key, b, c, d, e, args)
}
