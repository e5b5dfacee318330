/*
 * Runs getSingleStep's operation on the input, wraps that single result in an array, and passes it
 * through label's operation.
 */
package com.zenmebex.internal

private object SingleThroughLabel : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float =
        FloatOperation.label.operation().invoke(
            floatArrayOf(FloatOperation.getSingleStep.operation().invoke(args))
        )
}
