package com.zenmebex.internal

/** Named float operations over a value array; [operation] gives the function body. */
internal enum class FloatOperation(private val body: (FloatArray) -> Float) {
    label(scaleFn),
    setMedia(averageTenFn),
    getSingleStep(WeightedMean);

    fun operation(): (FloatArray) -> Float = body
}
