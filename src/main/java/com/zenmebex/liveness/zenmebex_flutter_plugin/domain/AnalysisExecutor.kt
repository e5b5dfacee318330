/*
 * Runs an analysis request built from either a data container or from media plus analyses, and
 * reports back through three callbacks. The request listener's progress is turned into Event maps
 * and passed to the onEvent function given at construction. On success, results are flattened,
 * converted to OzLocalAnalysisResult and sent to onSuccess as a list of maps. Listener errors, and
 * exceptions thrown while building or starting the request, both go to onError with the code
 * ERROR_ANALYSIS.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.domain

import com.zenmebex.liveness.zenmebex_flutter_plugin.core.Mappers
import com.zenmebex.liveness.sdk.analysis.AnalysisRequest
import com.zenmebex.liveness.sdk.analysis.entity.Analysis
import com.zenmebex.liveness.sdk.analysis.entity.AnalysisResult
import com.zenmebex.liveness.sdk.analysis.entity.RequestResult
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.exceptions.OzException

/**
 * onEvent receives the progress events of every run call on this instance; no other state is kept
 * between runs.
 */
class AnalysisExecutor(private val onEvent: (Map<String, Any>) -> Unit) {
    fun run(
        mediaToUpload: List<OzAbstractMedia>,
        analyses: List<Analysis>,
        metaData: Map<String, String>,
        folderId: String?,
        container: DataContainer? = null,
        onSuccess: (List<Map<String, Any?>>) -> Unit,
        onError: (String, String?) -> Unit
    ) {
        try {
            AnalysisRequest.Builder().apply {
                // A container takes precedence: when one is given, mediaToUpload and analyses are
                // ignored, while metadata and folder id still apply.
                if (container != null) {
                    addContainer(container)
                } else {
                    if (mediaToUpload.isNotEmpty()) uploadMedia(mediaToUpload)
                    if (analyses.isNotEmpty()) {
                        addAnalyses(analyses)
                    }
                }
                if (metaData.isNotEmpty()) {
                    addFolderMeta(metaData)
                }
                // A null or empty folder id leaves the folder unset on the builder.
                folderId?.takeIf { it.isNotEmpty() }?.let {
                    setFolderId(it)
                }
            }.build().run(object : AnalysisRequest.AnalysisListener {
                override fun onStatusChange(status: AnalysisRequest.AnalysisStatus) {
                    // Only the two statuses below produce events, and any other status is dropped.
                    // A missing upload percentage is sent as progress 0.
                    when (status) {
                        is AnalysisRequest.AnalysisStatus.UploadingMedia -> onEvent(
                            Event(
                                type = EventType.upload,
                                payload = UploadEvent(
                                    index = status.index,
                                    from = status.from,
                                    progress = status.percentage ?: 0,
                                ),
                            ).toMap()
                        )
                        is AnalysisRequest.AnalysisStatus.RunningAnalysis -> onEvent(
                            Event(
                                type = EventType.analysis,
                                payload = AnalysisEvent(),
                            ).toMap()
                        )
                    }
                }

                override fun onSuccess(requestResult: RequestResult) {
                    val analyses = requestResult.analysisResults

                    // A result with no analyses yields an empty list rather than an error.
                    if (analyses.isEmpty()) {
                        onSuccess(listOf())
                        return
                    }

                    val results = mutableListOf<AnalysisResult>()
                    analyses.forEach { analysisResult ->
                        val additionalResults = analysisResult.resultMedia
                        // Quality results that have media are split into one result per media
                        // item, with all other fields copied. For example, a quality result with
                        // three media gives three entries, while results of other types stay as
                        // one entry.
                        if (additionalResults != null && additionalResults.isNotEmpty() && analysisResult.type == Analysis.Type.QUALITY) {
                            val otherResults = additionalResults.map {
                                AnalysisResult(
                                    resolution = analysisResult.resolution,
                                    type = analysisResult.type,
                                    mode = analysisResult.mode,
                                    resultMedia = listOf(it),
                                    confidenceScore = analysisResult.confidenceScore,
                                    analysis = analysisResult.analysis,
                                    analysisId = analysisResult.analysisId,
                                    params = analysisResult.params,
                                    error = analysisResult.error,
                                    serverRawResponse = analysisResult.serverRawResponse
                                )
                            }
                            results.addAll(otherResults)
                        } else {
                            results.add(analysisResult)
                        }
                    }
                    // Each entry gets the request's folder id and is marked successful; any
                    // analysis error is carried only through errorCode and errorMessage.
                    val resultsMap = results.map {
                        OzLocalAnalysisResult(
                            folderId = requestResult.folderId,
                            type = Mappers.analysisTypeToString(it.type),
                            resolution = it.resolution,
                            errorCode = it.error?.code,
                            errorMessage = it.error?.message,
                            mode = it.mode,
                            confidenceScore = it.confidenceScore,
                            isSuccess = true
                        ).toMap()
                    }
                    onSuccess(resultsMap)
                }

                override fun onError(exception: OzException) {
                    onError("ERROR_ANALYSIS", exception.message)
                }
            })
        } catch (e: Exception) {
            onError("ERROR_ANALYSIS", e.message)
        }
    }
}
