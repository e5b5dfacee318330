/*
 * Holds one analysis outcome and converts it to a map, with resolution and mode turned into
 * strings through Mappers.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.domain

import com.zenmebex.liveness.zenmebex_flutter_plugin.core.Mappers
import com.zenmebex.liveness.sdk.analysis.entity.Analysis
import com.zenmebex.liveness.sdk.analysis.entity.Resolution

data class OzLocalAnalysisResult(
    val folderId: String?,
    val type: String?,
    val resolution: Resolution?,
    val errorCode: Int?,
    val errorMessage: String?,
    val mode: Analysis.Mode?,
    val confidenceScore: Float?,
    val isSuccess: Boolean
) {
    /**
     * Null entries are removed, so missing fields become absent keys rather than null values;
     * status is never removed, since isSuccess is not nullable.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "folderId" to folderId,
        "type" to type,
        "resolution" to Mappers.resolutionToString(resolution),
        "errorCode" to errorCode,
        "errorMessage" to errorMessage,
        "mode" to Mappers.analysisModeToString(mode),
        "confidenceScore" to confidenceScore,
        "status" to isSuccess
    ).filterValues { it != null }

}
