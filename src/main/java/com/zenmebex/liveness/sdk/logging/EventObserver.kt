package com.zenmebex.liveness.sdk.logging

/** Receives each SDK log event as JSON, and the id of an analysis whose detection finished. */
interface EventObserver {
    fun update(event: String)

    fun onDetected(analysisId: Int)
}
