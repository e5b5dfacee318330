/*
 * Converts plain string and map values into the SDK's enums and media types, and converts SDK
 * enums back into strings. The parsers for analysis type, mode and size strategy throw
 * IllegalArgumentException on unknown input. The action and media tag parsers fall back to a
 * default or null instead. The reverse mappers never throw and return "unknown" for null.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.core

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenmebex.liveness.zenmebex_flutter_plugin.domain.FileType
import com.zenmebex.liveness.sdk.analysis.entity.Analysis
import com.zenmebex.liveness.sdk.analysis.entity.Resolution
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzAction
import com.zenmebex.liveness.sdk.core.model.OzMediaTag

object Mappers {
    private val gson = Gson()

    /**
     * The parameter is Any? so untyped values can be passed straight in. Anything other than the
     * three exact lowercase strings, including null, throws.
     */
    fun analysisTypeFromString(type: Any?): Analysis.Type = when (type) {
        "biometry" -> Analysis.Type.BIOMETRY
        "quality" -> Analysis.Type.QUALITY
        "documents" -> Analysis.Type.DOCUMENTS
        else -> throw IllegalArgumentException("type must be biometry|quality|documents, was $type")
    }

    fun analysisModeFromString(mode: Any?): Analysis.Mode = when (mode) {
        "on_device" -> Analysis.Mode.ON_DEVICE
        "server_based" -> Analysis.Mode.SERVER_BASED
        "hybrid" -> Analysis.Mode.HYBRID
        else -> throw IllegalArgumentException("mode must be on_device|server_based|hybrid, was $mode")
    }

    /**
     * Matching is case-sensitive, as in the two parsers above, so "UPLOAD_ORIGINAL" throws while
     * "upload_original" maps to UPLOAD_ORIGINAL.
     */
    fun sizeStrategyFromString(v: Any?): Analysis.SizeReductionStrategy = when (v) {
        "upload_original" -> Analysis.SizeReductionStrategy.UPLOAD_ORIGINAL
        "upload_compressed" -> Analysis.SizeReductionStrategy.UPLOAD_COMPRESSED
        "upload_best_shot" -> Analysis.SizeReductionStrategy.UPLOAD_BEST_SHOT
        "upload_nothing" -> Analysis.SizeReductionStrategy.UPLOAD_NOTHING
        else -> throw IllegalArgumentException("size_strategy invalid: $v")
    }

    /**
     * The else branch covers null, so a missing type maps to "unknown" instead of failing.
     */
    fun analysisTypeToString(type: Analysis.Type?): String = when (type) {
        Analysis.Type.BIOMETRY -> "biometry"
        Analysis.Type.QUALITY -> "quality"
        Analysis.Type.DOCUMENTS -> "documents"
        else -> "unknown"
    }

    fun analysisModeToString(mode: Analysis.Mode?): String = when (mode) {
        Analysis.Mode.ON_DEVICE -> "on_device"
        Analysis.Mode.SERVER_BASED -> "server_based"
        Analysis.Mode.HYBRID -> "hybrid"
        else -> "unknown"
    }

    fun resolutionToString(res: Resolution?): String = when (res) {
        Resolution.SUCCESS -> "success"
        Resolution.DECLINED -> "declined"
        Resolution.FAILED -> "failed"
        Resolution.OPERATOR_REQUIRED -> "operator_required"
        else -> "unknown"
    }

    /**
     * Unrecognized names never throw. For example "wave" yields OzAction.Blank, so any unknown
     * name is treated as a blank action.
     */
    fun actionFromString(action: String): OzAction = when (action) {
        "blank" -> OzAction.Blank
        "head_left" -> OzAction.HeadLeft
        "head_right" -> OzAction.HeadRight
        "head_up" -> OzAction.HeadUp
        "head_down" -> OzAction.HeadDown
        "scan" -> OzAction.Scan
        "one_shot" -> OzAction.OneShot
        "smile" -> OzAction.Smile
        "eye_blank" -> OzAction.EyeBlink
        else -> OzAction.Blank
    }

    /**
     * Unknown or null input gives null rather than an exception.
     */
    fun mediaTagFromAny(v: Any?): OzMediaTag? = when (v) {
        "video_selfie_left" -> OzMediaTag.VideoSelfieLeft
        "video_selfie_right" -> OzMediaTag.VideoSelfieRight
        "video_selfie_down" -> OzMediaTag.VideoSelfieDown
        "video_selfie_high" -> OzMediaTag.VideoSelfieHigh
        "video_selfie_smile" -> OzMediaTag.VideoSelfieSmile
        "video_selfie_eyes" -> OzMediaTag.VideoSelfieEyes
        "video_selfie_scan" -> OzMediaTag.VideoSelfieScan
        "video_selfie_oneshot" -> OzMediaTag.VideoSelfieOneShot
        "photo_selfie" -> OzMediaTag.PhotoSelfie
        "photo_id_front" -> OzMediaTag.PhotoIdFront
        "photo_id_back" -> OzMediaTag.PhotoIdBack
        "photo_id_portrait" -> OzMediaTag.PhotoIdPortrait
        "video_selfie_blank" -> OzMediaTag.Blank
        else -> null
    }

    /**
     * A null string gives an empty map. Otherwise Gson parses the JSON object into a map, and JSON
     * numbers come back as Double, so {"n":5} yields 5.0.
     */
    fun mapParamsJson(parameters: String?): Map<String, Any> =
        parameters?.let {
            val t = object : TypeToken<Map<String, Any?>>() {}.type
            // Generic erasure means the cast to Map<String, Any> cannot be checked at runtime, so
            // the warning is suppressed.
            @Suppress("UNCHECKED_CAST")
            gson.fromJson<Map<String, Any>>(it, t)
        } ?: emptyMap()

    /**
     * Picks the path that identifies each media subtype: the video path, the document photo path,
     * or the shot-set archive path. Any other subtype gets an empty key.
     */
    fun cacheKey(media: OzAbstractMedia): String = when (media) {
        is OzAbstractMedia.OzVideo -> media.videoPath
        is OzAbstractMedia.OzDocumentPhoto -> media.photoPath
        is OzAbstractMedia.OzShotSet -> media.archivePath
        else -> ""
    }

    /**
     * Compares the string with each FileType's value property. No match, or null input, gives
     * null.
     */
    fun fileTypeOf(s: String?): FileType? = when (s) {
        FileType.documentPhoto.value -> FileType.documentPhoto
        FileType.video.value -> FileType.video
        FileType.shotSet.value -> FileType.shotSet
        else -> null
    }
}
