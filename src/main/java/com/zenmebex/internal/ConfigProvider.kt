package com.zenmebex.internal

/** The A/B flags the API server hands out after a login (see ZenmeBexService.getUploadCount). */
internal class ConfigProvider {
    @Volatile
    var telemetryJwsEnabled: Boolean = false
}
