package com.zenmebex.internal

import com.google.gson.Gson
import com.zenmebex.liveness.sdk.analysis.AnalysisRequest
import com.zenmebex.liveness.sdk.analysis.entity.Analysis
import com.zenmebex.liveness.sdk.analysis.entity.AnalysisResult
import com.zenmebex.liveness.sdk.analysis.entity.RequestResult
import com.zenmebex.liveness.sdk.core.Cancelable
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.network.ZenmeBexService
import com.zenmebex.liveness.sdk.network.ZenmeBexServiceAnalysisRequestAnalysisStatusUploadingMedia
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs an AnalysisRequest on the API server: creates its folder (unless it names one), uploads its media,
 * starts its server-side analyses, waits for them and hands back their results. Statuses
 * (UploadingMedia, RunningAnalysis) and the outcome reach the listener on the main thread.
 * Analyses of mode ON_DEVICE are not sent to the server.
 */
internal class AnalysisRunner(
    private val service: ZenmeBexService,
    private val logger: Any?,
    private val permissionManager: Any?,
    private val config: OzConfig,
    private val scope: CoroutineScope,
    private val videoClipProcessor: VideoClipProcessor,
) {
    private val gson = Gson()

    fun start(request: AnalysisRequest, listener: AnalysisRequest.AnalysisListener): Cancelable {
        val status = StatusListener(listener)
        val job = scope.launch {
            val outcome = try {
                Result.success(run(request, status))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            withContext(Dispatchers.Main) {
                outcome.onSuccess { listener.onSuccess(it) }
                outcome.onFailure { listener.onError(it as? OzException ?: OzException(it.message)) }
            }
        }
        return object : Cancelable {
            override fun cancel() = job.cancel()
        }
    }

    private suspend fun run(request: AnalysisRequest, status: (AnalysisRequest.AnalysisStatus) -> Unit): RequestResult {
        val api = service.session.awaitFolderId() ?: throw OzException("no API connection")
        val folderId = request.folderId ?: api.createFolder(
            AnalysisPayload(
                folderMetaData = AnalysisPayload.FolderMetaData(
                    frontCamera = !config.useMainCamera,
                    eventSessionId = service.getEventSessionId(),
                )
            )
        ).folderId

        val media = (request.mediaSet + request.analyses.flatMap { it.mediaList }).distinct()
        val mediaIds = HashMap<OzAbstractMedia, String>()
        val uploaded = Ref.IntRef()
        media.forEachIndexed { index, item ->
            val file = item.file()
            val meta = MediaUploadMetadata(
                hash = null,
                hashSHA256 = null,
                iat = file.lastModified() / 1000,
                sessionToken = service.sessionToken,
                tags = listOfNotNull(item.tag?.value) + item.additionalTags,
                frontCamera = !config.useMainCamera,
                phoneInfo = null,
                eventSessionId = service.getEventSessionId(),
                mediaMetaData = emptyMap(),
                runtimeParams = null,
                onDeviceLivenessConfidence = null,
            )
            val progress = ZenmeBexServiceAnalysisRequestAnalysisStatusUploadingMedia(status, item, index, media, uploaded)
            mediaIds[item] = api.uploadMedia(folderId, file.name, gson.toJson(meta), ProgressRequestBody(file.readBytes(), false, progress)).mediaId
            uploaded.element++
        }

        val analyses = request.analyses.filter { it.mode != Analysis.Mode.ON_DEVICE }
        if (analyses.isEmpty()) return RequestResult(analysisResults = emptyList(), folderId = folderId)
        status(AnalysisRequest.AnalysisStatus.RunningAnalysis)
        val started = api.startAnalyses(
            folderId,
            analyses.map { a -> AnalysisItem(a.type, a.mediaList.mapNotNull { mediaIds[it] }, a.params) }
        )
        started.forEach { analysis ->
            while (!api.analysisStatus(analysis.analysisId).isDone) {
                delay(POLL_INTERVAL_MS)
            }
        }
        val byId = started.map { it.analysisId }.zip(analyses).toMap()
        val results = api.results(folderId).analysesResults.filter { it.analysisId in byId }.map { r ->
            val analysis = byId.getValue(r.analysisId)
            AnalysisResult(
                resolution = r.resolution,
                type = r.type,
                mode = analysis.mode,
                resultMedia = r.resultMedia,
                confidenceScore = r.confidenceScore,
                analysis = analysis,
                analysisId = r.analysisId,
                params = analysis.params,
                error = null,
                serverRawResponse = gson.toJson(r),
            )
        }
        return RequestResult(analysisResults = results, folderId = folderId)
    }

    private fun OzAbstractMedia.file(): File = File(
        when (this) {
            is OzAbstractMedia.OzVideo -> videoPath
            is OzAbstractMedia.OzDocumentPhoto -> photoPath
            is OzAbstractMedia.OzShotSet -> archivePath
            else -> throw OzException("no file for $this")
        }
    )

    private companion object {
        const val POLL_INTERVAL_MS = 1_000L
    }
}
