/*
 * Holds one camera run's telemetry as an immutable record whose properties map to JSON keys
 * through Gson's SerializedName, and almost every property is nullable and defaults to null. The
 * two YUV layout properties instead default to strings built at construction time by the
 * companion's decode routine. That routine combines its arguments with shared tables and key
 * fields held in companion state, masked by an XOR constant. It resolves helper methods through
 * MethodRegistry, looking each up by a numeric id and loading it when the lookup returns null;
 * methodName supplies the names used for those loads.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * As a data class, its equals, hashCode, copy and toString cover every constructor property,
 * including the two decoded default strings, which are interned so equal results share one
 * instance.
 */
data class CameraRunTelemetry(
    @SerializedName("pre_capture_frames_quality_metrics")
    val preCaptureFramesQualityMetrics: List<Map<String, Any>>? = null,

    @SerializedName("camera_run_stacktrace")
    val cameraRunStacktrace: String? = null,

    @SerializedName("camera_id")
    val cameraId: String? = null,

    @SerializedName("lens_facing")
    val lensFacing: String? = null,

    @SerializedName("encoders")
    val encoders: List<String>? = null,

    @SerializedName("media_resolution")
    val mediaResolution: Resolution? = null,

    @SerializedName("preview_resolution")
    val previewResolution: Resolution? = null,

    @SerializedName("recording_duration")
    val recordingDuration: Int? = null,

    @SerializedName("alignment_attempts")
    val alignmentAttempts: Int? = null,

    @SerializedName("gesture_recording_attempts")
    val gestureRecordingAttempts: Int? = null,

    @SerializedName("init_camera_time")
    val initCameraTime: Int? = null,

    @SerializedName("first_gesture_capture_time")
    val firstGestureCaptureTime: Long? = null,

    @SerializedName("yuv_scheme")
    val yuvScheme: String = decode(
        (Process.myTid() shr 22).toByte(),
        View.getDefaultSize(0, 0) + 1276394189,
        -127 - TextUtils.indexOf("", "", 0),
        (View.resolveSizeAndState(0, 0, 0) - 72).toShort(),
        Process.getElapsedCpuTime().sign + 755667819
    ).intern(),

    @SerializedName("yuv_storage_order")
    val yuvStorageOrder: String = decode(
        TextUtils.getOffsetBefore("", 0).toByte(),
        1276394189 - TextUtils.getCapsMode("", 0, 0),
        (ViewConfiguration.getDoubleTapTimeout() shr 16) - 127,
        ((ViewConfiguration.getScrollBarSize() shr 8) - 72).toShort(),
        View.getDefaultSize(0, 0) + 755667820
    ).intern(),

    @SerializedName("y_length_bytes")
    val yLengthBytes: Int? = null,

    @SerializedName("u_length_bytes")
    val uLengthBytes: Int? = null,

    @SerializedName("v_length_bytes")
    val vLengthBytes: Int? = null,

    @SerializedName("bytes_per_row")
    val bytesPerRow: Int? = null,

    @SerializedName("y_height_bytes")
    val yHeightBytes: Int? = null,

    @SerializedName("gyroscope_values")
    val gyroscopeValues: SensorValues? = null,

    @SerializedName("accelerometer_values")
    val accelerometerValues: SensorValues? = null,

    @SerializedName("media_hash_md5")
    val mediaHashMd5: String? = null,

    @SerializedName("media_hash_sha256")
    val mediaHashSha256: String? = null,

    @SerializedName("media_iat")
    val mediaIat: Long? = null
) {
    companion object {
        /**
         * Table entries and keys are XORed with this 64-bit constant and then narrowed to Int,
         * Byte or Short, so only its low bits affect each result.
         */
        private const val XOR_KEY = 0x35516540a6074967L

        /**
         * Table read by methodName; it is a val, so the reference never changes.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * decode reads characters from this byte table when it is non-null and otherwise falls
         * back to the short buffer.
         */
        private var cipherBytes: ByteArray? = byteArrayOf()
        private var buffer: ShortArray? = null
        /**
         * These keys are passed to helpers or XORed with XOR_KEY to shift lengths and positions in
         * decode; being vars, any change alters every later decoded string.
         */
        private var indexKey: Int = 1962026483
        private var offsetKey: Int = -1509471975
        private var stepKey: Int = 367824075

        // Decodes a string from the cipher tables, using reflectively resolved helper methods.
        private fun decode(mask: Byte, seed: Int, lengthKey: Int, shift: Short, offset: Int): String {
            // DecodeState carries position, index, current and previous through the loop and into
            // the helper invoked below.
            val state = DecodeState()
            val builder = StringBuilder()
            var length = try {
                // A null from find means the method is not yet available, so it is loaded with
                // arguments computed from platform calls.
                var method = MethodRegistry.find(1761940153)
                if (method == null) {
                    // The nested ifs reduce the value to 1, 0 or -1 by its sign, and that sign
                    // adjusts the first load argument.
                    val minVolume = AudioTrack.getMinVolume()
                    val complexToFloat = TypedValue.complexToFloat(0)
                    method = MethodRegistry.load(
                        4298 - (if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1),
                        75 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        (6903 - (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1)).toChar(),
                        -2084288893, false, methodName(-1, 0, 3),
                        arrayOf<Class<*>>(Int::class.java, Int::class.java)
                    )
                }
                (method as Method).invoke(null, lengthKey, offsetKey) as Int
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException, so the
                // underlying cause is rethrown when present.
                throw e.cause ?: e
            }
            // Besides selecting the table read, missing adds one to the start position set further
            // down.
            val missing = length == -1
            if (missing) {
                var bytes = cipherBytes
                if (bytes != null) {
                    val source = bytes
                    val transformed = ByteArray(source.size)
                    // Each byte passes through a one-argument helper; the results go only into the
                    // local copy, not back into cipherBytes.
                    for (index in source.indices) {
                        transformed[index] = try {
                            var method = MethodRegistry.find(227563288)
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                method = MethodRegistry.load(
                                    5206 - (if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1),
                                    -16777174 - Color.rgb(0, 0, 0),
                                    (TextUtils.lastIndexOf("", '0') + 28683).toChar(),
                                    -414121182, false, methodName(-1, 0, 0),
                                    arrayOf<Class<*>>(Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, source[index].toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    bytes = transformed
                }
                // bytes is non-null exactly when cipherBytes is, so this picks the byte table over
                // the short buffer.
                if (bytes != null) {
                    val source = cipherBytes
                    val position = try {
                        var method = MethodRegistry.find(1761940153)
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            method = MethodRegistry.load(
                                globalActionKeyTimeout.sign + 4297,
                                75 - View.resolveSize(0, 0),
                                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 6903).toChar(),
                                -2084288893, false, methodName(-1, 0, 3),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, offset, indexKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // One entry, XORed and narrowed to a byte, plus the unmasked offsetKey,
                    // narrowed again, so the length falls in -128..127.
                    length = ((source!![position].toLong() xor XOR_KEY).toInt().toByte() +
                            (offsetKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    // The short-table variant of the same rule, giving a length in -32768..32767.
                    length = ((buffer!![offset + (indexKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (offsetKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                // Start at offset plus length minus two plus the unmasked indexKey, plus one in
                // the missing case; the loop reads downwards from here, one entry per later
                // character.
                state.position = offset + length - 2 + (indexKey.toLong() xor XOR_KEY).toInt() +
                        (if (missing) 1 else 0)
                // The result is cast to StringBuilder, so a helper returning anything else ends in
                // ClassCastException; state.current is then appended as the first character.
                val result = try {
                    val method = MethodRegistry.find(-696819591)
                    ((method ?: MethodRegistry.load(
                        Color.alpha(0) + 201, Color.alpha(0) + 35, Color.red(0).toChar(),
                        1018573891, false, "",
                        arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                    )) as Method).invoke(null, state, seed, stepKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = cipherBytes
                if (bytes != null) {
                    val source = bytes
                    bytes = ByteArray(source.size) { (source[it].toLong() xor XOR_KEY).toInt().toByte() }
                }
                // The table choice is fixed once for the whole loop and matches the one made for
                // the length.
                val useBytes = bytes != null
                // The first character is already in the builder, so the loop starts at 1 and
                // appends length minus one more.
                state.index = 1
                while (state.index < length) {
                    if (useBytes) {
                        // For example, with previous code 65 and a shifted entry that XORs with
                        // mask to 2, the next character has code 67.
                        val value = (cipherBytes!![state.position--].toLong() xor XOR_KEY).toInt().toByte()
                        state.current =
                            (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (buffer!![state.position--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current =
                            (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.index++
                }
            }
            // The builder, returned even when length was not positive, so the result is never
            // null.
            return builder.toString()
        }

        // Builds the name of a reflectively resolved helper method.
        private fun methodName(start: Int, lengthKey: Int, seed: Byte): String {
            var position = start + 4
            var value = 113 - seed
            val length = 1 - lengthKey * 2
            val source = nameBytes
            val result = ByteArray(length)
            var index = 0
            if (source == null) {
                // A null table lowers the starting value by the length.
                value += -length
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                position++
                if (next == length) {
                    // Masking with 0xFF keeps each character in 0..255 instead of sign-extending
                    // negative bytes.
                    return String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
                }
                // position was already incremented, so the first entry read is at start plus five.
                value += -source!![position]
                index = next
            }
        }
    }
}

/**
 * Lets this file refer to the Resolution type nested in ABFlags without its full package path.
 */
typealias Resolution = com.zenmebex.liveness.sdk.customization.ABFlags.Resolution

/** Readings of one motion sensor. */
class SensorValues
