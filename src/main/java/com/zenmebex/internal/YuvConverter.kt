/*
 * Moves pixel data between Android Image planes, direct ByteBuffers and byte arrays, and converts
 * YUV bytes. Each public entry point first checks buffer kinds and sizes in Kotlin, then hands the
 * work to NativeImageBridge, either by a named call or through dispatch with keys from
 * AnalysisRequest.AnalysisStatus. Any failed check or false native result ends in an exception
 * whose message comes from one of the private decoders. The decoders build text a character at a
 * time through methods fetched from MethodCache, and they keep their place in a state object that
 * those methods advance. probeDevice combines reflective probes, a native Long, total memory and
 * the first lines of three files into a four-slot result.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.media.Image
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.analysis.AnalysisRequest
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.Reader
import java.lang.reflect.Method
import java.nio.Buffer
import java.nio.ByteBuffer

object YuvConverter {

    /**
     * Byte table that buildKeyString adds into each output byte after the first. It stays null
     * until initKeyTables runs from the init block.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0
    /**
     * Byte table read by decodeStringAlt, and indexed directly by probeDevice to seed that
     * decoder. It is filled by initCipherTables.
     */
    private var cipherBytes: ByteArray? = null
    private var cipherSeed: Int = 0

    /**
     * Kotlin runs property initializers and init blocks in source order. The four table fields
     * above must therefore be declared before this block; if they came after it, their "= null"
     * and "= 0" initializers would run later and wipe out what the init functions set.
     */
    init { initKeyTables(); initCipherTables() }

    /**
     * decodeString XORs this mask with a fixed 64-bit constant to unmask each Long it gets back.
     * Because it is a var, any write to it changes every string decoded after that write.
     */
    private var keyMask = 7155811266320343136L

    // Opaque counters: the first of each pair always stays even and the second odd,
    // so the traps they guard are never reached.
    private var guardA = 0
    private var guardB = 1
    private var counterA = 0
    private var counterB = 1
    /**
     * decodeStringWithKey passes this value as the second int argument to its per-character
     * mapping method.
     */
    private var seedValue = 1255640587

    @JvmStatic
    fun extractCropped(
        plane: Image.Plane,
        dstBytes: ByteArray,
        dstTopLeft: Int,
        dstPixelStride: Int,
        dstRowStride: Int,
        srcCropRect: Rect
    ) {
        counterB = (counterA + 115) % 128
        // A heap-backed plane is rejected before any size arithmetic and lands in the
        // IllegalArgumentException at the bottom of the method.
        if (plane.buffer.isDirect) {
            // The parameter named dstRowStride is used as a right-shift on the crop size. For
            // example, a 640x480 crop with a shift of 1 gives a 320x240 destination.
            val dstWidth = srcCropRect.width() shr dstRowStride
            val dstHeight = srcCropRect.height() shr dstRowStride
            // This is the last destination index written, plus one. For 320x240 with dstTopLeft 0
            // and dstPixelStride 1: 0 + (76800 - 1) * 1 + 1 = 76800 bytes.
            val requiredSize = dstTopLeft + (dstWidth * dstHeight - 1) * dstPixelStride + 1
            if (dstBytes.size >= requiredSize) {
                // Only the plane's own strides and the crop rectangle's four edges are passed; the
                // native side does the actual copying into dstBytes.
                val extractPlaneCropped = NativeImageBridge.extractPlaneCropped(
                    plane.buffer,
                    plane.rowStride,
                    plane.pixelStride,
                    srcCropRect.left, srcCropRect.top,
                    srcCropRect.right, srcCropRect.bottom,
                    dstBytes,
                    dstTopLeft,
                    dstPixelStride,
                    dstRowStride
                )
                if (extractPlaneCropped) {
                    counterA = (counterB + 73) % 128
                    return
                } else {
                    // Reached only when the native call returns false after every Kotlin check has
                    // passed.
                    throw RuntimeException(decodeString("", TextUtils.indexOf("", "", 0, 0) + 31033).intern())
                }
            } else {
                // Thrown when dstBytes is shorter than requiredSize, before anything has been
                // written.
                throw IllegalArgumentException(
                    decodeStringWithKey(
                        17 - (KeyEvent.getMaxKeyCode() shr 16),
                        false,
                        134 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        26 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                        ""
                    ).intern()
                )
            }
        } else {
            // Message for a non-direct plane buffer. Terms such as Color.red(0), which is 0, only
            // feed integers into the decoder's parameters.
            throw IllegalArgumentException(
                decodeStringWithKey(
                    7 - (Process.myTid() shr 22),
                    false,
                    AndroidCharacter.getMirror('0').code + 86,
                    Color.red(0) + 24,
                    ""
                ).intern()
            )
        }
    }

    @JvmStatic
    fun readBuffer(
        buffer: ByteBuffer,
        dst: ByteArray,
        dstTopLeft: Int,
        dstLength: Int
    ) {
        counterB = (counterA + 9) % 128
        // The destination must hold 2 * dstLength bytes from dstTopLeft on. For example,
        // dstTopLeft 10 and dstLength 50 need dst.size of at least 110.
        if (dst.size >= dstTopLeft + 2 * dstLength) {
            if (buffer.isDirect) {
                val position = buffer.position()
                val capacity = buffer.capacity()
                // Source bytes are consumed from the buffer's current position, also 2 * dstLength
                // of them. Starting at position 100 with dstLength 50, the buffer's capacity must
                // be at least 200.
                val newPosition = 2 * dstLength + position
                if (capacity >= newPosition) {
                    // The argument order matters to the dispatched routine: buffer, its start
                    // position, destination array, destination offset, then length.
                    val args = arrayOf<Any>(buffer, position, dst, dstTopLeft, dstLength)
                    val key1 = AnalysisRequest.AnalysisStatus.dispatchKey()
                    val key2 = AnalysisRequest.AnalysisStatus.dispatchKey()
                    val key3 = AnalysisRequest.AnalysisStatus.dispatchKey()
                    // The routine is chosen by the three dispatch keys plus the constant pair
                    // passed between them. convertYuv passes a different pair, which is what
                    // separates the two calls. The result is cast to Boolean, so any other return
                    // type throws ClassCastException.
                    val isSuccess = NativeImageBridge.dispatch(
                        AnalysisRequest.AnalysisStatus.dispatchKey(),
                        key1,
                        -293413740,
                        key2,
                        293413741,
                        key3,
                        args
                    ) as Boolean
                    if (isSuccess) {
                        (buffer as Buffer).position(newPosition)
                        val next = counterB + 115
                        counterA = next % 128
                        if (next % 2 != 0) {
                            69 / 0
                        }
                        return
                    } else {
                        throw RuntimeException(
                            decodeString("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 31033).intern()
                        )
                    }
                } else {
                    throw IllegalArgumentException(
                        decodeStringWithKey(
                            15 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            false,
                            134 - Color.argb(0, 0, 0, 0),
                            26 - (Process.myTid() shr 22),
                            ""
                        ).intern()
                    )
                }
            } else {
                // The sign of the converted value (-1, 0 or 1) shifts the offset given to
                // decodeString for the non-direct-buffer message.
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                throw IllegalArgumentException(decodeString("", 907 - degreesSign).intern())
            }
        } else {
            throw IllegalArgumentException(
                decodeStringWithKey(
                    7 - TextUtils.getOffsetAfter("", 0),
                    true,
                    (ViewConfiguration.getTouchSlop() shr 8) + 135,
                    Gravity.getAbsoluteGravity(0, 0) + 25,
                    ""
                ).intern()
            )
        }
    }

    @JvmStatic
    fun copyPlane(
        srcBytes: ByteArray,
        srcTopLeft: Int,
        srcPixelStride: Int,
        srcRowStride: Int,
        plane: Image.Plane,
        width: Int,
        height: Int
    ) {
        counterA = (counterB + 123) % 128
        // The source must reach its last pixel at srcTopLeft + srcRowStride * (height - 1) +
        // srcPixelStride * (width - 1). For example, width 4, height 2, row stride 8, pixel stride
        // 1 and top-left 0 give 8 + 3 + 1 = 12 bytes.
        if (srcBytes.size >= srcRowStride * (height - 1) + srcTopLeft + srcPixelStride * (width - 1) + 1) {
            if (plane.buffer.isDirect) {
                val rowStride = plane.rowStride
                val pixelStride = plane.pixelStride
                // Checks that one row of width pixels at the plane's pixel stride fits inside its
                // row stride; a negative difference means rows would overlap.
                if (rowStride - width * pixelStride >= 0) {
                    // The plane buffer uses the same last-pixel-plus-one rule as the source check,
                    // computed with the plane's own strides.
                    if (plane.buffer.capacity() >= rowStride * (height - 1) + pixelStride * (width - 1) + 1) {
                        // The destination is the plane's ByteBuffer itself, so a successful call
                        // writes directly into the Image.
                        val copyPlaneCropped = NativeImageBridge.copyToBuffer(
                            srcBytes,
                            srcTopLeft,
                            srcPixelStride,
                            srcRowStride,
                            plane.buffer,
                            plane.rowStride,
                            plane.pixelStride,
                            width,
                            height
                        )
                        if (copyPlaneCropped) {
                            val next = counterA + 69
                            counterB = next % 128
                            if (next % 2 == 0) {
                                throw NullPointerException()
                            }
                            return
                        } else {
                            throw RuntimeException(
                                decodeString("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 31033).intern()
                            )
                        }
                    } else {
                        // The sign of PointF.length(0, 0) is one of the terms that make up the
                        // decoder's length argument for the capacity-failure message.
                        val length = PointF.length(0.0f, 0.0f)
                        val lengthSign = if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1
                        throw IllegalArgumentException(
                            decodeStringWithKey(
                                5 - (ViewConfiguration.getEdgeSlop() shr 16),
                                true,
                                133 - (Process.myPid() shr 22),
                                23 - lengthSign,
                                ""
                            ).intern()
                        )
                    }
                } else {
                    throw IllegalArgumentException(
                        decodeString("", (ViewConfiguration.getPressedStateDuration() shr 16) + 45307).intern()
                    )
                }
            } else {
                throw IllegalArgumentException(
                    decodeString("", 907 - (ViewConfiguration.getTapTimeout() shr 16)).intern()
                )
            }
        } else {
            throw IllegalArgumentException(
                decodeStringWithKey(
                    KeyEvent.normalizeMetaState(0) + 7,
                    true,
                    Drawable.resolveOpacity(0, 0) + 135,
                    TextUtils.indexOf("", "", 0) + 25,
                    ""
                ).intern()
            )
        }
    }

    @JvmStatic
    fun convertYuv(
        yuvBytes: ByteArray,
        rgbBytes: ByteArray,
        width: Int,
        height: Int,
        scaleDownFactor: Int
    ) {
        // Which of the two identical conversion paths runs is chosen only by the parity of
        // counterA + 121. The two paths differ only in the size they require of yuvBytes.
        val next = counterA + 121
        counterB = next % 128
        if (next % 2 != 0) {
            // Requires a full-resolution 4:2:0 frame: width * height luma bytes plus half that
            // again for chroma. For 640x480 that is 307200 + 153600 = 460800 bytes.
            if (yuvBytes.size >= width * height * 3 / 2) {
                // The output size is computed after each dimension is shifted down by
                // scaleDownFactor. With 640x480 and a factor of 1, that is 320 * 240 * 3 / 2 =
                // 115200 bytes.
                if (rgbBytes.size >= (width shr scaleDownFactor) * (height shr scaleDownFactor) * 3 / 2) {
                    // The output array comes first in the argument array, ahead of the input,
                    // followed by the dimensions and the factor.
                    val args = arrayOf<Any>(rgbBytes, yuvBytes, width, height, scaleDownFactor)
                    val key1 = AnalysisRequest.AnalysisStatus.dispatchKey()
                    val key2 = AnalysisRequest.AnalysisStatus.dispatchKey()
                    val key3 = AnalysisRequest.AnalysisStatus.dispatchKey()
                    val argbYuvConverted = NativeImageBridge.dispatch(
                        AnalysisRequest.AnalysisStatus.dispatchKey(),
                        key1,
                        1316468186,
                        key2,
                        -1316468184,
                        key3,
                        args
                    ) as Boolean
                    // On success the method returns with nothing else changed; on false it throws
                    // RuntimeException with the same decoded message as the other path.
                    if (argbYuvConverted) {
                        val after = counterA + 51
                        counterB = after % 128
                        if (after % 2 == 0) {
                            throw NullPointerException()
                        }
                        return
                    } else {
                        throw RuntimeException(decodeString("", TextUtils.indexOf("", '0', 0) + 31034).intern())
                    }
                } else {
                    throw IllegalArgumentException(
                        decodeStringWithKey(
                            16 - MotionEvent.axisFromString(""),
                            false,
                            134 - View.combineMeasuredStates(0, 0),
                            25 - (Process.myPid() shr 22),
                            ""
                        ).intern()
                    )
                }
            } else {
                throw IllegalArgumentException(
                    decodeStringWithKey(
                        6 - TextUtils.indexOf("", '0', 0),
                        true,
                        View.getDefaultSize(0, 0) + 135,
                        26 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                        ""
                    ).intern()
                )
            }
        } else {
            // On this parity the yuvBytes requirement is width * height * 16 * 3. For 640x480 that
            // is 14745600 bytes; the rgbBytes check is the same as on the other path.
            if (yuvBytes.size >= (width * height shl 4) * 3) {
                if (rgbBytes.size >= (width shr scaleDownFactor) * (height shr scaleDownFactor) * 3 / 2) {
                    val args = arrayOf<Any>(rgbBytes, yuvBytes, width, height, scaleDownFactor)
                    val key1 = AnalysisRequest.AnalysisStatus.dispatchKey()
                    val key2 = AnalysisRequest.AnalysisStatus.dispatchKey()
                    val key3 = AnalysisRequest.AnalysisStatus.dispatchKey()
                    val argbYuvConverted = NativeImageBridge.dispatch(
                        AnalysisRequest.AnalysisStatus.dispatchKey(),
                        key1,
                        1316468186,
                        key2,
                        -1316468184,
                        key3,
                        args
                    ) as Boolean
                    if (argbYuvConverted) {
                        val after = counterA + 51
                        counterB = after % 128
                        if (after % 2 == 0) {
                            throw NullPointerException()
                        }
                        return
                    } else {
                        throw RuntimeException(decodeString("", TextUtils.indexOf("", '0', 0) + 31034).intern())
                    }
                } else {
                    throw IllegalArgumentException(
                        decodeStringWithKey(
                            16 - MotionEvent.axisFromString(""),
                            false,
                            134 - View.combineMeasuredStates(0, 0),
                            25 - (Process.myPid() shr 22),
                            ""
                        ).intern()
                    )
                }
            } else {
                throw IllegalArgumentException(
                    decodeStringWithKey(
                        6 - TextUtils.indexOf("", '0', 0),
                        true,
                        View.getDefaultSize(0, 0) + 135,
                        26 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                        ""
                    ).intern()
                )
            }
        }
    }

    @JvmStatic
    fun probeDevice(haystack: Int, needle: Int): Array<Any?> {
        // Reflectively queries two boolean probes; the result is folded into the flags.
        val flags = try {
            // Both method names are produced by the decoders at call time, and each name is looked
            // up with no parameter types.
            val methodNames = arrayOf(
                decodeStringWithKey(
                    KeyEvent.getDeadChar(0, 0) + 1,
                    true,
                    139 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 19,
                    ""
                ).intern(),
                decodeString("", 28463 - TextUtils.indexOf("", "", 0, 0)).intern()
            )
            var result = haystack
            for (name in methodNames) {
                counterB = (counterA + 65) % 128
                // The class is looked up again on each pass through the loop. A lookup failure
                // moves straight to the catch block, which gives haystack xor 2.
                val probeClass = Class.forName(
                    decodeString("", 21191 - (ViewConfiguration.getLongPressTimeout() shr 16)).intern()
                )
                // The class object is passed as the receiver, which Method.invoke ignores for
                // static methods. The first probe returning true sets bit 0 flipped and stops the
                // loop; a non-Boolean result throws and ends up in the catch.
                if (probeClass.getMethod(name).invoke(probeClass) as Boolean) {
                    result = haystack xor 1
                    break
                }
            }
            result
        } catch (e: Exception) {
            // Any exception from lookup, invocation or the cast marks the outcome by flipping bit
            // 1 instead of bit 0.
            haystack xor 2
        }

        val nativeValue = try {
            // The Method is taken from MethodCache by id if present. Otherwise it is resolved from
            // the computed arguments, with a name from decodeStringAlt seeded by cipherBytes[4].
            val method = (MethodCache.getCachedMethod(2031876389) ?: run {
                val first = SystemClock.elapsedRealtime().compareTo(0L) + 3959
                val complexValue = TypedValue.complexToFloat(0)
                val second = 36 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)
                val marker = (1 - Process.getElapsedCpuTime().compareTo(0L)).toChar()
                val seedByte = cipherBytes!![4].toInt()
                MethodCache.resolveMember(
                    first, second, marker, -1814385377, false,
                    decodeStringAlt(seedByte, seedByte, seedByte),
                    arrayOf<Class<*>>()
                )
            }) as Method
            // The method is invoked with a null receiver and no arguments, and its result must be
            // a Long.
            method.invoke(null) as Long
        } catch (e: Throwable) {
            // Unlike the probe and file stages, a failure here is not absorbed: the underlying
            // cause is rethrown out of probeDevice.
            throw e.cause ?: e
        }

        val base = 545143576L
        // totalMemory is cut to Int and then widened again, so only its low 32 bits reach
        // combined, sign-extended. A value whose low word is 0x80000000 becomes negative.
        val memory = Runtime.getRuntime().totalMemory().toInt()
        val allOnes = -1L
        val notNative = nativeValue xor allOnes
        val memoryLong = memory.toLong()
        val notMemory = memoryLong xor allOnes
        val factor = 865L
        // Mixes base, nativeValue and the memory figure with fixed multipliers and bitwise terms
        // into one 64-bit number. Only whether mixed below ends up zero affects the selected flag.
        val combined = 866 * base + -864 * nativeValue +
                -865 * (notNative or (((base xor allOnes) or notMemory) xor allOnes)) +
                ((memoryLong or base) xor allOnes) * factor +
                factor * ((allOnes xor (notMemory or base)) or ((notNative or notMemory) xor allOnes)) +
                637818027
        val inverted = haystack.inv()
        // The high and low 32-bit halves of combined are each masked by a value built from
        // haystack, ORed together, and XORed with 1.
        val mixed = (((combined shr 32).toInt() and
                (112265022 + (0x57effafb or inverted) * 494 + ((0x57efe853 or inverted).inv() or 0x55aa7afb) * 494)) or
                (combined.toInt() and
                        (-1882713099 + ((inverted or 0xd58e578b.toInt()).inv() or 0x2a30a834) * -160 +
                                (0xd58e578b.toInt() or (0x2b38ad35 or inverted).inv()) * 160))) xor 1
        // (x or -x) shr 31 is -1 for any nonzero Int and 0 for zero. For example, 5 gives -1 and 0
        // gives 0; this turns the following selections into branch-free masks.
        val mixedSign = (mixed or -mixed) shr 31
        val flagDiff = haystack xor flags
        val flagSign = (flagDiff or -flagDiff) shr 31
        // If the probe stage changed flags away from haystack, flags wins. Otherwise the result is
        // haystack when mixed is nonzero, and haystack xor 0xa when mixed is zero.
        val selected = (((mixedSign and haystack) or ((haystack xor 0xa) and mixedSign.inv())) and flagSign.inv()) or
                (flags and flagSign)

        // Gives null when the file cannot be read, when its first line equals a decoded reference
        // string, or on any exception. Otherwise it gives that first line.
        val firstLine: String? = try {
            val file = File(decodeString("", SystemClock.elapsedRealtime().compareTo(0L) + 20070).intern())
            if (!file.canRead()) {
                null
            } else {
                val reader: Reader = FileReader(file)
                val bufferedReader = BufferedReader(reader)
                val line: String
                val isDefault: Boolean
                try {
                    // readLine returns null for an empty file, and assigning null to the non-null
                    // String throws NullPointerException. The catch then closes both readers and
                    // rethrows, and the outer catch turns that into null.
                    line = bufferedReader.readLine()
                    isDefault = line == decodeString("", 57977 - TextUtils.getTrimmedLength("")).intern()
                } catch (e: Throwable) {
                    reader.close()
                    bufferedReader.close()
                    throw e
                }
                // Both readers are closed on every path out of the try, including the
                // matching-line path that yields null.
                if (isDefault) {
                    reader.close()
                    bufferedReader.close()
                    null
                } else {
                    counterB = (counterA + 93) % 128
                    reader.close()
                    bufferedReader.close()
                    line
                }
            }
        } catch (e: Exception) {
            null
        }

        // True only if the file is readable and its first line equals a decoded string. An empty
        // file throws on the non-null assignment and becomes false through the catch.
        val secondMatches = try {
            val file = File(
                decodeStringWithKey(
                    3 - View.getDefaultSize(0, 0),
                    true,
                    135 - (ViewConfiguration.getEdgeSlop() shr 16),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 31,
                    ""
                ).intern()
            )
            if (file.canRead()) {
                val reader: Reader = FileReader(file)
                val bufferedReader = BufferedReader(reader)
                try {
                    val line: String = bufferedReader.readLine()
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    line == decodeStringWithKey(
                        1 - packedPosition.compareTo(0L),
                        true,
                        Process.getElapsedCpuTime().compareTo(0L) + 85,
                        -MotionEvent.axisFromString(""),
                        ""
                    ).intern()
                } finally {
                    reader.close()
                    bufferedReader.close()
                }
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }

        // The && short-circuits, so the third file is opened only when the second one matched.
        val thirdMatches = secondMatches && try {
            val file = File(
                decodeString("", ((Process.getThreadPriority(0) + 20) shr 6) + 24547).intern()
            )
            if (file.canRead()) {
                val reader: Reader = FileReader(file)
                val bufferedReader = BufferedReader(reader)
                try {
                    val line: String = bufferedReader.readLine()
                    line == decodeStringWithKey(
                        1 - ExpandableListView.getPackedPositionType(0L),
                        true,
                        View.MeasureSpec.getMode(0) + 86,
                        TextUtils.indexOf("", "", 0, 0) + 1,
                        ""
                    ).intern()
                } finally {
                    reader.close()
                    bufferedReader.close()
                }
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }

        // The line is kept, and bits 2 and 4 of haystack are flipped, only when both file checks
        // matched and the first file gave a non-null line that differs from its reference value.
        val partial: Array<Any?> = if (thirdMatches && firstLine != null) {
            counterA = (counterB + 55) % 128
            arrayOf(arrayOf(firstLine), intArrayOf(haystack xor 0x14))
        } else {
            arrayOf(arrayOf<String>(), intArrayOf(haystack))
        }

        // storedFlag differs from haystack exactly when the file branch above was taken.
        val storedFlag = (partial[1] as IntArray)[0]
        val diff = haystack xor selected
        val diffSign = (diff or -diff) shr 31
        // resultFlag is the earlier selected value if that differs from haystack; otherwise it
        // falls back to storedFlag. So a change made by the probe or mixing stage takes precedence
        // over the file stage.
        val resultFlag = (selected and diffSign) or (diffSign.inv() and storedFlag)
        @Suppress("UNCHECKED_CAST")
        val lines = partial[0] as Array<String>
        val slots = arrayOfNulls<Any>(2)
        val flagChange = storedFlag xor haystack
        // slot is 1 when the file stage changed the flag and 0 when it did not.
        val slot = ((flagChange or -flagChange) shr 31) and 1
        slots[slot] = null
        // With slot 1, the index is inv(-1) and 1, which is 0, so slots[0] holds the lines. With
        // slot 0, the index is 1, so slots[0] stays null. chosenLines is therefore non-null only
        // when the file branch was taken.
        slots[((-slot or slot) shr 31).inv() and 1] = lines
        @Suppress("UNCHECKED_CAST")
        val chosenLines = slots[0] as Array<String>?
        val result = arrayOfNulls<Any>(4)
        // Result layout: [0] hash holder, [1] resultFlag, [2] the original haystack, [3]
        // chosenLines or null. Each int is wrapped in a one-element IntArray.
        val hashHolder = IntArray(1)
        result[0] = hashHolder
        val flagHolder = IntArray(1)
        result[1] = flagHolder
        val inputHolder = IntArray(1)
        result[2] = inputHolder
        val resultDiff = haystack xor resultFlag
        inputHolder[0] = haystack
        flagHolder[0] = resultFlag
        result[3] = chosenLines
        // needle plus a fixed combination of haystack bits, plus 0x10 when resultFlag differs from
        // haystack. The flag outcome therefore changes the hash.
        val seed = needle + (-136767815 +
                ((0xefbfc1ed.toInt() or haystack).inv() or (inverted or 0xfee9be5b.toInt()).inv()) * 920 +
                ((0xe93741e4.toInt() or inverted).inv() or 0x10403e12) * 920 +
                ((0xefbfc1ed.toInt() or inverted).inv() or (0xf9777ff6.toInt() or haystack).inv() or
                        (haystack or 0xfee9be5b.toInt()).inv()) * 920 +
                (((resultDiff or -resultDiff) shr 31) and 0x10))
        // Three xorshift steps (13, 17, 5) scramble the seed. For example, seed 1 gives 8193, then
        // 8193, then 8193 xor 262176 = 270369.
        val shifted13 = seed xor (seed shl 13)
        val shifted17 = shifted13 xor (shifted13 ushr 17)
        hashHolder[0] = shifted17 xor (shifted17 shl 5)
        return result
    }

    /**
     * Builds an ISO-8859-1 string of length * 2 + 1 bytes. The first byte is 121 - offset, and
     * each following byte adds the next table entry, read from start + 5 onward. With length 0, as
     * in every call here, the loop returns after one byte without reading the table.
     */
    private fun buildKeyString(start: Int, offset: Int, length: Int): String {
        var pos = start + 4
        var value = 121 - offset
        val table = keyBytes
        val size = length * 2 + 1
        val bytes = ByteArray(size)
        var i = 0

        // A null table bumps the first byte by the output size before the loop starts.
        if (table == null) {
            value += size
        }

        while (true) {
            val next = i + 1
            bytes[i] = value.toByte()
            // The exit check comes right after the write, so the table is touched only for bytes
            // after the first.
            if (next == size) return String(bytes, Charsets.ISO_8859_1)
            pos++
            value += table!![pos]
            i = next
        }
    }

    // Decodes a string by passing each char through reflectively resolved helpers.
    private fun decodeString(s: String?, offset: Int): String {
        val chars: CharArray
        if (s != null) {
            guardB = (guardA + 19) % 128
            chars = s.toCharArray()
            guardB = (guardA + 111) % 128
        } else {
            chars = s as CharArray
        }
        // state.key carries the offset into the per-character method, and state.index is the
        // cursor that both loops share.
        val state = StreamDecodeState()
        state.key = offset
        val length = chars.size
        val decoded = LongArray(length)

        state.index = 0
        guardB = (guardA + 107) % 128
        // The loop body never increments state.index itself. It ends only because the second
        // invoked method moves the cursor forward, and the same holds for the loop at 638.
        while (state.index < chars.size) {
            val position = state.index
            val ch = chars[state.index]
            val value = try {
                val method = (MethodCache.getCachedMethod(112962522) ?: MethodCache.resolveMember(
                    620 - KeyEvent.getDeadChar(0, 0),
                    ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 35,
                    (46770 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                    -327483424, false, "",
                    arrayOf<Class<*>>(Integer.TYPE, Any::class.java, Any::class.java)
                )) as Method
                // Each char code goes in together with the state object, and a Long comes out.
                // Reflection wrappers are stripped so the real cause is rethrown.
                method.invoke(null, ch.code, state, state) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Each Long is unmasked by keyMask XOR a fixed constant before it is stored by
            // position.
            decoded[position] = value xor (keyMask xor 0x9d5ceff070c11a6cUL.toLong())
            try {
                val method = (MethodCache.getCachedMethod(-1628893784) ?: MethodCache.resolveMember(
                    4164 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                    40 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                    (36013 - Color.red(0)).toChar(),
                    1948801426, false, buildKeyString(-1, 0, 0),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )) as Method
                method.invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // In the second pass, toInt().toChar() keeps only the low 16 bits of each decoded Long.
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            result[state.index] = decoded[state.index].toInt().toChar()
            try {
                val method = (MethodCache.getCachedMethod(-1628893784) ?: MethodCache.resolveMember(
                    KeyEvent.normalizeMetaState(0) + 4164,
                    TextUtils.indexOf("", '0') + 41,
                    (KeyEvent.getModifierMetaStateMask().toByte() + 36014).toChar(),
                    1948801426, false, buildKeyString(-1, 0, 0),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )) as Method
                method.invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        return String(result)
    }

    /**
     * Writes 2 - 2 * lengthSeed bytes. The first is 101 - 2 * valueSeed, and each later byte adds
     * table[idx] - 52, with idx starting at 4 - 3 * tableSeed and rising by one per byte.
     */
    private fun decodeStringAlt(valueSeed: Int, tableSeed: Int, lengthSeed: Int): String {
        var value = 101 - valueSeed * 2
        var idx = 4 - tableSeed * 3
        val table = cipherBytes
        val doubled = lengthSeed * 2
        val result = ByteArray(2 - doubled)
        val last = 1 - doubled
        var i = -1

        // With no table, the start value and index are adjusted once up front, the same way the
        // loop steps them.
        if (table == null) {
            value = idx + value - 52
            idx++
            i = -1
        }

        while (true) {
            i++
            result[i] = value.toByte()
            if (i == last) return String(result, Charsets.ISO_8859_1)
            // The step runs only after the exit check, so for a two-byte result exactly one table
            // entry is read.
            value = value + table!![idx] - 52
            idx++
        }
    }

    // Decodes a shifted string, then optionally rotates and reverses it.
    private fun decodeStringWithKey(offset: Int, reverse: Boolean, key: Int, length: Int, s: String?): String {
        // The guard counter advances on every call before any decoding starts.
        val entry = guardA + 63
        guardB = entry % 128
        if (entry % 2 == 0) {
            82 / 0
        }
        val chars = s?.toCharArray()
        val state = ShiftDecodeState()
        // The output length comes from the length parameter, not from s, so s must hold at least
        // length chars.
        val decoded = CharArray(length)
        state.index = 0

        while (state.index < length) {
            guardA = (guardB + 49) % 128
            state.current = chars!![state.index]
            // Each char is first shifted by key, then replaced by the mapping method's result,
            // which also receives seedValue.
            decoded[state.index] = (key + state.current.code).toChar()
            val position = state.index
            val ch = decoded[position]
            val seed = seedValue
            val mapped = try {
                val cpuTimeSign = Process.getElapsedCpuTime().compareTo(0L)
                val method = (MethodCache.getCachedMethod(2116983379) ?: MethodCache.resolveMember(
                    5327 - cpuTimeSign,
                    42 - MotionEvent.axisFromString(""),
                    (View.combineMeasuredStates(0, 0) + 29029).toChar(),
                    -1796223383, false, buildKeyString(-1, 19, 0),
                    arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                )) as Method
                method.invoke(null, ch.code, seed) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decoded[position] = mapped
            try {
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val method = (MethodCache.getCachedMethod(97372616) ?: MethodCache.resolveMember(
                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1219,
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 56,
                    (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                    -284385806, false, buildKeyString(-1, 13, 0),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )) as Method
                // This call advances state.index; without it the loop would not end.
                method.invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Rotates left by offset. For example, "abcde" with offset 2: the tail from index 2 moves
        // to the front, giving "cdeab".
        if (offset > 0) {
            state.shift = offset
            val copy = CharArray(length)
            System.arraycopy(decoded, 0, copy, 0, length)
            System.arraycopy(copy, 0, decoded, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, decoded, 0, length - state.shift)
            guardB = (guardA + 65) % 128
        }

        // Reverses after any rotation, so "cdeab" becomes "baedc". Each step again relies on the
        // invoked method to advance state.index.
        if (reverse) {
            val next = guardB + 81
            guardA = next % 128
            val reversed = CharArray(length)
            // The starting index depends on the parity of guardB + 81.
            state.index = if (next % 2 != 0) 1 else 0
            while (state.index < length) {
                reversed[state.index] = decoded[length - state.index - 1]
                try {
                    val method = (MethodCache.getCachedMethod(97372616) ?: MethodCache.resolveMember(
                        1219 - View.getDefaultSize(0, 0),
                        56 - View.MeasureSpec.getMode(0),
                        Color.argb(0, 0, 0, 0).toChar(),
                        -284385806, false, buildKeyString(-1, 13, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )) as Method
                    method.invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            guardA = (guardB + 43) % 128
            return String(reversed)
        }

        return String(decoded)
    }

    /**
     * Called from the init block to set the table and seed that buildKeyString reads.
     */
    private fun initKeyTables() {
        keyBytes = byteArrayOf()
        keySeed = 70
    }

    /**
     * Called from the init block to set the table that decodeStringAlt and probeDevice read.
     */
    private fun initCipherTables() {
        cipherBytes = byteArrayOf()
        cipherSeed = 146
    }
}
