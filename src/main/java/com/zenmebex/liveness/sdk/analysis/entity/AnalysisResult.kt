package com.zenmebex.liveness.sdk.analysis.entity

import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.exceptions.OzException

/** The outcome of one [Analysis]. */
class AnalysisResult(
    val resolution: Resolution?,
    val type: Analysis.Type,
    val mode: Analysis.Mode,
    val resultMedia: List<ResultMedia>?,
    val confidenceScore: Float?,
    val analysis: Analysis,
    val analysisId: String? = null,
    val params: Map<String, Any>? = null,
    val error: OzException? = null,
    val serverRawResponse: String? = null
) {
    /** An on-device result: [passed] gives SUCCESS or DECLINED, [perMedia] holds each media's (passed, score). */
    constructor(
        passed: Boolean,
        analysis: Analysis,
        confidenceScore: Float,
        perMedia: Map<OzAbstractMedia, Pair<Boolean, Float>>?
    ) : this(
        resolutionOf(passed), analysis.type, analysis.mode,
        perMedia?.values?.map { (ok, score) -> ResultMedia(resolutionOf(ok), analysis.type, true, null, score) },
        confidenceScore, analysis
    )

    private companion object {
        fun resolutionOf(passed: Boolean) = if (passed) Resolution.SUCCESS else Resolution.DECLINED
    }
}
