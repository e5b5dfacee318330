/*
 * Multiplies the first two elements and subtracts the third, so [2, 3, 1] gives 5.
 */
package com.zenmebex.internal

private object ProductMinus : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float = args[0] * args[1] - args[2]
}
