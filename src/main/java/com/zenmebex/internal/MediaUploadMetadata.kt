/*
 * Holds upload metadata that Gson turns into JSON, each property going under the key in its
 * SerializedName, so sessionToken becomes session_token. The properties are private with no
 * accessors, so Gson's field reflection is their only reader.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

class MediaUploadMetadata(
    @SerializedName("hash") private val hash: String?,
    @SerializedName("hashSHA256") private val hashSHA256: String?,
    @SerializedName("iat") private val iat: Long,
    @SerializedName("session_token") private val sessionToken: String?,
    @SerializedName("tags") private val tags: List<String>,
    @SerializedName("front_camera") private val frontCamera: Boolean,
    @SerializedName("phone_info") private val phoneInfo: AnalysisPayload.FolderMetaData.PhoneInfo?,
    @SerializedName("event_session_id") private val eventSessionId: String,
    @SerializedName("media_meta_data") private val mediaMetaData: Map<String, String>,
    @SerializedName("runtime_params") private val runtimeParams: String?,
    @SerializedName("on_device_liveness_confidence") private val onDeviceLivenessConfidence: Float?
) {

}
