/*
 * The host Activity must pass its onActivityResult arguments to handleResult, which accepts only
 * request codes 5 and 6. For code 6, the returned container is stored through containerCache and
 * only its id is passed on. For code 5, each media item is cached through cacheMedia and converted
 * to OzMedia maps.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.feature

import android.app.Activity
import android.content.Intent
import com.zenmebex.liveness.zenmebex_flutter_plugin.core.Mappers
import com.zenmebex.liveness.zenmebex_flutter_plugin.domain.FileType
import com.zenmebex.liveness.zenmebex_flutter_plugin.domain.OzMedia
import com.zenmebex.liveness.sdk.core.CaptureRequest
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzAction

/**
 * Starts the liveness and media capture screens and delivers their results via
 * [onSuccess], [onSuccessWithContainer], or [onError] callbacks.
 */
class LivenessExecutor(
    private val onSuccess: (List<Map<String, String>>) -> Unit,
    private val onSuccessWithContainer: (Map<String, Any>) -> Unit,
    private val onError: (code: String, message: String?, details: String?) -> Unit,
    private val cacheMedia: (key: String, media: OzAbstractMedia) -> Unit,
    private val containerCache: (container: DataContainer) -> String,
) {
    fun start(actions: List<OzAction>, useMainCamera: Boolean, activity: Activity) {
        // This value is written to the SDK's shared config rather than carried in the intent, and
        // it is set before the intent is built.
        OzLivenessSDK.config.useMainCamera = useMainCamera
        val intent = OzLivenessSDK.createStartIntent(actions)
        // Request code 5 must match the check in handleResult, which receives this screen's result
        // later.
        activity.startActivityForResult(intent, 5)
    }

    fun createMediaCaptureScreen(
        captureRequest: CaptureRequest,
        sessionToken: String,
        activity: Activity,
    ) {
        val mediaCaptureIntent = OzLivenessSDK.createMediaCaptureScreen(captureRequest, sessionToken)
        // Code 6 tells handleResult to expect a DataContainer rather than a media list.
        activity.startActivityForResult(mediaCaptureIntent, 6)
    }

    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Request code 6 is the media capture screen, which returns a container
        val isContainer = requestCode == 6
        // Any other code returns false with no callback (for example, requestCode 7), so the host
        // can offer the result to other handlers.
        val isHandled = requestCode == 5 || isContainer
        if (isHandled) {
            handleLivenessResult(resultCode, data, isContainer)
        }
        return isHandled
    }

    /**
     * Exactly one callback fires per call: success only on RESULT_OK with a non-null result,
     * otherwise onError.
     */
    private fun handleLivenessResult(resultCode: Int, data: Intent?, useContainer: Boolean) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (useContainer) {
                    val container = OzLivenessSDK.getContainerFromIntent(data)
                    if (container != null) {
                        // The container stays in the cache, and the caller receives only this
                        // string id.
                        val id = containerCache(container)
                        onSuccessWithContainer(mapOf("id" to id))
                    } else {
                        onError("ERROR_LIVENESS", "Container is null", null)
                    }
                } else {
                    val mediaList = OzLivenessSDK.getResultFromIntent(data)
                    if (mediaList != null) {
                        // Caching covers the whole list before mapping, so kinds that the mapping
                        // below turns into null are still cached.
                        mediaList.forEach { media -> cacheMedia(Mappers.cacheKey(media), media) }
                        // Each kind fills only its own path fields and passes null for the rest,
                        // which toMap omits; unknown kinds are dropped, so maps can be shorter
                        // than mediaList.
                        val maps = mediaList.mapNotNull { media ->
                            when (media) {
                                is OzAbstractMedia.OzDocumentPhoto -> OzMedia(
                                    FileType.documentPhoto, null,
                                    media.photoPath, null, null,
                                    media.tag, media.getLosslessFramePath()
                                ).toMap()
                                is OzAbstractMedia.OzVideo -> OzMedia(
                                    FileType.video,
                                    media.videoPath, media.bestShotPath,
                                    media.preferredMediaPath, null,
                                    media.tag, media.getLosslessFramePath()
                                ).toMap()
                                is OzAbstractMedia.OzShotSet -> OzMedia(
                                    FileType.shotSet, null, null,
                                    null, media.archivePath, media.tag, media.getLosslessFramePath()
                                ).toMap()
                                else -> null
                            }
                        }
                        onSuccess(maps)
                    } else {
                        onError(
                            "ERROR_LIVENESS",
                            OzLivenessSDK.getErrorFromIntent(data),
                            null
                        )
                    }
                }
            }
            // Both RESULT_CANCELED (0) and result code 13 are reported as USER_CANCELLED with no
            // message.
            Activity.RESULT_CANCELED, 13 -> {
                onError("USER_CANCELLED", null, null)
            }
            else -> {
                // The numeric result becomes the error code string (resultCode 4 gives "4"), and
                // the SDK's error text from the intent is used as the message.
                onError(
                    resultCode.toString(),
                    OzLivenessSDK.getErrorFromIntent(data),
                    null
                )
            }
        }
    }
}
