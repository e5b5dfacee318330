package com.zenmebex.liveness.sdk.customization

import com.google.gson.JsonElement

/** Remote feature flags (A/B settings) that override the SDK's camera, recording and upload defaults. */
data class ABFlags(
    val shortActionDuration: Int? = null,
    val saveFailedActionVideo: Boolean? = null,
    val cameraConfiguration: CameraConfiguration? = null,
    val recordSettings: RecordSettings? = null,
    val disallowMultipleOutputs: Boolean? = null,
    val optimizeSemiPlanar: Boolean? = null,
    val sendBestShot: Boolean? = null,
    val sendOnDeviceFrames: Boolean? = null,
    val losslessFrameSendingDataForAnalysisEnabled: Boolean? = null,
    val losslessFrameSendingMediaTagEnabled: Boolean? = null,
    val sendLosslessFrame: Boolean? = null,
    val proprietaryFormatLosslessPrivateModeEnabled: Boolean? = null,
    val cameraXEnabled: Boolean? = null,
    val encodersBanned: List<String>? = null,
    val renderScriptEnabled: Boolean? = null,
    val ignoreCryptlexUnknownErrors: Boolean? = null,
    val telemetryJwsEnabled: Boolean? = null,
    val attemptsCount: AttemptsCount? = null,
    val logLevel: String? = null,
    val podiumRules: JsonElement? = null,
    val enableAbFlagsUpdate: Boolean? = null,
) {
    data class CameraConfiguration(
        val orientation: Int? = null,
        val previewRotation: Int? = null,
        val nativeNV: Boolean? = null,
        val swapUV: Boolean? = null,
    )

    data class RecordSettings(
        val bitrate: Int? = null,
        val resolution: Resolution? = null,
    )

    data class Resolution(val width: Int, val height: Int)

    data class AttemptsCount(val single: Int? = null, val common: Int? = null)
}
