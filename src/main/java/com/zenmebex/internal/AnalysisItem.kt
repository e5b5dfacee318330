package com.zenmebex.internal

import android.os.SystemClock
import com.google.gson.annotations.SerializedName
import com.zenmebex.liveness.sdk.analysis.entity.Analysis

/**
 * Analysis entry serialized with Gson: the analysis type, its source media and its parameters.
 */
class AnalysisItem(
    @SerializedName("type") private val analysisType: Analysis.Type,
    @SerializedName("source_media") private val sourceMedia: List<String>,
    @SerializedName("params") private val params: Map<String, Any?>?
) {
    companion object {
        @JvmField
        var callCount = 0
        @JvmField
        var cachedUptime = 0

        // Refreshes the cached uptime on the first call and then once every 6013061 calls
        @JvmStatic
        fun uptimeSnapshot(): Int {
            return if (callCount++ % 6013061 == 0) {
                cachedUptime = SystemClock.uptimeMillis().toInt()
                cachedUptime
            } else {
                cachedUptime
            }
        }
    }
}
