package com.zenmebex.internal

import com.zenmebex.liveness.sdk.analysis.AnalysisRequest

// Body of the coroutine that StatusListener launches on the main dispatcher.
internal class StatusNotifyCoroutine(
    private val listener: AnalysisRequest.AnalysisListener,
    private val status: AnalysisRequest.AnalysisStatus,
) {

    operator fun invoke() {
        listener.onStatusChange(status)
    }
}
