/*
 * Averages the input only when it holds exactly ten values, otherwise returns 0.
 */
package com.zenmebex.internal

internal object averageTenFn : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float {
        return if (args.size == 10) args.average().toFloat() else 0.0f
    }
}
