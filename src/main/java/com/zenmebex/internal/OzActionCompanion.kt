/*
 * Builds device and session descriptions for liveness media and metadata, using Build fields, a
 * preference-backed identifier and strings produced by decodeString. describeDevice,
 * storedIdentifier and threadKey feed createMediaSet and createMedia, and createMetaData wraps
 * createMediaSet in an analysis request. decodeString runs each character through reflectively
 * resolved methods that read and advance a DecodeState, then writes the result into a one-slot out
 * array. Every call to storedIdentifier also writes the identifier back to
 * OzLivenessSDK.preferences, so building media or metadata causes preference writes.
 */
package com.zenmebex.internal

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import java.lang.reflect.Method

internal class OzActionCompanion {
    /**
     * Holds the value passed to setCachedValue until createMedia reads it through readCachedValue.
     */
    private var cachedValue = ""

    fun describeDevice(): String {
        // A brand equal to the decoded placeholder counts as missing and falls back to the manufacturer
        val brand = brand().takeIf { it.isNotEmpty() }?.takeIf {
            // decodeString returns nothing and puts its result in slot 0 of this array, so the
            // slot must be read after the call.
            val out = arrayOfNulls<Any>(1)
            decodeString("", KeyEvent.keyCodeFromString("") + 43201, out)
            it != (out[0] as String).intern()
        }
        // The brand wins only when it is non-empty and differs from the decoded string; otherwise
        // Build.MANUFACTURER is used.
        val manufacturer = brand ?: manufacturer()
        // An empty model is replaced by a decoded string; the compareTo result shifts the seed by
        // -1, 0 or 1.
        val model = model().takeIf { it.isNotEmpty() } ?: run {
            val out = arrayOfNulls<Any>(1)
            decodeString("", android.os.Process.getElapsedCpuTime().compareTo(0L) + 43200, out)
            (out[0] as String).intern()
        }
        // The result is the brand-or-manufacturer value and the model joined by one space.
        return "$manufacturer $model"
    }

    // Reads the stored identifier and writes it back to the preferences under its key
    fun storedIdentifier(): String {
        val identifier = OzLivenessSDK.preferences.getOrCreateUuid()
        val preferences = OzLivenessSDK.preferences
        val out = arrayOfNulls<Any>(1)
        decodeString("", 6858 - ViewConfiguration.getScrollFriction().compareTo(0.0f), out)
        // putAll gets a single pair, so only this one key is written on each call.
        preferences.putAll((out[0] as String).intern() to identifier)
        return identifier
    }

    /**
     * The face-detection flag is passed through unchanged; the event session id and the device
     * info are read fresh on every call.
     */
    fun createMetaData(isFaceDetected: Boolean) = MetaData(
        analysisRequest = MetaData.AnalysisRequest(
            eventSessionId = OzLivenessSDK.getEventSessionId(),
            mediaSet = createMediaSet(),
            isFaceDetected = isFaceDetected
        )
    )

    /**
     * The arguments are positional, so their order must match the DeviceInfo constructor; the last
     * one also rewrites the stored identifier.
     */
    fun createMediaSet() = MetaData.AnalysisRequest.DeviceInfo(
        manufacturer(),
        device(),
        model(),
        display(),
        threadKey(),
        sdkVersion(),
        storedIdentifier()
    )

    fun createMedia(
        type: String,
        postfix: String,
        mimeType: String
    ): OzAbstractMedia {
        val firstOut = arrayOfNulls<Any>(1)
        // TypedValue.complexToFloat(0) compared with 0.0f gives 0, -1 or 1 and shifts the seed by
        // that amount.
        decodeString("", TypedValue.complexToFloat(0).compareTo(0.0f) + 33247, firstOut)
        val firstLabel = (firstOut[0] as String).intern()
        return OzAbstractMedia(
            firstLabel,
            android.os.Build.VERSION.RELEASE,
            storedIdentifier() + storedIdentifier(),
            describeDevice(),
            storedIdentifier(),
            type,
            postfix,
            mimeType,
            threadKey(),
            readCachedValue().take(256),
            run {
                val lastOut = arrayOfNulls<Any>(1)
                decodeString("", 33248 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L), lastOut)
                (lastOut[0] as String).intern()
            }
        )
    }

    fun readCachedValue(): String {
        return this.cachedValue
    }

    fun setCachedValue(value: String) {
        this.cachedValue = value
    }

    companion object {
        /** Keyed call whose target name is hidden: nothing here resolves it. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, k0: Int, k1: Int, k2: Int, k3: Int, k4: Int, k5: Int): Any? =
            throw NoSuchMethodException("dispatch $k1/$k5")

        /**
         * Read only by decodeText; a null value makes it take a different starting code.
         */
        private var decodeBytes: ByteArray? = byteArrayOf()
        /**
         * Combined with a fixed 64-bit mask and XORed into each value in decodeString's first
         * pass.
         */
        private var seedConstant = -3305250242721427522L

        fun manufacturer(): String {
            return android.os.Build.MANUFACTURER ?: ""
        }

        fun model(): String {
            return android.os.Build.MODEL ?: ""
        }

        fun brand(): String {
            return android.os.Build.BRAND ?: ""
        }

        private fun device(): String {
            return android.os.Build.DEVICE ?: ""
        }

        private fun display(): String {
            return android.os.Build.DISPLAY
        }

        private fun threadKey(): String {
            val out = arrayOfNulls<Any>(1)
            // Thread ids below 2^22 shift to 0, so a tid of 12345 gives a seed of exactly 57329.
            decodeString("", (android.os.Process.myTid() shr 22) + 57329, out)
            return (out[0] as String).intern()
        }

        private fun sdkVersion(): String {
            return android.os.Build.VERSION.SDK_INT.toString()
        }

        fun classExists(): Boolean {
            return try {
                val out = arrayOfNulls<Any>(1)
                decodeString("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 41413, out)
                // Class.forName also initializes the class; errors other than
                // ClassNotFoundException propagate to the caller.
                Class.forName((out[0] as String).intern())

                true
            } catch (ex: ClassNotFoundException) {
                false
            }
        }

        // Decodes an encrypted string through reflectively resolved helpers and stores it in targetBuffer[0]
        private fun decodeString(
            raw: String,
            computationSeed: Int,
            targetBuffer: Array<Any?>
        ) {
            // computationSeed only reaches the reflective methods through builder.type; it is not
            // used directly here.
            val encoded = raw.toCharArray()
            val builder = DecodeState()
            builder.type = computationSeed
            val length = encoded.size
            val result = LongArray(length)
            builder.base = 0
            // The loop never increments builder.base itself; it ends only because the advance
            // method changes it.
            while (builder.base < encoded.size) {
                val index = builder.base
                val charCode = encoded[builder.base].code
                val longValue = try {
                    // A cached Method is used when lookup returns a non-null value; otherwise
                    // resolve builds one from these key values.
                    val transform = MethodCache.lookup(112962522) ?: MethodCache.resolve(
                        (android.os.Process.myPid() shr 22) + 620,
                        (ViewConfiguration.getScrollBarSize() shr 8) + 36,
                        (46770 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                        -327483424,
                        false,
                        "",
                        arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                    )
                    (transform as Method).invoke(null, charCode, builder, builder) as Long
                } catch (e: Throwable) {
                    // Reflective calls wrap thrown exceptions, so the cause is rethrown in their
                    // place, keeping the original exception type.
                    throw e.cause ?: e
                }
                result[index] = longValue xor (seedConstant xor 0x9D5CEFF070C11A6CuL.toLong())
                try {
                    val advance = MethodCache.lookup(-1628893784) ?: MethodCache.resolve(
                        4163 - TextUtils.lastIndexOf("", '0'),
                        40 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        (ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 36013).toChar(),
                        1948801426,
                        false,
                        decodeText(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                    (advance as Method).invoke(null, builder, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass keeps only the low 16 bits of each long as a char, after the XOR
            // from the first pass.
            val stringRegion = CharArray(length)
            builder.base = 0
            while (builder.base < encoded.size) {
                stringRegion[builder.base] = result[builder.base].toInt().toChar()
                try {
                    val advance = MethodCache.lookup(-1628893784) ?: MethodCache.resolve(
                        4164 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 40,
                        (36014 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                        1948801426,
                        false,
                        decodeText(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                    (advance as Method).invoke(null, builder, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The caller reads this slot back, so it must be filled before decodeString returns.
            targetBuffer[0] = String(stringRegion)
        }

        // Builds a short string by accumulating deltas from decodeBytes
        private fun decodeText(
            stride: Byte,
            offsetDelta: Short,
            entryDelta: Int
        ): String {
            // With arguments (0, 0, 0) this starts at code 121 with a vector size of 1 and a read
            // index of 4.
            var deltaCode = 121 - stride * 3
            val vectorSize = 1 - entryDelta * 4
            val bytes = decodeBytes
            var readIndex = 4 - offsetDelta * 2
            val tempBytes = ByteArray(vectorSize)
            var producedCount = 0
            if (bytes == null) {
                // A missing table replaces the starting code with the vector size plus the read
                // index.
                deltaCode = vectorSize + readIndex
                readIndex++
            }
            while (true) {
                val nextCount = producedCount + 1
                tempBytes[producedCount] = deltaCode.toByte()
                // When the vector size is 1, the string is returned after the first byte is
                // written and bytes is never read.
                if (nextCount == vectorSize)
                    return String(tempBytes, Charsets.ISO_8859_1)
                deltaCode += bytes!![readIndex]
                readIndex++
                producedCount = nextCount
            }
        }
    }
}
