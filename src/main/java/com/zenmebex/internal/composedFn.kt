/*
 * Runs setMedia's operation on the input, then feeds that single value through label's operation.
 */
package com.zenmebex.internal

private object composedFn : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float =
        FloatOperation.label.operation().invoke(
            floatArrayOf(FloatOperation.setMedia.operation().invoke(args))
        )
}
