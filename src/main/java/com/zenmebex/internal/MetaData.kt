package com.zenmebex.internal

/** The device and session data sent with a capture's analysis request. */
internal data class MetaData(val analysisRequest: AnalysisRequest) {
    data class AnalysisRequest(
        val eventSessionId: String?,
        val mediaSet: DeviceInfo,
        val isFaceDetected: Boolean,
    ) {
        data class DeviceInfo(
            val manufacturer: String,
            val device: String,
            val model: String,
            val display: String,
            val threadKey: String,
            val sdkVersion: String,
            val identifier: String,
        )
    }
}
