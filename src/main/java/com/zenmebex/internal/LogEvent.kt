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
    }

    data class Data(
        val message: String? = null,
        val error: ErrorInfo? = null,
        val mediaConverted: Boolean? = null,
        val isSuccess: Boolean? = null,
    ) {
        class ErrorInfo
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
