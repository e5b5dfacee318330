/*
 * Function object that turns a Result into display text taken from its exception's message.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.LicenseException
import kotlin.Result

internal object ResultMessage : (Result<*>) -> CharSequence {
    override fun invoke(result: Result<*>): CharSequence = result.messageOf()

    private fun Result<*>.messageOf(): CharSequence {
        val th = exceptionOrNull()
        // A successful Result, or an exception without a message, gives the text "null", because
        // toString on a null receiver returns it.
        return ((th as? LicenseException)?.message ?: th?.message).toString()
    }
}
