/*
 * Holds one analysis request (a type, the media it covers and free-form parameters) with value
 * equality and Parcel support. toString builds its text from three labels that the companion's
 * decode routine produces, with each field's own text placed between them. writeToParcel and
 * ParcelCreator.readProfile must keep the same field order: the type name, the media count
 * followed by each item, then the parameter count followed by key/value pairs. The companion
 * initializer fills the name table and key fields before CREATOR is assigned, and decode reads
 * those key fields for every character it produces.
 */
package com.zenmebex.liveness.sdk.core

import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import com.zenmebex.internal.CipherState
import com.zenmebex.internal.MethodRegistry
import com.zenmebex.liveness.sdk.analysis.entity.Analysis
import java.lang.reflect.Method

data class AnalysisProfile @JvmOverloads constructor(
    @SerializedName("type")
    val type: Analysis.Type,
    @SerializedName("media_list")
    val mediaList: List<MediaRequest>,
    @SerializedName("params")
    val params: Map<String, Any?> = emptyMap()
) : Parcelable {
    /**
     * Each label comes from a decode call with its own shift and mask char, both derived from
     * platform calls. The sign expressions collapse a long to -1, 0 or 1 before that result is
     * used.
     */
    override fun toString(): String {
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val typeShift = View.combineMeasuredStates(0, 0) - 959454145
        // The mask is 1 minus the timeout's sign, so a positive timeout gives char 0, zero gives 1
        // and a negative timeout gives 2.
        val typeMask = (1 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
        val typeLabel = arrayOfNulls<Any>(1)
        decode(typeShift, "\u0000\u0000\u0000\u0000", "", typeMask, "", typeLabel)
        // decode always places a String in slot 0, so this cast holds; intern returns the
        // canonical instance.
        val typePrefix = (typeLabel[0] as String).intern()
        val typeText = type.toString()

        val listShift = TextUtils.indexOf("", "", 0, 0)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val listMask = ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar()
        val listLabel = arrayOfNulls<Any>(1)
        decode(listShift, "\u0000\u0000\u0000\u0000", "", listMask, "", listLabel)
        val listPrefix = (listLabel[0] as String).intern()
        val listText = mediaList.toString()

        val paramsShift = MotionEvent.axisFromString("") - 610195
        val paramsMask = (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
        val paramsLabel = arrayOfNulls<Any>(1)
        decode(paramsShift, "\u0000\u0000\u0000\u0000", "", paramsMask, "", paramsLabel)
        // The result is label, type, label, media list, label, params, in that order; params is
        // rendered by the map's own toString.
        return typePrefix + typeText + listPrefix + listText + (paramsLabel[0] as String).intern() + params + ""
    }

    override fun hashCode(): Int {
        // The fields are folded with multiplier 31 in the same order that equals compares them, so
        // equal profiles produce equal hashes.
        return (type.hashCode() * 31 + mediaList.hashCode()) * 31 + params.hashCode()
    }

    /**
     * Two profiles are equal when type, media list and params are all equal by value; the concrete
     * map or list class does not matter.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnalysisProfile) return false
        if (type != other.type) return false
        if (mediaList != other.mediaList) return false
        return params == other.params
    }

    /**
     * Returns 0, which declares that the parcel carries no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * type is written by enum name, so reading requires a constant with the same name. Both
     * collections are prefixed with their size so that readProfile knows how many entries to read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeInt(mediaList.size)
        for (media in mediaList) {
            dest.writeParcelable(media, flags)
        }
        dest.writeInt(params.size)
        for (entry in params.entries) {
            dest.writeString(entry.key)
            // writeValue accepts only value types that Parcel knows how to marshal, and any other
            // value makes the write throw.
            dest.writeValue(entry.value)
        }
    }

    class ParcelCreator : Parcelable.Creator<AnalysisProfile> {
        fun createArray(size: Int): Array<AnalysisProfile?> {
            return arrayOfNulls(size)
        }

        @Suppress("UNCHECKED_CAST")
        fun readProfile(source: Parcel): AnalysisProfile {
            // valueOf throws if no constant matches the stored name, and !! throws if the string
            // read back is null.
            val type = Analysis.Type.valueOf(source.readString()!!)
            val mediaCount = source.readInt()
            val mediaList = ArrayList<MediaRequest?>(mediaCount)
            var i = 0
            while (i != mediaCount) {
                // The item class is resolved through AnalysisProfile's class loader, and exactly
                // mediaCount items are read, matching the count written first.
                mediaList.add(source.readParcelable(AnalysisProfile::class.java.classLoader))
                i++
            }
            val paramsSize = source.readInt()
            // LinkedHashMap keeps entries in the order they were read, which is the order
            // writeToParcel wrote them.
            val params = LinkedHashMap<String?, Any?>(paramsSize)
            i = 0
            while (i != paramsSize) {
                params[source.readString()] =
                    source.readValue(AnalysisProfile::class.java.classLoader)
                i++
            }
            return AnalysisProfile(type, mediaList as List<MediaRequest>, params as Map<String, Any?>)
        }

        /**
         * Delegates to readProfile, which consumes the fields in exactly the order writeToParcel
         * emits them.
         */
        override fun createFromParcel(source: Parcel): AnalysisProfile {
            return readProfile(source)
        }

        /**
         * Returns an array of nulls with the requested length.
         */
        override fun newArray(size: Int): Array<out AnalysisProfile?> {
            return createArray(size)
        }
    }

    companion object {
        /**
         * Each key field is XORed with this mask before it takes part in decode's per-character
         * XOR.
         */
        private val KEY_MASK = 0xd2145c7775421472UL.toLong()

        private var nameBytes: ByteArray? = null
        private var nameBias = 0
        private var keyLong = 0L
        private var keyInt = 0
        private var keyChar = '\u0000'

        /**
         * Runs after the field initializers above and before CREATOR is set, so the table and keys
         * are ready before any decode call.
         */
        init {
            initNameTable()
            initKeys()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AnalysisProfile> = ParcelCreator()

        private fun initKeys() {
            keyLong = -3308918158072343438L
            keyInt = 443648460
            keyChar = '\u1472'
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameBias = 70
        }

        // Builds a method name from the byte table, one char per step.
        private fun nameOf(count: Int, offset: Short, start: Short): String {
            // Emits count*4+1 bytes. The first byte is 117 minus offset, and each later byte
            // subtracts the next table byte from the running value, starting at table index 4 -
            // 3*start. With count 0 the loop returns right after the first byte, so the table is
            // never read.
            val last = count * 4
            val bytes = nameBytes
            var position = 3 - start * 3
            var value = 117 - offset
            val out = ByteArray(last + 1)
            var i = 0
            if (bytes == null) {
                value = -value + position
            }
            while (true) {
                position++
                out[i] = value.toByte()
                if (i == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                i++
                value = -bytes!![position] + value
            }
        }

        // XOR-decodes `data` with a rolling key whose steps are computed by reflectively resolved helpers;
        // the result is stored in out[0].
        private fun decode(shift: Int, tableText: String, seedText: String, seedMask: Char, data: String, out: Array<Any?>) {
            val dataChars = data.toCharArray()
            val seedChars = seedText.toCharArray()
            val tableChars = tableText.toCharArray()
            val state = CipherState()
            val seed = CharArray(seedChars.size)
            val table = CharArray(tableChars.size)
            System.arraycopy(seedChars, 0, seed, 0, seedChars.size)
            System.arraycopy(tableChars, 0, table, 0, tableChars.size)
            // Only seed[0] and table[2] are adjusted, so seedText needs at least one char and
            // tableText at least three.
            seed[0] = (seed[0].code xor seedMask.code).toChar()
            table[2] = table[2] + shift.toChar().code
            val result = CharArray(dataChars.size)
            state.index = 0
            // state.index is the loop counter and is shared with the reflective helpers, which
            // receive state and read or update it.
            while (state.index < dataChars.size) {
                var readIndex = 0
                var writeIndex = 0
                try {
                    // A method cached under the id is used first, and resolve runs only when
                    // nothing has been registered.
                    var readMethod = MethodRegistry.lookup(2041468518)
                    if (readMethod == null) {
                        readMethod = MethodRegistry.resolve(
                            5369 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            TextUtils.getTrimmedLength("") + 40,
                            (5590 - TextUtils.indexOf("", "", 0)).toChar(),
                            -1821441444, false, nameOf(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    // readIndex chooses which table char feeds this step; writeIndex, computed
                    // next, chooses which seed and table slots get overwritten.
                    readIndex = (readMethod as Method).invoke(null, state) as Int
                    var writeMethod = MethodRegistry.lookup(292433533)
                    if (writeMethod == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        writeMethod = MethodRegistry.resolve(
                            4607 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 47,
                            (26523 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                            -72385977, false, nameOf(0, 0x34, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    writeIndex = (writeMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so the caller sees the helper's own exception
                    // rather than the invocation wrapper.
                    throw e.cause ?: e
                }
                // Cycles through seed slots 0 to 3 by character position, so seed needs at least
                // four chars.
                val seedProduct = seed[state.index % 4].code * 32718
                val tableChar = table[readIndex]
                try {
                    var stepMethod = MethodRegistry.lookup(-913819564)
                    if (stepMethod == null) {
                        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        stepMethod = MethodRegistry.resolve(
                            android.os.Process.getGidForName("") + 406,
                            42 - (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1),
                            (17866 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                            592014446, false, "",
                            arrayOf<Class<*>>(Any::class.java, Integer.TYPE, Integer.TYPE)
                        )
                    }
                    (stepMethod as Method).invoke(null, state, seedProduct, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // This product uses the seed slot at writeIndex, whereas the earlier step used the
                // slot at index % 4.
                val writeProduct = seed[writeIndex].code * 32718
                val tableChar2 = table[readIndex]
                val mixed = try {
                    var mixMethod = MethodRegistry.lookup(-140328202)
                    if (mixMethod == null) {
                        mixMethod = MethodRegistry.resolve(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2470,
                            43 - Gravity.getAbsoluteGravity(0, 0),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            493065932, false, nameOf(0, 0x33, 0),
                            arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                        )
                    }
                    (mixMethod as Method).invoke(null, writeProduct, tableChar2.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Updating table and seed here feeds the changed values into later characters, so
                // every character depends on the ones before it.
                table[writeIndex] = mixed
                // state.value is the value left in state by the step helper invoked above.
                seed[writeIndex] = state.value
                val position = state.index
                val dataChar = dataChars[state.index]
                // The output char is the updated seed char XOR the data char XOR the three masked
                // key terms, cut to 16 bits by toInt().toChar().
                result[position] = ((seed[writeIndex].code xor dataChar.code).toLong()
                        xor (keyLong xor KEY_MASK)
                        xor (keyInt.toLong() xor KEY_MASK).toInt().toLong()
                        xor (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index++
            }
            // The decoded text is returned through out[0] because the function itself returns
            // nothing.
            out[0] = String(result)
        }
    }
}
