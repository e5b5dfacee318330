package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.model.OzAction

/** The action now asked of the user, with its instruction, animation and check result. */
class ActionSession(val action: OzAction, private val onRefresh: (ActionSession) -> Unit) {

    var instruction: String? = null
        private set
    var animation: Int = 0
        private set
    var result: ActionValidator.Result? = null
        private set

    fun update(primary: String) {
        instruction = primary
    }

    /** Tells the screen that the session changed. */
    fun refresh() = onRefresh(this)

    companion object {
        @JvmStatic
        fun setSecondary(session: ActionSession, secondary: Int) {
            session.animation = secondary
        }

        @JvmStatic
        fun setResult(session: ActionSession, result: ActionValidator.Result) {
            session.result = result
        }

        /** Keyed dispatch to a hidden member of the session (here: its action). */
        @JvmStatic
        fun dispatch(a: Int, args: Array<Any?>, b: Int, key: Int, c: Int, d: Int, e: Int): Any? =
            throw NoSuchMethodException("member $key")
    }
}
