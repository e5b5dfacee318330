/*
 * Bundles analyses, media, folder metadata, a folder id, an instant-mode flag and an optional data
 * container into one request that a Builder validates and creates. Calling run hands the request
 * to a freshly built AnalysisRunner that takes its collaborators from SDK-wide objects, and
 * progress, success and failure come back through an AnalysisListener. The lambda form of run only
 * adapts three callbacks into that listener. AnalysisStatus describes progress: RunningAnalysis
 * carries no data, and UploadingMedia carries upload counters. UploadingMedia also gives localized
 * text, and its toString labels are rebuilt at runtime by a reflective character pipeline.
 */
package com.zenmebex.liveness.sdk.analysis

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.AnalysisRunner
import com.zenmebex.internal.DecodeCursor
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.SdkComponents
import com.zenmebex.internal.VideoClipProcessor
import com.zenmebex.liveness.sdk.R
import com.zenmebex.liveness.sdk.analysis.entity.Analysis
import com.zenmebex.liveness.sdk.analysis.entity.RequestResult
import com.zenmebex.liveness.sdk.core.Cancelable
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.exceptions.NoAnalysisException
import com.zenmebex.liveness.sdk.exceptions.NoMediaInAnalysisException
import com.zenmebex.liveness.sdk.exceptions.OzException
import java.lang.reflect.Method

/**
 * The constructor is private, so instances come only from Builder.build. analyses and mediaSet are
 * var and can be replaced after building, while the other fields are fixed.
 */
class AnalysisRequest private constructor(
    var analyses: List<Analysis>,
    var mediaSet: Set<OzAbstractMedia>,
    internal val folderMeta: HashMap<String, String>,
    val folderId: String?,
    val useInstantMode: Boolean,
    val container: DataContainer?
) {

    /**
     * statusCallback defaults to null, and then status changes are dropped. The returned
     * Cancelable is whatever the listener overload returns.
     */
    fun run(
        successCallback: (RequestResult) -> Unit,
        errorCallback: (Exception) -> Unit,
        statusCallback: ((AnalysisStatus) -> Unit)? = null
    ): Cancelable {
        return run(object : AnalysisListener {
            // The listener hands over an OzException, and it reaches errorCallback typed as the
            // wider Exception.
            override fun onError(exception: OzException) {
                errorCallback(exception)
            }

            override fun onSuccess(result: RequestResult) {
                successCallback(result)
            }

            override fun onStatusChange(status: AnalysisStatus) {
                statusCallback?.invoke(status)
            }
        })
    }

    /**
     * Each call builds a new runner and reads the service, logger, config and coroutine scope from
     * OzLivenessSDK at that moment. Calling run twice therefore starts two independent runs of the
     * same request.
     */
    fun run(listener: AnalysisListener): Cancelable {
        return AnalysisRunner(
            OzLivenessSDK.service,
            OzLivenessSDK.logger,
            SdkComponents.permissionManager,
            OzLivenessSDK.config,
            OzLivenessSDK.coroutineScope,
            VideoClipProcessor
        ).start(this, listener)
    }

    /**
     * The subclasses shown here are RunningAnalysis and UploadingMedia, so a when over a status
     * can match them by type.
     */
    sealed class AnalysisStatus {
        companion object {
            /**
             * tick counts calls to currentPid and is shared by every caller in the process.
             */
            @JvmField
            var tick = 0

            /**
             * cachedPid stays 0 until currentPid first runs, and that first call always reads the
             * real id because tick starts at 0.
             */
            @JvmField
            var cachedPid = 0

            /** Noise for keyed calls: the same process id. */
            @JvmStatic
            fun dispatchKey(): Int = currentPid()

            // Returns the process id, re-reading it once every 9763460 calls.
            @JvmStatic
            fun currentPid(): Int {
                // The remainder is taken from the value before the increment. Tick 0 re-reads the
                // id, ticks 1 to 9763459 return the cached one, and tick 9763460 reads it again.
                val value = tick
                val remainder = value % 9763460
                tick = value + 1
                if (remainder != 0) {
                    return cachedPid
                }
                cachedPid = Process.myPid()
                return cachedPid
            }
        }

        object RunningAnalysis : AnalysisStatus()

        data class UploadingMedia @JvmOverloads constructor(
            val media: OzAbstractMedia?,
            val index: Int,
            val from: Int,
            val uploadCount: Int,
            val percentage: Int? = null
        ) :
            AnalysisStatus() {

            fun getString(context: Context): String {
                // Only an OzVideo selects the processing string, so an image, any other media type
                // or a null media all get the image variant.
                val networkUploadStatus = if (media is OzAbstractMedia.OzVideo) {
                    R.string.network_upload_status_processing
                } else {
                    R.string.network_upload_status_processing_image
                }
                return context.getString(networkUploadStatus)
            }

            /**
             * Five labels are rebuilt through decodeString and concatenated with the field values.
             * A null media or percentage prints as "null".
             */
            override fun toString(): String {
                val prefixOut = arrayOfNulls<Any>(1)
                decodeString(false, "", intArrayOf(), prefixOut)
                val prefix = (prefixOut[0] as String).intern()
                val mediaText = media.toString()
                val indexOut = arrayOfNulls<Any>(1)
                decodeString(false, "", intArrayOf(), indexOut)
                val indexLabel = (indexOut[0] as String).intern()
                val fromOut = arrayOfNulls<Any>(1)
                decodeString(true, "", intArrayOf(), fromOut)
                val fromLabel = (fromOut[0] as String).intern()
                val uploadCountOut = arrayOfNulls<Any>(1)
                decodeString(false, "", intArrayOf(), uploadCountOut)
                val uploadCountLabel = (uploadCountOut[0] as String).intern()
                val percentageOut = arrayOfNulls<Any>(1)
                decodeString(false, "", intArrayOf(), percentageOut)
                return prefix + mediaText + indexLabel + index + fromLabel + from + uploadCountLabel + uploadCount +
                    (percentageOut[0] as String).intern() + percentage + ""
            }

            companion object {
                /**
                 * nameBytes feeds decodeName, and encodedChars is the source text that
                 * decodeString translates and slices.
                 */
                private val nameBytes: ByteArray? = byteArrayOf()
                private val nameSeed = 251
                private val encodedChars: CharArray? = charArrayOf()

                // Rethrows the cause of a failed reflective call, or the failure itself.
                private inline fun <T> invokeUnwrapped(block: () -> T): T {
                    // Reflective Method.invoke wraps a target's exception, so throwing the cause
                    // lets callers see the original exception rather than the wrapper.
                    try {
                        return block()
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                // Rebuilds an obfuscated string from encodedChars and stores it in out[0].
                private fun decodeString(reverse: Boolean, mask: String?, params: IntArray, out: Array<Any?>) {
                    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    val maskBytes = if (mask != null) (mask as java.lang.String).getBytes("") else null
                    // The cursor's position is the loop index for the mixing, reversal and shift
                    // loops, and it is reset to 0 before each loop.
                    val cursor = DecodeCursor()
                    val offset = params[0]
                    val length = params[1]
                    val shift = params[2]
                    val rotation = params[3]
                    // Translated chars go into a new array, so encodedChars itself is never
                    // overwritten.
                    val original = encodedChars
                    var source = original
                    if (original != null) {
                        val translated = CharArray(original.size)
                        for (index in original.indices) {
                            translated[index] = invokeUnwrapped {
                                // A cached Method is reused when present. Otherwise it is resolved
                                // from the numeric arguments and the decoded name, and that
                                // happens again on every char while the cache still returns null.
                                var method: Any? = MethodCache.cached(-1472096497)
                                if (method == null) {
                                    val first: Byte = 0
                                    val second = (first + 1).toByte()
                                    method = MethodCache.resolve(
                                        4876 - ExpandableListView.getPackedPositionType(0L),
                                        36 - Color.green(0),
                                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                        1115734837,
                                        false,
                                        decodeName(first.toInt(), second.toInt(), (second - 1).toByte()),
                                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                                    )
                                }
                                (method as Method).invoke(null, original[index].code) as Char
                            }
                        }
                        source = translated
                    }
                    // Copies length chars starting at offset. The copy throws if offset plus
                    // length goes past the source.
                    var chars = CharArray(length)
                    System.arraycopy(source, offset, chars, 0, length)
                    if (maskBytes != null) {
                        val mixed = CharArray(length)
                        cursor.position = 0
                        var previous = '\u0000'
                        while (cursor.position < length) {
                            val position = cursor.position
                            val current = chars[cursor.position]
                            // A mask byte of 1 picks one two-argument function and anything else
                            // picks the other. Both receive the current char and the previous
                            // output char.
                            if (maskBytes[cursor.position].toInt() == 1) {
                                mixed[position] = invokeUnwrapped {
                                    var method: Any? = MethodCache.cached(-1252299814)
                                    if (method == null) {
                                        method = MethodCache.resolve(
                                            KeyEvent.keyCodeFromString("") + 40,
                                            40 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                            KeyEvent.getDeadChar(0, 0).toChar(),
                                            1603944416,
                                            false,
                                            "",
                                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                                        )
                                    }
                                    (method as Method).invoke(null, current.code, previous.code) as Char
                                }
                            } else {
                                mixed[position] = invokeUnwrapped {
                                    var method: Any? = MethodCache.cached(-785313474)
                                    if (method == null) {
                                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                        method = MethodCache.resolve(
                                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 3908,
                                            TextUtils.indexOf("", "", 0) + 52,
                                            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                            1005602052,
                                            false,
                                            "",
                                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                                        )
                                    }
                                    (method as Method).invoke(null, current.code, previous.code) as Char
                                }
                            }
                            previous = mixed[cursor.position]
                            // The loop has no increment of its own, so cursor.position moves only
                            // if this reflective call, given the cursor twice, changes it.
                            invokeUnwrapped {
                                var method: Any? = MethodCache.cached(494981385)
                                if (method == null) {
                                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    val elapsedCpuTime = Process.getElapsedCpuTime()
                                    val first: Byte = 0
                                    val second = first
                                    method = MethodCache.resolve(
                                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 2892,
                                        (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 71,
                                        (54702 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                        -146701005,
                                        false,
                                        decodeName(first.toInt(), second.toInt(), second),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                    )
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            }
                        }
                        chars = mixed
                    }
                    // This rotates left by rotation. For example, with length 5 and rotation 2 the
                    // split is 3: copy[0..1] lands at chars[3..4] and copy[2..4] at chars[0..2],
                    // so "abcde" becomes "cdeab".
                    if (rotation > 0) {
                        val copy = CharArray(length)
                        System.arraycopy(chars, 0, copy, 0, length)
                        val split = length - rotation
                        System.arraycopy(copy, 0, chars, split, rotation)
                        System.arraycopy(copy, rotation, chars, 0, split)
                    }
                    // The reversal runs after the rotation, so with the example above "cdeab"
                    // becomes "baedc".
                    if (reverse) {
                        val reversed = CharArray(length)
                        cursor.position = 0
                        while (cursor.position < length) {
                            reversed[cursor.position] = chars[length - cursor.position - 1]
                            cursor.position++
                        }
                        chars = reversed
                    }
                    // Every char is lowered by params[2], the same value as shift. For example,
                    // with a shift of 1, 'b' becomes 'a'.
                    if (shift > 0) {
                        cursor.position = 0
                        while (cursor.position < length) {
                            chars[cursor.position] = chars[cursor.position] - params[2]
                            cursor.position++
                        }
                    }
                    // The result goes into out[0] because the function returns nothing, and
                    // callers cast it to String.
                    out[0] = String(chars)
                }

                // Builds a lookup name from nameBytes.
                private fun decodeName(first: Int, second: Int, count: Byte): String {
                    var value = 106 - second * 2
                    val source = nameBytes
                    val size = count * 4 + 1
                    var index = 3 - first * 2
                    val result = ByteArray(size)
                    var written = 0
                    // Only when nameBytes is null does the starting value become index minus
                    // value.
                    if (source == null) {
                        value = index + -value
                    }
                    while (true) {
                        result[written] = value.toByte()
                        if (++written == size) {
                            // each byte becomes the char with the same unsigned value
                            return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                        }
                        index++
                        value += -source!![index]
                    }
                }
            }
        }
    }

    /**
     * onStatusChange has an empty default, so implementers must supply only onSuccess and onError.
     */
    interface AnalysisListener {
        fun onStatusChange(status: AnalysisStatus) {}

        fun onSuccess(result: RequestResult)

        fun onError(exception: OzException)
    }

    /**
     * Builder accumulates state across calls and returns itself from each setter for chaining.
     * Media go into a set, so adding the same media twice keeps one copy as judged by its equals.
     */
    class Builder {
        private val analyses = mutableListOf<Analysis>()
        private val mediaSet = mutableSetOf<OzAbstractMedia>()
        private val folderMeta = hashMapOf<String, String>()
        private var folderId: String? = null
        private var useInstantMode = false
        private var container: DataContainer? = null

        fun setFolderId(folderId: String?): Builder {
            this.folderId = folderId
            return this
        }

        fun uploadMedia(media: OzAbstractMedia): Builder {
            mediaSet.add(media)
            return this
        }

        fun uploadMedia(list: List<OzAbstractMedia>): Builder {
            mediaSet.addAll(list)
            return this
        }

        fun uploadMedia(vararg medias: OzAbstractMedia): Builder {
            mediaSet.addAll(medias)
            return this
        }

        /**
         * Each item goes through addAnalysis, so validation is per item and not atomic. For [a,
         * empty, c], a is added, the exception is thrown, and c is never reached.
         */
        fun addAnalyses(vararg analysisArray: Analysis): Builder {
            analysisArray.forEach { addAnalysis(it) }
            return this
        }

        fun addAnalyses(list: List<Analysis>): Builder {
            list.forEach { addAnalysis(it) }
            return this
        }

        /**
         * An analysis whose mediaList is empty is rejected immediately instead of failing later
         * when the request is built or run.
         */
        fun addAnalysis(analysis: Analysis): Builder {
            if (analysis.mediaList.isEmpty()) {
                throw NoMediaInAnalysisException(analysis)
            }
            analyses.add(analysis)
            return this
        }

        /**
         * Only one container is kept, and a later call replaces the earlier one.
         */
        fun addContainer(container: DataContainer): Builder {
            this.container = container
            return this
        }

        /**
         * Later pairs overwrite earlier ones with the same key. For example, ("k","1") then
         * ("k","2") leaves "2".
         */
        fun addFolderMeta(vararg pairs: Pair<String, String>): Builder {
            pairs.forEach {
                val (key, value) = it
                folderMeta[key] = value
            }
            return this
        }

        /**
         * putAll follows the same rule, so a key from the map replaces any value already stored
         * under it.
         */
        fun addFolderMeta(map: Map<String, String>): Builder {
            folderMeta.putAll(map)
            return this
        }

        fun useInstantMode(enabled: Boolean): Builder {
            useInstantMode = enabled
            return this
        }

        /**
         * At least one of media, analyses or a container is required. A builder holding only a
         * folder id and metadata throws NoAnalysisException.
         */
        fun build(): AnalysisRequest {
            if (mediaSet.isEmpty() && analyses.isEmpty() && container == null) {
                throw NoAnalysisException()
            }
            return AnalysisRequest(analyses, mediaSet, folderMeta, folderId, useInstantMode, container)
        }
    }
}
