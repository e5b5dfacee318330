/*
 * Tests lhs > rhs on the Float values of both Numbers; for example, 3 and 2.5 give true.
 */
package com.zenmebex.internal

internal object GreaterThanOp : (Number, Number) -> Boolean {
    private fun compare(lhs: Float, rhs: Float) = lhs > rhs
    override fun invoke(lhs: Number, rhs: Number) = compare(lhs.toFloat(), rhs.toFloat())
}
