/*
 * Empty payload for the analysis-running event; it maps to an empty map.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.domain

class AnalysisEvent: ToMap {
    override fun toMap() = mapOf<String, Any>()
}
