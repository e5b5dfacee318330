/*
 * Holds three upload-progress integers and exposes them as a map under matching keys.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.domain

class UploadEvent(val index: Int, val from: Int, val progress: Int) : ToMap {
    override fun toMap(): Map<String, Any> = mapOf(
        "index" to index,
        "from" to from,
        "progress" to progress,
    )
}
