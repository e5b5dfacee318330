package com.zenmebex.internal

import android.graphics.Bitmap
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import java.nio.FloatBuffer
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import org.tensorflow.lite.Interpreter

// A TFLite model: its interpreter is loaded once, in the background, through the native bridge.
abstract class InterpreterModel<I, O>(protected val logger: EventLogger) {

    abstract val modelName: String

    abstract fun score(liveArg: I): O

    // Null when the model cannot be loaded.
    private val interpreter: Future<Interpreter?> by lazy {
        loader.submit(Callable { runCatching { NativeCore.decryptAsset(modelName) }.getOrNull() })
    }

    fun loadInterpreter(): Future<Interpreter?> = interpreter

    companion object {
        private val loader: ExecutorService = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun quality(): InterpreterModel<Bitmap, Float> = BitmapScoreModel(OzLivenessSDK.logger)

        @JvmStatic
        fun pair(): InterpreterModel<Pair<Bitmap, Bitmap>, Float> = FacePairModel(OzLivenessSDK.logger)
    }
}

typealias ModelRunner<I, O> = InterpreterModel<I, O>

// Similarity of two aligned 112x112 faces; 0.0 when no interpreter is available.
internal class FacePairModel(logger: EventLogger) : InterpreterModel<Pair<Bitmap, Bitmap>, Float>(logger) {

    override fun score(liveArg: Pair<Bitmap, Bitmap>): Float {
        val runner = loadInterpreter().get(5L, TimeUnit.SECONDS) ?: return 0.0f
        val output = FloatBuffer.allocate(1)
        runner.runForMultipleInputsOutputs(
            arrayOf<Any>(
                BitmapTensorConverter.toFloatPixels(liveArg.first),
                BitmapTensorConverter.toFloatPixels(liveArg.second),
            ),
            mapOf<Int, Any>(0 to output),
        )
        return output.get(0)
    }

    // The model's name is hidden data that is not in the project.
    override val modelName: String
        get() = throw UnsupportedOperationException("hidden step is not part of the project")
}
