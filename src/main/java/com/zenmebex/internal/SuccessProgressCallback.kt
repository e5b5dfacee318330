/*
 * Wraps each (progress, maxProgress) report in an UploadingMedia status with no media and passes
 * it to the callback.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.analysis.AnalysisRequest

internal class SuccessProgressCallback(private val callback: (AnalysisRequest.AnalysisStatus) -> Unit) :
    Function2<Int, Int, Unit> {

    override fun invoke(progress: Int, maxProgress: Int) {
        reportUpload(progress, maxProgress)
    }

    private fun reportUpload(progress: Int, maxProgress: Int) {
        // The index is fixed at 0 of 1, so 30/60 yields (null, 0, 1, 30, 60).
        val status = AnalysisRequest.AnalysisStatus.UploadingMedia(null, 0, 1, progress, maxProgress)
        callback(status)
    }
}
