/*
 * Weights each value by its 1-based position and divides by the weight total, so [2, 4] gives
 * 10/3.
 */
package com.zenmebex.internal

private object WeightedMeanAlt : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float {
        return args.mapIndexed { index, i -> (index + 1) * i }.sum() / (1..args.size).sum()
    }
}
