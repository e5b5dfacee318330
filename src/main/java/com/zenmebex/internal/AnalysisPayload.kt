/*
 * Describes the JSON body of an analysis request: a top-level type, folder metadata with device
 * details, per-media tag and metadata maps, and a list of analyses. Each property carries a
 * @SerializedName, so Gson writes it under that key instead of the Kotlin name; for example,
 * folderMetaData appears as "folder:meta_data". All properties are nullable with null defaults,
 * apart from frontCamera. mediaMetaData values are typed Any?, so Gson serializes each entry
 * according to its runtime type.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

data class AnalysisPayload(
    @SerializedName("type") private val type: String? = null,
    @SerializedName("folder:meta_data") private val folderMetaData: FolderMetaData? = null,
    @SerializedName("media:tags") private val mediaTags: Map<String, List<String>>? = null,
    @SerializedName("media:meta_data") private val mediaMetaData: Map<String, Map<String, Any?>>? = null,
    @SerializedName("analyses") private val analyses: List<AnalysisItem>? = null
) {
    /**
     * frontCamera is the only parameter here without a default, so every caller building folder
     * metadata must supply it explicitly.
     */
    data class FolderMetaData(
        @SerializedName("phone_info") private val phoneInfo: PhoneInfo? = null,
        @SerializedName("debug_type") private val debugType: String? = null,
        @SerializedName("front_camera") private val frontCamera: Boolean,
        @SerializedName("event_session_id") private val eventSessionId: String? = null
    ) {
        /**
         * Every device field is optional; a null one is omitted from the output under Gson's
         * default handling of nulls.
         */
        data class PhoneInfo(
            @SerializedName("manufacturer") private val manufacturer: String? = null,
            @SerializedName("device") private val device: String? = null,
            @SerializedName("model") private val model: String? = null,
            @SerializedName("build_number") private val buildNumber: String? = null,
            @SerializedName("version_liveness_sdk") private val versionLivenessSdk: String? = null,
            @SerializedName("version_sdk") private val versionSdk: String? = null,
            @SerializedName("device_id") private val deviceId: String? = null
        )
    }
}
