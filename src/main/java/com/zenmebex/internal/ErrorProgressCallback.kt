/*
 * Turns each upload progress report for one media item into an UploadingMedia status and hands it
 * straight to the given callback.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.analysis.AnalysisRequest
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

internal class ErrorProgressCallback(
    private val callback: (AnalysisRequest.AnalysisStatus) -> Unit,
    private val media: OzAbstractMedia,
    private val index: Int,
    private val mediaList: List<OzAbstractMedia>,
) : Function2<Int, Int, Unit> {

    override fun invoke(progress: Int, maxProgress: Int) {
        reportUpload(progress, maxProgress)
    }

    private fun reportUpload(progress: Int, maxProgress: Int) {
        // For example, index 1 in a three-item list at 40/100 yields (media, 1, 3, 40, 100).
        val status = AnalysisRequest.AnalysisStatus.UploadingMedia(media, index, mediaList.size, progress, maxProgress)
        callback(status)
    }
}
