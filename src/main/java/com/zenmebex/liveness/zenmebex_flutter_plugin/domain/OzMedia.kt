/*
 * Bundles the file paths and tag of one captured media item and flattens them into a string map.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.domain

import com.zenmebex.liveness.sdk.core.model.OzMediaTag

data class OzMedia(
    val fileType: FileType,
    val videoPath: String?,
    val bestShotPath: String?,
    val preferredMediaPath: String?,
    val archivePath: String?,
    val tag: OzMediaTag?,
    val losslessFrame: String?
) {
    /**
     * Entries whose value is null are dropped, so a key only appears when its path is set; a
     * document photo yields no videoPath or archivePath key.
     */
    fun toMap(): Map<String, String> = mapOf(
        "fileType" to fileType.value,
        "videoPath" to videoPath,
        "bestShotPath" to bestShotPath,
        "preferredMediaPath" to preferredMediaPath,
        "archivePath" to archivePath,
        "tag" to tag?.value,
        "losslessFrame" to losslessFrame,
    ).filterValues { it != null } as Map<String, String>
}
