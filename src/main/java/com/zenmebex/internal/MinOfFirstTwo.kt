/*
 * Returns the smaller of the first two elements, comparing a lone element against Float.MAX_VALUE.
 */
package com.zenmebex.internal

private object MinOfFirstTwo : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float = minOf(args[0], args.getOrElse(1) { Float.MAX_VALUE })
}
