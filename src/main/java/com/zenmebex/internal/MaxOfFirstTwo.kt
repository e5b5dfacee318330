/*
 * Returns the larger of the first two elements, or the first element alone.
 */
package com.zenmebex.internal

private object MaxOfFirstTwo : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float = maxOf(args[0], args.getOrElse(1) { Float.NEGATIVE_INFINITY })
}
