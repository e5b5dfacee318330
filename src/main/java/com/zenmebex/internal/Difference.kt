/*
 * Subtracts the second element from the first; fewer than two elements throws.
 */
package com.zenmebex.internal

private object Difference : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float = args[0] - args[1]
}
