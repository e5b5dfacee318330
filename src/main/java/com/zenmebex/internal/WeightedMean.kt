package com.zenmebex.internal

internal object WeightedMean : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float {
        // Each value is weighted by its 1-based position
        return args.mapIndexed { index, value -> (index + 1) * value }.sum() / (1..args.size).sum()
    }
}
