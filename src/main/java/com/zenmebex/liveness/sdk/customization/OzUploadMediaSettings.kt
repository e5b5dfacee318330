package com.zenmebex.liveness.sdk.customization

/** How often a media upload is tried, and how long to wait between tries (ms). */
data class OzUploadMediaSettings(
    val attemptsCount: Int,
    val attemptsTimeout: Long,
)
