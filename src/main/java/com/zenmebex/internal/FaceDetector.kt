package com.zenmebex.internal

import android.graphics.Bitmap
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import java.nio.FloatBuffer
import java.util.concurrent.TimeUnit

sealed class Detection {

    // Face landmarks as (x, y) points in the 240x320 detector input; null with fewer than 3 points.
    class Landmarks(private val points: List<FloatArray>) : Detection() {
        fun points(): List<FloatArray>? = points.takeIf { it.size >= 3 }
    }
}

// Finds face landmarks in a 3:4 image, scaled to the 240x320 input of the detector model.
class FaceDetector : InterpreterModel<Bitmap, Map<Int, Detection>>(OzLivenessSDK.logger) {

    fun detect(bitmap: Bitmap): Map<Int, Detection> = score(bitmap)

    override fun score(liveArg: Bitmap): Map<Int, Detection> {
        val runner = loadInterpreter().get(5L, TimeUnit.SECONDS) ?: return emptyMap()
        val input = BitmapResizer.centerCrop(liveArg, 320, 240)
        val output = FloatBuffer.allocate(runner.getOutputTensor(0).numElements())
        runner.run(BitmapTensorConverter.toFloatPixels(input), output)
        val values = output.array()
        val points = (0 until values.size / 2).map { floatArrayOf(values[it * 2], values[it * 2 + 1]) }
        return mapOf(0 to Detection.Landmarks(points))
    }

    // The model's name is hidden data that is not in the project.
    override val modelName: String
        get() = throw UnsupportedOperationException("hidden step is not part of the project")
}
