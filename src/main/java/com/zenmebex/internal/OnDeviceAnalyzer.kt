/*
 * Runs two on-device checks over captured media: a biometry check that compares consecutive face
 * images with a pair model, and a quality check that scores frames from videos, shot archives or
 * document photos with a single-image model. Both entry points check model availability and
 * license permission first, and throw an exception whose message is built at runtime by
 * decodeString or decodeChars. Those decoders call static methods fetched through invokeCached and
 * read the key fields set by init. Scores are journaled through logScores, and file details are
 * built through fileInfo; both go through dispatch, which picks a branch with an integer identity.
 * The models are created lazily, and preloadModels can build them on a background thread.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.analysis.entity.Analysis
import com.zenmebex.liveness.sdk.analysis.entity.AnalysisResult
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzMediaTag
import com.zenmebex.liveness.sdk.exceptions.OzException
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Method
import java.util.zip.ZipInputStream
import kotlin.concurrent.thread

/**
 * As an object, every field below is shared by the whole process; init runs before the first
 * member access, so the key fields are set before any decode.
 */
object OnDeviceAnalyzer {

    /**
     * XORed with charKey, charKeyInt and charKeyChar in decodeChars to recover the values they
     * hold in masked form.
     */
    private const val CHAR_MASK = -0x2deba3888abdeb8eL // 0xd2145c7775421472
    /**
     * XORed with each cipherBytes or cipherShorts entry and with cipherShift and cipherOffset in
     * decodeString to unmask them.
     */
    private const val BYTE_MASK = 0x35516540a6074967L

    // Tables and keys of the encoded messages
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    /**
     * Stored masked; decodeChars XORs it with CHAR_MASK into every output char.
     */
    private var charKey = 0L
    /**
     * Passed unchanged to the method that yields the first char of a decodeString result.
     */
    private var cipherKey = 0
    /**
     * Used as the second argument of the length lookup and, once unmasked, added to a length read
     * from a table.
     */
    private var cipherShift = 0
    /**
     * When non-null, decodeString reads lengths and chars from this table instead of cipherShorts.
     */
    private var cipherBytes: ByteArray? = null
    private var charKeyChar = '\u0000'
    private var charKeyInt = 0
    private var cipherOffset = 0
    /**
     * Read only when cipherBytes is null.
     */
    private var cipherShorts: ShortArray? = null

    /**
     * Both decoders read nameBytes and the cipher fields, so both setters must run before any
     * message is decoded.
     */
    init {
        initNameTable()
        resetCipherKeys()
    }

    /**
     * Kotlin's default lazy is synchronized, so a preload thread and an analysis that race still
     * build each model once; if construction throws, the next access tries again.
     */
    private val qualityModel: ModelRunner<Bitmap, Float> by lazy { ModelRunner.quality() }

    private val faceDetector: FaceDetector by lazy { FaceDetector() }

    private val pairModel: ModelRunner<Pair<Bitmap, Bitmap>, Float> by lazy { ModelRunner.pair() }

    /**
     * Chooses between two jobs with a polynomial over its seven ints, all in wrapping 32-bit
     * arithmetic. If the expression is not 1, it reads args as type, scores, score, passed and
     * threshold, journals an analysis result and returns null. Otherwise it returns
     * buildFileInfo(args), which reads args[1] as a path. The callers pass selector and key pairs
     * -1577041356/1577041356 from logScores and 2082111096/-2082111095 from fileInfo, with
     * argument arrays shaped for the journal branch and the file-info branch respectively.
     */
    @JvmStatic
    fun dispatch(seed0: Int, seed1: Int, selector: Int, args: Array<Any?>, seed2: Int, seed3: Int, selectorKey: Int): Any? {
        val notSelector = selector.inv()
        val notKey = selectorKey.inv()
        val either = notSelector or notKey
        val partial = seed1.inv() or notSelector
        val mixA = (either or seed1).inv() or (partial or selectorKey).inv()
        val mixB = (seed1 or notSelector).inv() or either.inv()
        val mixC = partial.inv() or (notKey or selector).inv()
        // Int products and sums wrap on overflow, so sumSquared and check are taken modulo 2^32.
        val sum = selector + selectorKey + seed0 + 783392123 * seed3 + -786872706 * seed2
        val sumSquared = sum * sum
        val check = selector * 375823119 + 1642083618 + selectorKey * 375823682 + mixA * 563 + mixB * 1126 +
            mixC * 563 + 375824245 * seed0 + -117547465 * seed3 + 763984278 * seed2 + sumSquared * -763691008
        if (-1525980173 * selector + 1729888256 + 218870266 * selectorKey + mixA * 1744850439 +
            -805266418 * mixB + 1744850439 * mixC + 1963720704 * seed0 + -1731985408 * seed3 +
            -471334912 * seed2 + -600899584 * sumSquared + check * check * 1830354944 != 1
        ) {
            // These positions must match the order in which logScores fills its array.
            val type = args[0] as Analysis.Type
            @Suppress("UNCHECKED_CAST")
            val scores = args[1] as List<Float>
            // Read as Number so that either a Float or a Double score is accepted.
            val score = (args[2] as Number).toFloat()
            val passed = args[3] as Boolean
            val threshold = (args[4] as Number).toDouble()
            OzLivenessSDK.logger.logJournal(
                LogEvent.Type.ANALYSIS_RESULT,
                LogEvent.Data(
                    analysisType = type.name,
                    scores = scores,
                    score = score,
                    passed = passed,
                    threshold = threshold,
                ),
            )
            return null
        }
        // Only args[1] is read on this branch; fileInfo places the object itself in args[0].
        return buildFileInfo(args)
    }

    @JvmStatic
    fun preloadModels() {
        // Touching each lazy property builds it on a new thread; the call returns at once and does
        // not wait for the models.
        thread {
            qualityModel
            faceDetector
            pairModel
        }
    }

    /**
     * Guard order is model availability, then license, then the start log, then the image count.
     * The result scores the weakest consecutive pair.
     */
    @JvmStatic
    @Throws(OzException::class)
    fun runBiometryAnalysis(analysis: Analysis): AnalysisResult {
        // Each guard decodes its message into out[0] and throws it interned; the arguments are, in
        // order, the decoder's key, seed, length index, delta and offset index.
        if (!OnDeviceModels.available) {
            val out = arrayOfNulls<Any>(1)
            decodeString(
                View.combineMeasuredStates(0, 0).toByte(),
                553352144 - ImageFormat.getBitsPerPixel(0),
                -19 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                sign(PointF.length(0.0f, 0.0f)).toShort(),
                TextUtils.getCapsMode("", 0, 0) - 1791756382,
                out,
            )
            throw OzException((out[0] as String).intern())
        }
        if (!OzLivenessSDK.licenseManager.isOnDeviceAnalysisAllowed()) {
            val out = arrayOfNulls<Any>(1)
            decodeString(
                Color.red(0).toByte(),
                553352141 - sign(SystemClock.elapsedRealtime()),
                ExpandableListView.getPackedPositionType(0L) - 51,
                (ViewConfiguration.getFadingEdgeLength() shr 16).toShort(),
                -1791756310 - (ViewConfiguration.getTapTimeout() shr 16),
                out,
            )
            throw OzException((out[0] as String).intern())
        }
        // The start event is logged before the image checks, so an analysis with fewer than two
        // images still logs a start.
        logAnalysisStart(Analysis.Type.BIOMETRY, analysis.mediaList.map { it.mediaName }, pairModel.modelName, false)
        // Media without an image path are dropped silently and do not count toward the two needed.
        val imagePaths = analysis.mediaList.mapNotNull { it.imagePath }
        // No images at all takes the decodeChars message; exactly one image takes a decodeString
        // message.
        if (imagePaths.isEmpty()) {
            val out = arrayOfNulls<Any>(1)
            decodeChars(
                ((KeyEvent.getMaxKeyCode() shr 16) + 8652).toChar(),
                "\u0000\u0000\u0000\u0000",
                "",
                "",
                View.MeasureSpec.getMode(0),
                out,
            )
            throw OzException((out[0] as String).intern())
        }
        if (imagePaths.size < 2) {
            val out = arrayOfNulls<Any>(1)
            decodeString(
                (1 - sign(SystemClock.elapsedRealtimeNanos())).toByte(),
                TextUtils.indexOf("", "", 0, 0) + 553352138,
                (ViewConfiguration.getLongPressTimeout() shr 16) - 46,
                (sign(ViewConfiguration.getScrollFriction()) - 1).toShort(),
                -1791756270 - ExpandableListView.getPackedPositionGroup(0L),
                out,
            )
            throw OzException((out[0] as String).intern())
        }
        // Each image is compared with the next one; a failed comparison scores 0
        val scores = imagePaths.map { alignedFace(it) }.zipWithNext().map { (first, second) ->
            runCatching { pairModel.score(first to second) }.getOrDefault(0.0f)
        }
        // At least two paths give at least one pair, so the fallback is not reached. For example,
        // three images scoring 0.9 and 0.8 across their two pairs give 0.8, which fails at 0.84.
        val score = scores.minOrNull() ?: 0.0f
        val passed = score >= 0.84
        logScores(Analysis.Type.BIOMETRY, scores, score, passed, 0.84)
        // No per-media map is returned here; only the quality check fills one.
        return AnalysisResult(passed, analysis, score, null)
    }

    /**
     * Same two guards as biometry. On an untrusted device it returns a failing result with score
     * 1.0, without logging a start or running the model. Lower scores are better: a media passes
     * when its median frame score is below the threshold.
     */
    @JvmStatic
    @Throws(OzException::class)
    fun runQualityAnalysis(analysis: Analysis): AnalysisResult {
        if (!OnDeviceModels.available) {
            val out = arrayOfNulls<Any>(1)
            decodeString(
                ((Process.getThreadPriority(0) + 20) shr 6).toByte(),
                Process.getGidForName("") + 553352146,
                -19 - Color.red(0),
                TextUtils.getOffsetAfter("", 0).toShort(),
                TextUtils.getCapsMode("", 0, 0) - 1791756382,
                out,
            )
            throw OzException((out[0] as String).intern())
        }
        if (!OzLivenessSDK.licenseManager.isOnDeviceAnalysisAllowed()) {
            val out = arrayOfNulls<Any>(1)
            decodeString(
                sign(AudioTrack.getMinVolume()).toByte(),
                KeyEvent.normalizeMetaState(0) + 553352140,
                -50 - sign(SystemClock.elapsedRealtime()),
                TextUtils.indexOf("", "", 0).toShort(),
                -1791756310 - View.resolveSizeAndState(0, 0, 0),
                out,
            )
            throw OzException((out[0] as String).intern())
        }
        if (DeviceCheck.isUntrusted()) {
            return AnalysisResult(false, analysis, 1.0f, null)
        }
        // The hybrid flag selects both the start event type and the threshold.
        val hybrid = analysis.mode == Analysis.Mode.HYBRID
        logAnalysisStart(Analysis.Type.QUALITY, analysis.mediaList.map { it.mediaName }, qualityModel.modelName, hybrid)
        // Hybrid analyses use a lower threshold
        val threshold = if (hybrid) 0.3 else 0.5
        // Each media maps to a pair of pass flag and median; because associateWith keys by media,
        // equal media collapse into one entry, and the last one wins.
        val results = analysis.mediaList.associateWith { media ->
            val scores = qualityScores(media)
            // Mapping no scores to null makes the median default to 1.0, which fails at either
            // threshold.
            val sorted = scores.sorted().ifEmpty { null }
            val median = if (sorted != null) {
                // Even count, for example [0.1, 0.2, 0.4, 0.6]: middle is 2, so the median is (0.2
                // + 0.4) / 2 = 0.3. Odd count, for example [0.1, 0.2, 0.9]: the median is 0.2.
                val middle = sorted.size / 2
                if (sorted.size % 2 == 0) {
                    (sorted[middle - 1] + sorted[middle]) / 2
                } else {
                    sorted[middle]
                }
            } else {
                1.0f
            }
            // A median of 0.3 passes the 0.5 threshold but fails the hybrid 0.3, since the
            // comparison is strict.
            val passed = median < threshold
            logScores(Analysis.Type.QUALITY, scores, median, passed, threshold)
            passed to median
        }
        // The overall score is the highest median, so the analysis passes only if every media
        // passes; an empty media list gives 1.0 and fails.
        val maxScore = results.values.maxOfOrNull { it.second } ?: 1.0f
        return AnalysisResult(maxScore < threshold, analysis, maxScore, results)
    }

    /**
     * Builds a string with one char per dataText char. For each position it calls four cached
     * static methods with a shared CharCipherState, overwrites one key slot and one mask slot, and
     * XORs the new key char with the data char and the unmasked key fields. Key, mask and data
     * texts must be non-null because of the !! below.
     */
    private fun decodeChars(key: Char, maskText: String?, keyText: String?, dataText: String?, shift: Int, out: Array<Any?>) {
        val data = dataText?.toCharArray()
        val keyChars = keyText?.toCharArray()
        val maskChars = maskText?.toCharArray()
        val state = CharCipherState()
        // Later positions depend on earlier ones: each round overwrites maskCopy[second] and
        // keyCopy[second].
        val keyCopy = keyChars!!.copyOf()
        val maskCopy = maskChars!!.copyOf()
        keyCopy[0] = (keyCopy[0].code xor key.code).toChar()
        maskCopy[2] = (maskCopy[2].code + shift).toChar()
        val result = CharArray(data!!.size)
        state.position = 0
        while (state.position < result.size) {
            // first and second are indices into maskCopy and keyCopy. MethodCache is checked by id
            // first, and the lambda only runs when the id is not cached.
            val first = invokeCached(2041468518, {
                val base = nameBytes!![1]
                val negated = (-base).toByte()
                val threadTime = SystemClock.currentThreadTimeMillis()
                MethodCache.resolve(
                    View.getDefaultSize(0, 0) + 5369,
                    (Process.myTid() shr 22) + 40,
                    ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 5589).toChar(),
                    -1821441444,
                    false,
                    methodName((base - 1).toByte().toInt(), negated.toInt(), (negated + 1).toByte().toShort()),
                    arrayOf<Class<*>>(Any::class.java),
                )
            }, state) as Int
            val second = invokeCached(292433533, {
                val base = nameBytes!![1]
                val negated = (-base).toByte()
                MethodCache.resolve(
                    4606 - TextUtils.indexOf("", ""),
                    MotionEvent.axisFromString("") + 47,
                    (Color.red(0) + 26522).toChar(),
                    -72385977,
                    false,
                    methodName((base - 1).toByte().toInt(), negated.toInt(), (negated.toInt() and 0x34).toShort()),
                    arrayOf<Class<*>>(Any::class.java),
                )
            }, state) as Int
            // This call's return value is discarded; its arguments use the same 32718 multiplier
            // as the mixing call that follows.
            invokeCached(-913819564, {
                MethodCache.resolve(
                    sign(ViewConfiguration.getScrollFriction()) + 404,
                    42 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    (17866 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                    592014446,
                    false,
                    "",
                    arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java),
                )
            }, state, keyCopy[state.position % 4].code * 32718, maskCopy[first].code)
            // The mixed char replaces the mask slot, and state.value replaces the key slot at the
            // same index.
            val mixed = invokeCached(-140328202, {
                val base = nameBytes!![1]
                val negated = (-base).toByte()
                MethodCache.resolve(
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2470,
                    sign(PointF.length(0.0f, 0.0f)) + 43,
                    (1 - sign(SystemClock.elapsedRealtimeNanos())).toChar(),
                    493065932,
                    false,
                    methodName((base - 1).toByte().toInt(), negated.toInt(), (negated.toInt() and 0x33).toShort()),
                    arrayOf<Class<*>>(Int::class.java, Int::class.java),
                )
            }, keyCopy[second].code * 32718, maskCopy[first].code) as Char
            maskCopy[second] = mixed
            keyCopy[second] = state.value
            val index = state.position
            val dataChar = data[state.position]
            // Each field is XORed with CHAR_MASK to unmask it; charKeyInt and charKeyChar are
            // narrowed to an Int and a char first, and the whole value is cut to 16 bits by
            // toChar.
            result[index] = ((keyCopy[second].code xor dataChar.code).toLong() xor
                (charKey xor CHAR_MASK) xor
                (charKeyInt.toLong() xor CHAR_MASK).toInt().toLong() xor
                (charKeyChar.code.toLong() xor CHAR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            // Position advances only after the char is written, because every call in this round
            // reads state.position.
            state.position++
        }
        out[0] = String(result)
    }

    /**
     * Collects bitmaps by media type and scores each with the quality model. Any exception,
     * including the throw for an unsupported media type, is caught and yields an empty list, which
     * runQualityAnalysis turns into a failing median of 1.0.
     */
    private fun qualityScores(media: OzAbstractMedia): List<Float> = runCatching {
        val frames: List<Bitmap?> = when (media) {
            is OzAbstractMedia.OzVideo -> {
                val retriever = MediaMetadataRetriever()
                // The retriever reads through the file descriptor, and the stream is closed once
                // setDataSource returns.
                FileInputStream(media.mediaSource.path).use { retriever.setDataSource(it.fd) }
                // The duration metadata is in milliseconds; multiplying by 1000 gives the
                // microseconds that getFrameAtTime takes. A missing value makes every sample time
                // 0.
                val durationUs = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L) * 1000
                // Head-turn videos skip the last frame
                val lastFrameTime = if (
                    media.tag in setOf(
                        OzMediaTag.VideoSelfieLeft,
                        OzMediaTag.VideoSelfieRight,
                        OzMediaTag.VideoSelfieHigh,
                        OzMediaTag.VideoSelfieDown,
                    )
                ) {
                    null
                } else {
                    durationUs
                }
                // A 4000 ms video gives times 0, 2,000,000 and 4,000,000 µs; for the four listed
                // tags the last time is dropped.
                val frameTimes = listOfNotNull(0L, durationUs / 2L, lastFrameTime)
                // Below API 26 only one frame is taken with frameAtTime, although all of
                // frameTimes are still logged.
                val videoFrames = if (Build.VERSION.SDK_INT < 26) {
                    listOf(retriever.frameAtTime)
                } else {
                    frameTimes.map { retriever.getFrameAtTime(it, MediaMetadataRetriever.OPTION_CLOSEST) }
                }
                retriever.release()
                // Formatted as height then width, for example "1920x1080" for a frame 1920 tall.
                val resolution = videoFrames.firstOrNull()?.let { it.height.toString() + "x" + it.width } ?: ""
                OzLivenessSDK.logger.logJournal(
                    LogEvent.Type.VIDEO_FRAMES,
                    LogEvent.Data(
                        videoInfo = LogEvent.Data.VideoInfo(
                            media.mediaName,
                            media.mediaSource.sourceName,
                            durationUs,
                            resolution,
                            media.mediaSource.size,
                            frameTimes,
                        ),
                    ),
                )
                videoFrames
            }
            is OzAbstractMedia.OzShotSet -> runCatching {
                // generateSequence stops when nextEntry returns null. Each entry is decoded from
                // the stream, and undecodable entries become null and are filtered later. Any
                // archive failure gives no frames.
                ZipInputStream(media.mediaSource.openStream()).use { stream ->
                    generateSequence { stream.nextEntry }.map { BitmapFactory.decodeStream(stream) }.toList()
                }
            }.getOrDefault(emptyList())
            is OzAbstractMedia.OzDocumentPhoto -> {
                OzLivenessSDK.logger.logJournal(
                    LogEvent.Type.DOCUMENT_PHOTO,
                    LogEvent.Data(fileInfo = fileInfo(media.photoPath)),
                )
                // decodeFile may return null, which the filter below removes.
                listOf(BitmapFactory.decodeFile(media.photoPath))
            }
            else -> {
                val out = arrayOfNulls<Any>(1)
                decodeString(
                    (sign(ViewConfiguration.getGlobalActionKeyTimeout()) - 1).toByte(),
                    553352146 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                    -70 - KeyEvent.normalizeMetaState(0),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toShort(),
                    sign(TypedValue.complexToFraction(0, 0.0f, 0.0f)) - 1791756225,
                    out,
                )
                throw OzException((out[0] as String).intern())
            }
        }
        // A null frame list never reaches the model; an empty frame list gives an empty score
        // list.
        frames.filterNotNull().ifEmpty { null }?.map { qualityModel.score(it) } ?: emptyList()
    }.getOrDefault(emptyList())

    /**
     * Crops the image to portrait, then aligns it with the first landmarks detection found. If
     * nothing is detected or points() is null, the cropped image is returned unaligned. A point
     * (120, 160) becomes (0.5, 0.5).
     */
    private fun alignedFace(path: String): Bitmap {
        val bitmap = cropToPortrait(path)
        val landmarks = faceDetector.detect(bitmap).values
            .filterIsInstance<Detection.Landmarks>()
            .firstOrNull() ?: return bitmap
        // The first coordinate of a point is scaled by 240, the others by 320
        val points = landmarks.points()?.map { point ->
            point.mapIndexed { index, value -> value.toDouble() / (if (index == 0) 240 else 320) }.toDoubleArray()
        }?.toTypedArray() ?: return bitmap
        OzLivenessSDK.logger.logJournal(
            LogEvent.Type.FACE_LANDMARKS,
            LogEvent.Data(landmarks = LogEvent.Data.LandmarksInfo(fileInfo(path), points.map { it.toList() })),
        )
        return FaceAligner.alignBitmap(bitmap, points)
    }

    // Crops the image from the top left corner to a 3:4 aspect ratio
    private fun cropToPortrait(path: String): Bitmap {
        val bitmap = BitmapFactory.decodeFile(path)
        val width = bitmap.width
        val height = bitmap.height
        // Compares width to height at 3:4 in integers. A 1000×1000 image (4000 vs 3000) is cropped
        // to 750×1000. A 600×1000 image (2400 vs 3000) is cropped to 600×800. An exact 3:4 image
        // is returned as is.
        val size = when (compareValues(width * 4, height * 3)) {
            -1 -> Size(width, (width / 0.75f).toInt())
            1 -> Size((height * 0.75f).toInt(), height)
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, size.width, size.height)
    }

    /**
     * Gets a length from a cached method. If that gives -1, it reads the length from a table at
     * offsetIndex instead and sets flag, which moves the start by one. For a positive length, the
     * first char comes from a cached call with seed, cipherKey and the builder. Each later char is
     * the previous char plus a table entry that is unmasked, shifted by delta, cut to the table's
     * width and XORed with key. A length of 0 or less gives an empty string.
     */
    private fun decodeString(key: Byte, seed: Int, lengthIndex: Int, delta: Short, offsetIndex: Int, out: Array<Any?>) {
        val state = StringCipherState()
        val builder = StringBuilder()
        var length = invokeCached(1761940153, {
            val base = nameBytes!![1]
            val negated = (-base).toByte()
            MethodCache.resolve(
                4298 - TextUtils.getOffsetAfter("", 0),
                75 - (ViewConfiguration.getTapTimeout() shr 16),
                (6903 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                -2084288893,
                false,
                methodName((base - 1).toByte().toInt(), negated.toInt(), (negated.toInt() and 7).toShort()),
                arrayOf<Class<*>>(Int::class.java, Int::class.java),
            )
        }, lengthIndex, cipherShift) as Int
        val flag = if (length == -1) 1 else 0
        if (flag != 0) {
            var bytes = cipherBytes
            if (bytes != null) {
                val source = bytes
                bytes = ByteArray(source.size) { i ->
                    invokeCached(227563288, {
                        val table = nameBytes!!
                        val base = table[1]
                        MethodCache.resolve(
                            sign(PointF.length(0.0f, 0.0f)) + 5206,
                            (Process.myPid() shr 22) + 42,
                            (28683 - sign(SystemClock.elapsedRealtime())).toChar(),
                            -414121182,
                            false,
                            methodName((base - 1).toByte().toInt(), (-base).toByte().toInt(), table.size.toByte().toShort()),
                            arrayOf<Class<*>>(Int::class.java),
                        )
                    }, source[i].toInt()) as Byte
                }
            }
            // The byte table is used when cipherBytes is non-null; otherwise the short table is
            // read.
            length = if (bytes != null) {
                val index = invokeCached(1761940153, {
                    val base = nameBytes!![1]
                    val negated = (-base).toByte()
                    MethodCache.resolve(
                        4298 - ((Process.getThreadPriority(0) + 20) shr 6),
                        KeyEvent.keyCodeFromString("") + 75,
                        (((Process.getThreadPriority(0) + 20) shr 6) + 6903).toChar(),
                        -2084288893,
                        false,
                        methodName((base - 1).toByte().toInt(), negated.toInt(), (negated.toInt() and 7).toShort()),
                        arrayOf<Class<*>>(Int::class.java, Int::class.java),
                    )
                }, offsetIndex, cipherOffset) as Int
                ((cipherBytes!![index].toLong() xor BYTE_MASK).toInt().toByte() +
                    (cipherShift.toLong() xor BYTE_MASK).toInt()).toByte().toInt()
            } else {
                ((cipherShorts!![offsetIndex + (cipherOffset.toLong() xor BYTE_MASK).toInt()].toLong() xor BYTE_MASK).toInt().toShort() +
                    (cipherShift.toLong() xor BYTE_MASK).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            // Start at the last entry of this message and read downward. With offsetIndex 10,
            // length 5, flag 0 and unmasked cipherOffset c, the start is 13 + c, and the loop
            // reads 13 + c down to 10 + c for the four remaining chars.
            state.offset = offsetIndex + length - 2 + (cipherOffset.toLong() xor BYTE_MASK).toInt() + flag
            val target = invokeCached(-696819591, {
                MethodCache.resolve(
                    Color.alpha(0) + 201,
                    Drawable.resolveOpacity(0, 0) + 35,
                    ExpandableListView.getPackedPositionType(0L).toChar(),
                    1018573891,
                    false,
                    "",
                    arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java, Any::class.java),
                )
            }, state, seed, cipherKey, builder) as StringBuilder
            // After the call, state.current is the first char, and it becomes the base for the
            // delta chain.
            target.append(state.current)
            state.previous = state.current
            var bytes = cipherBytes
            if (bytes != null) {
                val source = bytes
                bytes = ByteArray(source.size) { i -> (source[i].toLong() xor BYTE_MASK).toInt().toByte() }
            }
            val useBytes = bytes != null
            state.index = 1
            while (state.index < length) {
                if (useBytes) {
                    val value = (cipherBytes!![state.offset--].toLong() xor BYTE_MASK).toInt().toByte()
                    // Chars are running sums: if (value + delta) cut to a byte and XORed with key
                    // gives 2, and the previous char is 97, the next is 99. The cut wraps, so 120
                    // + 10 becomes -126.
                    state.current = (state.previous.code + ((value + delta).toByte().toInt() xor key.toInt())).toChar()
                } else {
                    val value = (cipherShorts!![state.offset--].toLong() xor BYTE_MASK).toInt().toShort()
                    state.current = (state.previous.code + ((value + delta).toShort().toInt() xor key.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.index++
            }
        }
        out[0] = builder.toString()
    }

    // Looks up or resolves a cached static method and calls it, rethrowing the cause of a failure
    private fun invokeCached(id: Int, resolve: () -> Any?, vararg args: Any?): Any? =
        try {
            ((MethodCache.find(id) ?: resolve()) as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Unwraps the invocation wrapper so callers see the exception the target threw, or the
            // original one if it has no cause.
            throw e.cause ?: e
        }

    private fun logAnalysisStart(type: Analysis.Type, mediaNames: List<String>, modelName: String, hybrid: Boolean) {
        val event = if (hybrid) {
            LogEvent.Type.HYBRID_ANALYSIS_STARTED
        } else {
            LogEvent.Type.ANALYSIS_STARTED
        }
        OzLivenessSDK.logger.logJournal(
            event,
            LogEvent.Data(analysisType = type.name, mediaNames = mediaNames, modelName = modelName),
        )
    }

    /**
     * Any failure, such as a missing file or a bitmap that decodes to null, gives null. The hash
     * is empty when calculateHash returns null. The extension is the text after the last decoded
     * delimiter, or the whole path if the delimiter is absent.
     */
    private fun buildFileInfo(args: Array<Any?>): LogEvent.Data.FileInfo? {
        val path = args[1] as String
        return runCatching {
            val hash = calculateHash(File(path)) ?: ""
            val bitmap = BitmapFactory.decodeFile(path)
            val resolution = bitmap.height.toString() + "x" + bitmap.width
            val size = File(path).length()
            val out = arrayOfNulls<Any>(1)
            decodeChars(
                (KeyEvent.getDeadChar(0, 0) + 14634).toChar(),
                "\u0000\u0000\u0000\u0000",
                "",
                "",
                -89712192 - sign(ViewConfiguration.getScrollFriction()),
                out,
            )
            val extension = path.substringAfterLast((out[0] as String).intern())
            LogEvent.Data.FileInfo(path, hash, extension, size, resolution)
        }.getOrNull()
    }

    private fun logScores(type: Analysis.Type, scores: List<Float>, score: Float, passed: Boolean, threshold: Double) {
        // Packed in the order dispatch reads on its journal branch.
        val args = arrayOf<Any?>(type, scores, score, passed, threshold)
        val first = CallKeys.next()
        val second = CallKeys.next()
        val third = CallKeys.next()
        // Four keys are drawn in order, but the second goes in as seed0, the first as seed1, the
        // fourth as seed2 and the third as seed3.
        dispatch(second, first, -1577041356, args, CallKeys.next(), third, 1577041356)
    }

    private fun fileInfo(path: String): LogEvent.Data.FileInfo? {
        // dispatch's file-info branch reads only args[1], the path.
        val args = arrayOf<Any?>(this, path)
        val first = CallKeys.next()
        val second = CallKeys.next()
        val third = CallKeys.next()
        return dispatch(second, first, 2082111096, args, CallKeys.next(), third, -2082111095) as LogEvent.Data.FileInfo?
    }

    /**
     * Stores every key in masked form. cipherBytes is set to a non-null empty array, so
     * decodeString takes the byte-table branch, and cipherShorts is left as it was.
     */
    internal fun resetCipherKeys() {
        cipherOffset = -859094727
        cipherShift = -1509471941
        cipherKey = 2030292452
        cipherBytes = byteArrayOf()
        charKey = -3308918158072343438L
        charKeyInt = 1967264882
        charKeyChar = '\uce25'
    }

    /**
     * Produces count × 4 + 1 chars. The first is 117 minus seed, and each next one subtracts
     * nameBytes at start + 5, start + 6 and so on; for example, count 1 reads indices start + 5
     * through start + 8. Each value is cut to a byte and read as a char from 0 to 255.
     */
    private fun methodName(count: Int, start: Int, seed: Short): String {
        var value = 117 - seed
        var position = start + 4
        val last = count * 4
        val source = nameBytes
        val bytes = ByteArray(last + 1)
        val index0 = 0
        var index = index0
        if (source == null) {
            value = position + -last
        }
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            position++
            index++
            value += -source!![position]
        }
    }

    /**
     * Called from init before resetCipherKeys; it is internal so the table can be set again.
     */
    internal fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 215
    }

    /**
     * Returns -1, 0 or 1, used to turn platform return values into small offsets.
     */
    private fun sign(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

    /**
     * A NaN input fails both tests and maps to -1.
     */
    private fun sign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1
}
