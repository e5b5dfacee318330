package com.zenmebex.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName
import com.zenmebex.liveness.sdk.analysis.entity.Analysis
import com.zenmebex.liveness.sdk.analysis.entity.ResultMedia
import com.zenmebex.liveness.sdk.analysis.entity.Resolution

/** One server analysis: its state (PROCESSING until FINISHED or FAILED) and, once done, its verdict. */
data class AnalysesResponse(
    @SerializedName("analysis_id") val analysisId: String,
    @SerializedName("folder_id") val folderId: String?,
    @SerializedName("type") val type: Analysis.Type,
    @SerializedName("state") val state: String?,
    @SerializedName("resolution_status") val resolution: Resolution?,
    @SerializedName("confidence_score") val confidenceScore: Float?,
    @SerializedName("results_media") val resultMedia: List<ResultMedia>?,
    @SerializedName("error_code") val errorCode: Int?,
    @SerializedName("error_message") val errorMessage: String?,
) {
    val isDone: Boolean get() = state == "FINISHED" || state == "FAILED"
}
