/*
 * Pairs each progress value with the current value of the shared index for an optional listener; a
 * null listener skips it.
 */
package com.zenmebex.liveness.sdk.network

import kotlin.jvm.internal.Ref

internal class ZenmeBexServiceProgress(private val listener: ((Int, Int) -> Unit)?, private val progressIndex: Ref.IntRef) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        listener?.invoke(progressIndex.element, p1)
    }
}
