/*
 * Holds the state of a `MediaPackageWriter` suspend call between suspensions: numbered slots for
 * saved values, the resume result, a flag and the state `label`. On resume, `invokeSuspend` stores
 * the result and re-enters through `MediaPackageWriter.dispatch`, passing the writer and this
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.zenmebex.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class MediaPackageWriterContinuation(
    private val writer: MediaPackageWriter,
    continuation: Continuation<*>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {
    @JvmField internal var spilled0: Any? = null
    @JvmField internal var spilled1: Any? = null
    @JvmField internal var spilled2: Any? = null
    @JvmField internal var spilled3: Any? = null
    @JvmField internal var result: Any? = null
    @JvmField internal var spilled4: Any? = null
    @JvmField internal var spilled5: Any? = null
    @JvmField internal var spilledFlag = false
    @JvmField internal var label = 0
    @JvmField internal var spilled6: Any? = null
    @JvmField internal var spilled7: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // In the usual Kotlin coroutine convention, the sign bit of `label` marks a resumed call,
        // so the re-entered function continues from this object's saved state.
        label = label or Int.MIN_VALUE
        val args = arrayOf<Any?>(writer, null, null, null, null, this)
        val first = InternalInitKeys.nextKey()
        val second = InternalInitKeys.nextKey()
        val third = InternalInitKeys.nextKey()
        return MediaPackageWriter.dispatch(
            first, InternalInitKeys.nextKey(),
            second, -82183032, args, third, 82183032
        )
    }
}
