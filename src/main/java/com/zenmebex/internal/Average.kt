/*
 * Returns the arithmetic mean of all elements; an empty array yields NaN.
 */
package com.zenmebex.internal

private object Average : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float = args.average().toFloat()
}
