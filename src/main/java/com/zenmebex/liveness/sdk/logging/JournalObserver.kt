package com.zenmebex.liveness.sdk.logging

/** Receives each SDK log event as JSON. */
interface JournalObserver {
    fun update(event: String)
}
