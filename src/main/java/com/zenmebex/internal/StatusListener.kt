/*
 * Forwards each analysis status to the wrapped listener on the main dispatcher: invoke launches a
 * coroutine in a new scope that runs StatusNotifyCoroutine, and it does not wait for the listener
 * to return.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.analysis.AnalysisRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class StatusListener(private val listener: AnalysisRequest.AnalysisListener) :
    Function1<AnalysisRequest.AnalysisStatus, Unit> {

    override fun invoke(status: AnalysisRequest.AnalysisStatus) {
        val launchedCoroutine = CoroutineScope(Dispatchers.Main)
        launchedCoroutine.launch {
            StatusNotifyCoroutine(this@StatusListener.listener, status).invoke()
        }
    }
}
