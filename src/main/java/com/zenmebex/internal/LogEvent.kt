package com.zenmebex.internal

/** One entry of the SDK's event journal: stored, uploaded and handed to the logging observers as JSON. */
data class LogEvent(
    val id: String,
    val timestamp: Long,
    val type: String,
    val data: Any?,
    val sessionId: String,
    val analysisId: String,
    val containerId: String?,
) {
    enum class Type(val value: String) {
        LOG("log"),
        ERROR("error"),
        CRASH("crash"),
        SSL_PIN_MATCHED("ssl_pin_matched"),
        SSL_PINNING("ssl_pinning"),
        MEDIA_CONVERSION("media_conversion"),
        VIDEO_PROCESSING("video_processing"),
        ANALYSIS_STARTED("analysis_started"),
        HYBRID_ANALYSIS_STARTED("hybrid_analysis_started"),
        ANALYSIS_RESULT("analysis_result"),
        VIDEO_FRAMES("video_frames"),
        DOCUMENT_PHOTO("document_photo"),
        FACE_LANDMARKS("face_landmarks"),
    }

    data class Data(
        val message: String? = null,
        val error: ErrorInfo? = null,
        val mediaConverted: Boolean? = null,
        val isSuccess: Boolean? = null,
        val analysisType: String? = null,
        val mediaNames: List<String>? = null,
        val modelName: String? = null,
        val scores: List<Float>? = null,
        val score: Float? = null,
        val passed: Boolean? = null,
        val threshold: Double? = null,
        val videoInfo: VideoInfo? = null,
        val fileInfo: FileInfo? = null,
        val landmarks: LandmarksInfo? = null,
    ) {
        class ErrorInfo

        data class VideoInfo(
            val mediaName: String,
            val sourceName: String,
            val durationUs: Long,
            val resolution: String,
            val size: Long,
            val frameTimesUs: List<Long>,
        )

        data class FileInfo(
            val path: String,
            val hash: String,
            val extension: String,
            val size: Long,
            val resolution: String,
        )

        data class LandmarksInfo(val fileInfo: FileInfo?, val points: List<List<Double>>)
    }

    data class Details(
        val certificateSubject: String?,
        val certificateChainPosition: String,
    )

    data class LogSpy(
        val typeErrorCode: Any?,
        val sessionCreationTimeMillis: Long?,
    )
}

typealias JournalEvent = LogEvent
typealias TelemetryEvent = LogEvent
typealias SessionEvent = LogEvent
