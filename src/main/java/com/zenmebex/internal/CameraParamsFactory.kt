/*
 * Builds a CameraParams snapshot for one camera2 device: build reads the camera characteristics,
 * works out whether the sensor is turned against the display, and from that derives the display
 * size, sensor optics, a capture size, a preview size and an fps range. chooseCaptureSize and
 * choosePreviewSize both keep only exact 4:3 sizes under a cap, using fallbackSize as the ratio,
 * and fall back to 640x480 when none fits. Strings such as the window service name and log text
 * are produced at run time by decodeString and decodeSymbols. These read the table fields of this
 * object and call methods looked up through ReflectionCache, which stores each method under an id
 * after its first load. methodName builds some of those lookup names from methodNameBytes.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.AudioTrack
import android.media.ImageReader
import android.media.MediaRecorder
import android.os.Process
import android.text.TextUtils
import android.util.Range
import android.util.Size
import android.util.SizeF
import android.util.TypedValue
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.customization.OzConfig
import java.lang.reflect.Method
import kotlin.math.abs
import kotlin.math.atan

object CameraParamsFactory {

    /**
     * Byte table read by methodName; each byte after the first is added to a running value to form
     * the next name character.
     */
    private var methodNameBytes: ByteArray? = byteArrayOf()

    /**
     * Character table that decodeString maps through a reflective method and then slices with the
     * offset and length it is given.
     */
    private var charTable: CharArray? = charArrayOf()

    /**
     * Character table that decodeSymbols maps and then indexes with input codes shifted by an
     * offset.
     */
    private var symbolTable: CharArray? = charArrayOf()

    /**
     * Not used directly: decodeSymbols passes it through a reflective method, and the result is
     * the key subtracted from every looked-up table character.
     */
    private var symbolKey = 1898751173

    /**
     * decodeSymbols reads the char input only when useByteInput is false and this flag is true.
     */
    private var useCharInput = true

    /**
     * Checked first in decodeSymbols, so the byte input wins over both the char input and the code
     * array.
     */
    private var useByteInput = true

    /**
     * 4:3 reference ratio: the size filters compare against it by cross-multiplying, and
     * scaleToWidth derives every cap and fallback size from it.
     */
    private val fallbackSize = Size(4, 3)

    internal fun build(
        context: Context,
        cameraId: String?,
        characteristics: CameraCharacteristics?,
        encoderOrientation: Int,
        config: OzConfig,
        isImageSession: Boolean = true,
    ): CameraParams {
        // With no id or characteristics nothing can be queried, so an empty params object is
        // returned instead of throwing.
        if (cameraId == null || characteristics == null) {
            return CameraParams.empty()
        }

        // The decoded name lands in slot 0 of this one-element array. The cast below requires the
        // service it names to be a WindowManager.
        val serviceName = arrayOfNulls<Any>(1)
        decodeString(true, "", intArrayOf(), serviceName)
        val windowManager: WindowManager = context.getSystemService((serviceName[0] as String).intern()) as WindowManager

        val streamConfigurationMap: StreamConfigurationMap? = characteristics[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]

        // Sensors that do not report an orientation are treated as mounted at 90 degrees.
        val sensorOrientation = characteristics[CameraCharacteristics.SENSOR_ORIENTATION] ?: 90

        // An orientation set in the config overrides the sensor value. A value that matches no
        // Orientation's degrees, such as 45, gives DEFAULT.
        val configOrientation =
            AnalysisModels.Orientation.values()
                .find { it.degrees() == (config.orientation ?: sensorOrientation) } ?: AnalysisModels.Orientation.DEFAULT

        // True when the sensor is a quarter turn off the current display rotation. It swaps the
        // display dimensions below and the physical sensor size in getSensorInfo.
        val frontOrientation = isDimensionSwapped(sensorOrientation, windowManager.defaultDisplay.rotation)

        val sensorInfo = getSensorInfo(characteristics, frontOrientation)

        // The stream class whose output sizes are asked for depends on whether the session
        // captures images or records video.
        val inputClass = if (isImageSession) ImageReader::class.java else MediaRecorder::class.java

        val sizes: Array<Size>? =
            streamConfigurationMap
                ?.getOutputSizes(inputClass)
                ?.run {
                    // An empty size list becomes null, so the elvis below falls back to the
                    // YUV_420_888 sizes. A null map leaves sizes null.
                    ifEmpty { null }
                }
                ?: streamConfigurationMap?.getOutputSizes(ImageFormat.YUV_420_888)

        val displayMetrics = context.resources.displayMetrics

        // Example: a 1080x2400 portrait screen with a 90-degree sensor at ROTATION_0 is swapped,
        // giving Size(2400, 1080).
        val displaySize: Size =
            if (!frontOrientation) {
                Size(
                    displayMetrics.widthPixels,
                    displayMetrics.heightPixels,
                )
            } else {
                Size(
                    displayMetrics.heightPixels,
                    displayMetrics.widthPixels,
                )
            }

        // The preview is matched to the display's pixel count, while the capture size honours the
        // configured resolution first.
        val previewSize = choosePreviewSize(streamConfigurationMap, configOrientation, displaySize)
        val captureSize = chooseCaptureSize(sizes, config.resolution)

        // Both the single fps range picked by getFpsRange and the full list of AE target ranges
        // are passed on, so callers can choose either.
        return CameraParams(
            cameraId,
            configOrientation,
            captureSize,
            sensorInfo,
            previewSize,
            displaySize,
            encoderOrientation,
            sizes?.toList(),
            getFpsRange(characteristics),
            characteristics[CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES]?.toList(),
            characteristics[CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES]?.toList(),
            characteristics[CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE],
            characteristics[CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP]?.toFloat(),
            characteristics[CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE],
            characteristics[CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES]?.toList(),
        )
    }

    /**
     * Lets Java callers reach the shared 4:3 size as a static method.
     */
    @JvmStatic
    fun getFallbackSize() = fallbackSize

    private fun chooseCaptureSize(sizes: Array<Size>?, resolution: Size?): Size {
        // The logger is the first element of every args array dispatched below.
        val logger = OzLivenessSDK.getLogger()

        // Each log call decodes a tag and a message into one-element arrays, interns them, and
        // hands them to SdkLogger.dispatch with four values from CallKeys.Source.next and two
        // fixed constants.
        val startTag = arrayOfNulls<Any>(1)
        decodeSymbols(null, 126 - KeyEvent.getModifierMetaStateMask().toByte(), null, "", startTag)
        val startMessage = arrayOfNulls<Any>(1)
        decodeSymbols(null, TextUtils.indexOf("", '0', 0, 0) + 128, null, "", startMessage)
        val startArgs = arrayOf<Any?>(logger, (startTag[0] as String).intern(), (startMessage[0] as String).intern())
        val startKeyA = CallKeys.Source.next()
        val startKeyB = CallKeys.Source.next()
        SdkLogger.dispatch(CallKeys.Source.next(), -1571076259, startKeyB, startArgs, startKeyA, CallKeys.Source.next(), 1571076261)

        // Logs each candidate size, appended to the decoded message. A null array logs nothing.
        sizes?.forEach { size ->
            val tag = arrayOfNulls<Any>(1)
            decodeSymbols(null, 127 - View.combineMeasuredStates(0, 0), null, "", tag)
            val maxVolume = AudioTrack.getMaxVolume()
            val message = arrayOfNulls<Any>(1)
            decodeSymbols(null, 128 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1), null, "", message)
            val args = arrayOf<Any?>(logger, (tag[0] as String).intern(), (message[0] as String).intern() + size)
            val keyA = CallKeys.Source.next()
            val keyB = CallKeys.Source.next()
            SdkLogger.dispatch(CallKeys.Source.next(), -1571076259, keyB, args, keyA, CallKeys.Source.next(), 1571076261)
        }

        // A configured resolution is returned as is when it appears in the list, even if it is not
        // 4:3. Size equality compares width and height, so 1280x720 matches 1280x720.
        if (resolution != null && sizes?.contains(resolution) == true) {
            val tagOffset = 126 - Process.getGidForName("")
            val tag = arrayOfNulls<Any>(1)
            decodeSymbols(null, tagOffset, null, "", tag)
            val message = arrayOfNulls<Any>(1)
            decodeSymbols(null, 127 - (ViewConfiguration.getDoubleTapTimeout() shr 16), null, "", message)
            val args = arrayOf<Any?>(logger, (tag[0] as String).intern(), (message[0] as String).intern() + resolution)
            val keyA = CallKeys.Source.next()
            val keyB = CallKeys.Source.next()
            SdkLogger.dispatch(CallKeys.Source.next(), -1571076259, keyB, args, keyA, CallKeys.Source.next(), 1571076261)
            return resolution
        }

        // Reached when no resolution is configured or the device lacks it. The choice is logged
        // before the size is computed.
        val fallbackTag = arrayOfNulls<Any>(1)
        decodeSymbols(null, -16777089 - Color.rgb(0, 0, 0), null, "", fallbackTag)
        val fallbackMessage = arrayOfNulls<Any>(1)
        decodeString(true, "", intArrayOf(), fallbackMessage)
        val fallbackArgs = arrayOf<Any?>(logger, (fallbackTag[0] as String).intern(), (fallbackMessage[0] as String).intern())
        val fallbackKeyA = CallKeys.Source.next()
        val fallbackKeyB = CallKeys.Source.next()
        SdkLogger.dispatch(CallKeys.Source.next(), -1571076259, fallbackKeyB, fallbackArgs, fallbackKeyA, CallKeys.Source.next(), 1571076261)

        // The cap is 960x720. Example: from 1280x960, 960x720, 640x480 and 1280x720, only the last
        // two 4:3 sizes under the cap survive, and the widest gives 960x720.
        val maxSize = scaleToWidth(fallbackSize, 960)
        return sizes
            ?.asSequence()
            ?.filter {
                (it.width * fallbackSize.height) == (it.height * fallbackSize.width) &&
                    it.width <= maxSize.width &&
                    it.height <= maxSize.height
            }?.maxByOrNull { it.width }
            ?: scaleToWidth(fallbackSize, 640)
    }

    /**
     * Picks a 4:3 SurfaceTexture size no larger than 1280x960 whose pixel count is closest to the
     * display's, falling back to 640x480.
     */
    private fun choosePreviewSize(
        map: StreamConfigurationMap?,
        orientation: AnalysisModels.Orientation,
        displaySize: Size,
    ): Size {
        val sizes = map?.getOutputSizes(SurfaceTexture::class.java)
        val targetPixels = displaySize.width * displaySize.height
        val maxSize = scaleToWidth(fallbackSize, 1280)

        val analysingSize =
            sizes
                ?.asSequence()
                ?.filter {
                    (it.width * fallbackSize.height) == (it.height * fallbackSize.width) &&
                        it.width <= maxSize.width &&
                        it.height <= maxSize.height
                }?.minByOrNull {
                    // Example: a 2400x1080 display has 2,592,000 pixels. 1280x960 (1,228,800) is
                    // nearer than 640x480 (307,200), so 1280x960 wins.
                    abs(targetPixels - (it.width * it.height))
                } ?: scaleToWidth(fallbackSize, 640)

        // Only the ROTATED orientation passes the chosen size through SizeUtils.rotate; every
        // other orientation returns it unchanged.
        if (orientation == AnalysisModels.Orientation.ROTATED) {
            return SizeUtils.rotate(analysingSize)
        }
        return analysingSize
    }

    // True when the sensor is turned a quarter turn against the display rotation
    private fun isDimensionSwapped(
        sensorOrientation: Int,
        displayRotation: Int,
    ): Boolean {
        // Example: ROTATION_90 with a sensor at 0 degrees gives true. Unlisted rotations or sensor
        // angles such as 45 fall through to false.
        when (displayRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                when (sensorOrientation) {
                    90, 270 -> return true
                }
            }

            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                when (sensorOrientation) {
                    0, 180 -> return true
                }
            }
        }
        return false
    }

    private fun getSensorInfo(
        characteristics: CameraCharacteristics,
        overrideSensor: Boolean,
    ): SensorInfo {
        // Missing focal lengths give an empty list, so the field-of-view list is empty too.
        val focalLengths = characteristics[CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS]?.toList() ?: emptyList()

        // The physical size is stored with width and height swapped when the sensor is turned
        // against the display, so the angles below follow the display axes. A missing size makes
        // fov null.
        val physicalSize =
            characteristics[CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE]?.run {
                if (overrideSensor) SizeF(this.height, this.width) else SizeF(this.width, this.height)
            }

        val fov =
            physicalSize?.let { size ->
                focalLengths.map { focal ->
                    val doubledFocal = focal * 2f
                    // Field of view = 2·atan(d / 2f) in degrees. Example: width 6.4 mm and focal
                    // 4.0 mm give atan(0.8) ≈ 0.675 rad, doubled to about 77.3 degrees.
                    val hfov = (atan(size.width / doubledFocal) * 2f * 180f / Math.PI).toFloat()
                    val wfov = (2f * atan(size.height / doubledFocal) * 180f / Math.PI).toFloat()

                    CameraSpecs.Lens.Optics.FieldOfView(hfov, wfov)
                }
            }

        // fov holds one FieldOfView per focal length, in the same order as focalLengths.
        return SensorInfo(
            physicalSize,
            focalLengths,
            fov,
        )
    }

    private fun getFpsRange(characteristics: CameraCharacteristics): Range<Int>? {
        val targetFpsRanges: Array<Range<Int>>? = characteristics[CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES]

        // Devices that report no AE target ranges get no fps range.
        if (targetFpsRanges == null) {
            return null
        }

        // Keeps ranges topping out at 30 fps that can drop to 20 or below, then takes the highest
        // upper bound. Example: [15,15], [15,30], [30,30], [7,60] yields [15,30]. maxByOrNull
        // keeps the first of equal maxima and gives null when nothing passes.
        return targetFpsRanges.filter {
            it.upper <= 30 && it.lower <= 20
        }.maxByOrNull { it.upper }
    }

    // Keeps the aspect ratio of the given size at the given width
    private fun scaleToWidth(ratio: Size, width: Int): Size = Size(width, ratio.height * width / ratio.width)

    // Decodes an obfuscated string into result[0]
    private fun decodeString(
        shortCircuit: Boolean,
        paramStr: String?,
        paramArr: IntArray,
        result: Array<Any?>,
    ) {
        val bytes = paramStr?.toByteArray(charset(""))
        val cursor = DecodeCursor()
        // paramArr must hold at least four values: offset, length, shift and rotation, in that
        // order.
        val offset = paramArr[0]
        val length = paramArr[1]
        val shift = paramArr[2]
        val rotation = paramArr[3]
        var table = charTable
        try {
            // Each table character is first passed through a one-int reflective method. The method
            // is loaded only when ReflectionCache has nothing under this id.
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    var method = ReflectionCache.get(-1472096497)
                    if (method == null) {
                        method = ReflectionCache.load(
                            TextUtils.getCapsMode("", 0, 0) + 4876,
                            36 - KeyEvent.normalizeMetaState(0),
                            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                            1115734837,
                            false,
                            methodName(0, 0, -1),
                            arrayOf<Class<*>>(Integer.TYPE),
                        )
                    }
                    mapped[i] = (method as Method).invoke(null, table[i].code) as Char
                }
                table = mapped
            }
            // length characters are copied from the table starting at offset, so offset + length
            // must stay within the table.
            var chars = CharArray(length)
            var previous = '\u0000'
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    val current = chars[cursor.index]
                    if (bytes[cursor.index].toInt() == 1) {
                        var method = ReflectionCache.get(-1252299814)
                        if (method == null) {
                            method = ReflectionCache.load(
                                View.resolveSizeAndState(0, 0, 0) + 40,
                                39 - TextUtils.lastIndexOf("", '0'),
                                TextUtils.getCapsMode("", 0, 0).toChar(),
                                1603944416,
                                false,
                                "",
                                arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE),
                            )
                        }
                        decoded[position] = (method as Method).invoke(null, current.code, previous.code) as Char
                    } else {
                        var method = ReflectionCache.get(-785313474)
                        if (method == null) {
                            method = ReflectionCache.load(
                                3908 - (KeyEvent.getMaxKeyCode() shr 16),
                                51 - TextUtils.lastIndexOf("", '0', 0, 0),
                                (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                1005602052,
                                false,
                                "",
                                arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE),
                            )
                        }
                        decoded[position] = (method as Method).invoke(null, current.code, previous.code) as Char
                    }
                    previous = decoded[cursor.index]
                    // The loop body never increments cursor.index, so the loop relies on this
                    // reflective call to move it forward.
                    var advance = ReflectionCache.get(494981385)
                    if (advance == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        advance = ReflectionCache.load(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 2893,
                            (Process.myPid() shr 22) + 72,
                            (TextUtils.lastIndexOf("", '0') + 54704).toChar(),
                            -146701005,
                            false,
                            methodName(0, 2, -1),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                chars = decoded
            }
            // Rotates left by rotation places: with "abcde" and rotation 2, split is 3, giving
            // "cdeab". rotation must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // When set, the characters are reversed after the rotation.
            if (shortCircuit) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            // Lowers every code by shift. Example: 'd' with shift 3 becomes 'a'.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    chars[cursor.index] = (chars[cursor.index].code - shift).toChar()
                    cursor.index++
                }
            }
            result[0] = String(chars)
        } catch (e: Throwable) {
            // Unwraps the cause, such as the target exception of a failed reflective invoke, so
            // callers see the underlying error.
            throw e.cause ?: e
        }
    }

    // Decodes an obfuscated string from a symbol table into result[0]
    private fun decodeSymbols(
        codes: IntArray?,
        offset: Int,
        chars: String?,
        bytes: String?,
        result: Array<Any?>,
    ) {
        // Only the input chosen by the flags needs to be non-null. The !! below throws on a null
        // chosen input.
        val byteInput = bytes?.toByteArray(charset(""))
        val charInput = chars?.toCharArray()
        val state = DecodeState()
        var table = symbolTable
        try {
            // As in decodeString, each table character is first mapped through a reflective
            // one-int method, cached under its id.
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    var method = ReflectionCache.get(-1689325443)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = ReflectionCache.load(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 4372,
                            45 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (29075 - Color.red(0)).toChar(),
                            1905239111,
                            false,
                            methodName(0, 0xc, -1),
                            arrayOf<Class<*>>(Integer.TYPE),
                        )
                    }
                    mapped[i] = (method as Method).invoke(null, table[i].code) as Char
                }
                table = mapped
            }
            var keyMethod = ReflectionCache.get(-1695856741)
            if (keyMethod == null) {
                keyMethod = ReflectionCache.load(
                    TextUtils.indexOf("", "") + 2074,
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 88,
                    ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 64399).toChar(),
                    1881805729,
                    false,
                    methodName(0, 0xa, -1),
                    arrayOf<Class<*>>(Integer.TYPE),
                )
            }
            // The key is computed once per call from symbolKey and subtracted from every character
            // looked up.
            val key = (keyMethod as Method).invoke(null, symbolKey) as Int
            if (useByteInput) {
                state.length = byteInput!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Input is read from the end backward, so output order is reversed. Byte
                    // values are shifted up by offset before indexing the table, while the other
                    // two branches shift down.
                    decoded[state.index] = (table!![byteInput[state.length - 1 - state.index] + offset].code - key).toChar()
                    var advance = ReflectionCache.get(13928228)
                    if (advance == null) {
                        advance = ReflectionCache.load(
                            Color.green(0) + 3188,
                            44 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (9568 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            -367668450,
                            false,
                            methodName(0, 0xb, -1),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                }
                result[0] = String(decoded)
                return
            }
            // Used only when useByteInput is false. Char codes minus offset index the table.
            if (useCharInput) {
                state.length = charInput!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    decoded[state.index] = (table!![charInput[state.length - 1 - state.index].code - offset].code - key).toChar()
                    var advance = ReflectionCache.get(13928228)
                    if (advance == null) {
                        advance = ReflectionCache.load(
                            3188 - TextUtils.indexOf("", ""),
                            TextUtils.getCapsMode("", 0, 0) + 44,
                            (View.resolveSizeAndState(0, 0, 0) + 9568).toChar(),
                            -367668450,
                            false,
                            methodName(0, 0xb, -1),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                }
                result[0] = String(decoded)
                return
            }
            // Last resort when both flags are false. Example: codes [5, 7] with offset 2 give
            // table[5] - key, then table[3] - key. This loop increments its index directly.
            state.length = codes!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                decoded[state.index] = (table!![codes[state.length - 1 - state.index] - offset].code - key).toChar()
                state.index++
            }
            result[0] = String(decoded)
        } catch (e: Throwable) {
            // Same unwrapping as decodeString, so reflective failures surface as their cause.
            throw e.cause ?: e
        }
    }

    // Builds a reflective method name from the name byte table
    private fun methodName(
        sizeKey: Int,
        base: Int,
        offset: Int,
    ): String {
        // The first output byte is base + 104. Each later byte adds the next methodNameBytes
        // entry, starting just after index offset + 4.
        var value = base + 104
        // sizeKey 0 gives a one-byte name, which is returned before the table is read.
        val size = 1 - sizeKey * 4
        val source = methodNameBytes
        var position = offset + 4
        val out = ByteArray(size)
        var count = 0
        // Without a table, the starting value is raised by size. The loop then reads from the
        // table only if more than one byte is needed.
        if (source == null) {
            value = size + value
        }
        while (true) {
            position++
            out[count] = value.toByte()
            if (++count == size) {
                // Bytes are widened as unsigned values, so each character code falls between 0 and
                // 255.
                return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
            }
            value += source!![position]
        }
    }
}
