/*
 * Divides the first element by the second; a zero divisor gives infinity or NaN.
 */
package com.zenmebex.internal

private object Ratio : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float = args[0] / args[1]
}
