/*
 * Turns each integer progress value into an UploadingMedia status for the listener.
 */
package com.zenmebex.liveness.sdk.network

import com.zenmebex.liveness.sdk.analysis.AnalysisRequest
import kotlin.jvm.internal.Ref

internal class ZenmeBexServiceMediaProgress(private val listener: (AnalysisRequest.AnalysisStatus) -> Unit, private val counter: Ref.IntRef) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // The counter is read on each call, so later changes to the shared ref are reported.
        listener(AnalysisRequest.AnalysisStatus.UploadingMedia(null, 0, 1, counter.element, p1))
    }
}
