/*
 * Multiplies the first element by 80, so 0.5 becomes 40.
 */
package com.zenmebex.internal

internal object scaleFn : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float = args[0] * 80.0f
}
