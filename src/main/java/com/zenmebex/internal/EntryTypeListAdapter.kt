/*
 * Reads a JSON array of strings into a list of EntryType values for Gson; writing is left empty.
 * Each element read by readEntries passes first through RawValueMapper, which hands it, together
 * with a string produced by decrypt, to StringResolver.resolve. It then passes through
 * AnalysisTypeLookup, which matches the result against EntryType keys; elements that either step
 * maps to null are dropped. RawValueMapper keeps its key material, flags and step counters as
 * mutable object state set once in its init block, and decrypt gets several helper methods through
 * ReflectionCache, looking each up by id before loading it.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Method

internal class EntryTypeListAdapter : TypeAdapter<List<EntryType>>() {
    override fun read(reader: JsonReader): List<EntryType> {
        // Returns an empty list for an empty array; beginArray throws if the current token is not
        // an array, such as a JSON null.
        return readEntries(reader)
    }

    // Only reading is implemented.
    override fun write(out: JsonWriter, value: List<EntryType>?) {
    }

    private fun readEntries(reader: JsonReader): List<EntryType> {
        reader.beginArray()
        // The sequence pulls strings until hasNext is false, and nextString throws on elements
        // that are neither strings nor numbers. toList must force the whole lazy sequence before
        // endArray runs, or endArray would be reached with elements still unread.
        val result = generateSequence { if (reader.hasNext()) reader.nextString() else null }
            .mapNotNull(RawValueMapper)
            .mapNotNull(AnalysisTypeLookup)
            .toList()
        reader.endArray()
        return result
    }

    // Maps each raw string of the array through StringResolver, using a decoded key.
    private object RawValueMapper : Function1<String, String?> {

        private var nameBytes: ByteArray? = null
        private var keySeed = 0
        private var useCipherChars = false
        private var keyChars: CharArray? = null
        private var seedValue = 0
        private var useCipherBytes = false
        private var stepIndex = 0
        private var stepSize = 0
        private var staticCounter = 0
        private var staticStep = 0
        private var callCounter = 0
        private var callStep = 0

        /**
         * Runs once, on first use of the object; initNameBytes and initKeys must fill nameBytes,
         * keyChars, seedValue and both cipher flags before any decrypt call reads them. The last
         * step stores (1 + 123) % 128 = 124 in staticCounter.
         */
        init {
            initNameBytes()
            stepIndex = 0
            stepSize = 1
            staticCounter = 0
            staticStep = 1
            callCounter = 0
            callStep = 1
            initKeys()
            val step = staticStep + 123
            staticCounter = step % 128
        }

        private fun mapValue(value: String): String? {
            // Every counter update is reduced modulo 128, so these values stay between 0 and 127.
            var step = callStep + 53
            callCounter = step % 128
            val scrollFriction = ViewConfiguration.getScrollFriction()
            // Adds the sign of the scroll friction (1, 0 or -1) to 126, so a positive friction
            // gives a shift of 127.
            val shift = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 126
            val decoded = arrayOfNulls<Any>(1)
            // initKeys sets useCipherBytes, so decrypt takes the xorKey branch and never reaches
            // the dereferences of the null inputChars and shiftMap arguments.
            decrypt(null, shift, null, "", decoded)
            // The decoded string is the first argument to StringResolver.resolve and the raw array
            // value the second; a null result makes mapNotNull drop the element.
            val mapped = StringResolver.resolve((decoded[0] as String).intern(), value)
            step = callStep + 39
            callCounter = step % 128
            return mapped
        }

        /**
         * Traced from the initial callStep of 1: callCounter becomes 114 here, then 54 and 40
         * inside mapValue, and callStep ends as (40 + 29) % 128 = 69 for the next element.
         */
        override fun invoke(value: String): String? {
            val step = callStep + 113
            callCounter = step % 128
            val mapped = mapValue(value)
            val nextStep = callCounter + 29
            callStep = nextStep % 128
            return mapped
        }

        // Decodes an obfuscated string; the key characters and the seed pass through reflectively loaded methods.
        private fun decrypt(
            inputChars: String?,
            shift: Int,
            shiftMap: IntArray?,
            xorKey: String?,
            outputSlot: Array<Any?>
        ) {
            val xorBytes = xorKey?.toByteArray(Charsets.ISO_8859_1)
            val encodedChars: CharArray?
            if (inputChars != null) {
                val step = stepSize + 89
                stepIndex = step % 128
                if (step % 2 != 0) {
                    inputChars.toCharArray()
                    throw NullPointerException()
                }
                encodedChars = inputChars.toCharArray()
            } else {
                encodedChars = null
            }
            // DecodeCursor carries the loop index and length as one object, so any method that
            // receives it sees and can change the same position.
            val seedCursor = DecodeCursor()
            var keySource = keyChars

            // Passes each key character's code through a reflectively loaded int-to-Char method
            // and uses the resulting copy as keySource; keyChars itself is left unchanged.
            if (keySource != null) {
                val length = keySource.size
                val decodedKey = CharArray(length)
                for (index in 0 until length) {
                    stepIndex = (stepSize + 19) % 128
                    val keyChar = keySource[index]
                    val charValue = try {
                        val args = arrayOf<Any?>(keyChar.code)
                        // A lookup miss falls through to ReflectionCache.load, so the arguments
                        // below are computed only the first time.
                        var method = ReflectionCache.lookup(-1689325443)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val nameSeed: Byte = 0
                            val nameOffset: Byte = nameSeed
                            method = ReflectionCache.load(
                                TextUtils.indexOf("", '0', 0, 0) + 4374,
                                46 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 29075).toChar(),
                                1905239111,
                                false,
                                buildMemberName(nameSeed, nameOffset.toInt(), (nameOffset - 1).toByte().toShort()),
                                arrayOf<Class<*>>(Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (throwable: Throwable) {
                        // Reflective invoke wraps exceptions thrown by the target, so the cause is
                        // rethrown to surface the target's own exception; a throwable without a
                        // cause is rethrown as is.
                        throw throwable.cause ?: throwable
                    }
                    decodedKey[index] = charValue
                }
                keySource = decodedKey
            }

            val seedArgument = seedValue
            // The seed comes from passing seedValue through another reflectively loaded method,
            // and the non-odd paths below subtract it from every output character.
            val seed = try {
                val args = arrayOf<Any?>(seedArgument)
                var method = ReflectionCache.lookup(-1695856741)
                if (method == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val nameSeed: Byte = 0
                    val nameOffset = (nameSeed + 2).toByte()
                    method = ReflectionCache.load(
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2073,
                        actionKeyTimeout.compareTo(0L) + 87,
                        (64399 - TextUtils.getTrimmedLength("")).toChar(),
                        1881805729,
                        false,
                        buildMemberName(nameSeed, nameOffset.toInt(), (nameOffset - 3).toByte().toShort()),
                        arrayOf<Class<*>>(Integer.TYPE)
                    )
                }
                (method as Method).invoke(null, *args) as Int
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }

            // The three branches are tried in order: xorKey bytes when useCipherBytes is set, then
            // the input characters when useCipherChars is set, and otherwise shiftMap. Each stores
            // its result in outputSlot[0] and returns.
            if (useCipherBytes) {
                seedCursor.length = xorBytes!!.size
                val decoded = CharArray(seedCursor.length)
                seedCursor.index = 0
                // Nothing in this loop increments seedCursor.index directly; the cursor is handed
                // to the reflectively loaded method, so that call is the only place the loop's
                // progress can come from.
                while (seedCursor.index < seedCursor.length) {
                    val step = stepSize + 1
                    stepIndex = step % 128
                    if (step % 2 != 0) {
                        decoded[seedCursor.index] =
                            (keySource!![xorBytes[seedCursor.length + 1 + seedCursor.index] % shift].code shl seed).toChar()
                        try {
                            val args = arrayOf<Any?>(seedCursor, seedCursor)
                            var method = ReflectionCache.lookup(13928228)
                            if (method == null) {
                                val nameSeed: Byte = 0
                                val nameOffset = (nameSeed + 1).toByte()
                                method = ReflectionCache.load(
                                    View.getDefaultSize(0, 0) + 3188,
                                    View.resolveSizeAndState(0, 0, 0) + 44,
                                    (TextUtils.indexOf("", "", 0, 0) + 9568).toChar(),
                                    -367668450,
                                    false,
                                    buildMemberName(nameSeed, nameOffset.toInt(), (-nameOffset).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, *args)
                        } catch (throwable: Throwable) {
                            throw throwable.cause ?: throwable
                        }
                    } else {
                        // Output position i reads input position length - 1 - i, so the bytes are
                        // consumed in reverse: with length 3, index 0 reads xorBytes[2].
                        decoded[seedCursor.index] =
                            (keySource!![xorBytes[seedCursor.length - 1 - seedCursor.index] + shift].code - seed).toChar()
                        try {
                            val args = arrayOf<Any?>(seedCursor, seedCursor)
                            var method = ReflectionCache.lookup(13928228)
                            if (method == null) {
                                val nameSeed: Byte = 0
                                val nameOffset = (nameSeed + 1).toByte()
                                method = ReflectionCache.load(
                                    Color.blue(0) + 3188,
                                    TextUtils.indexOf("", '0') + 45,
                                    (9568 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                    -367668450,
                                    false,
                                    buildMemberName(nameSeed, nameOffset.toInt(), (-nameOffset).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, *args)
                        } catch (throwable: Throwable) {
                            throw throwable.cause ?: throwable
                        }
                    }
                }
                outputSlot[0] = String(decoded)
                return
            }

            if (useCipherChars) {
                seedCursor.length = encodedChars!!.size
                val decoded = CharArray(seedCursor.length)
                seedCursor.index = 0
                stepIndex = (stepSize + 67) % 128
                while (seedCursor.index < seedCursor.length) {
                    decoded[seedCursor.index] =
                        (keySource!![encodedChars[seedCursor.length - 1 - seedCursor.index].code - shift].code - seed).toChar()
                    try {
                        val args = arrayOf<Any?>(seedCursor, seedCursor)
                        var method = ReflectionCache.lookup(13928228)
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val nameSeed: Byte = 0
                            val nameOffset = (nameSeed + 1).toByte()
                            method = ReflectionCache.load(
                                Gravity.getAbsoluteGravity(0, 0) + 3188,
                                44 - (Process.myTid() shr 22),
                                ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 9568).toChar(),
                                -367668450,
                                false,
                                buildMemberName(nameSeed, nameOffset.toInt(), (-nameOffset).toByte().toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                }
                outputSlot[0] = String(decoded)
                return
            }

            // shiftMap must be non-null whenever both flags are false. Unlike the other branches,
            // this loop advances the cursor itself.
            seedCursor.length = shiftMap!!.size
            val decoded = CharArray(seedCursor.length)
            seedCursor.index = 0
            while (seedCursor.index < seedCursor.length) {
                stepIndex = (stepSize + 73) % 128
                decoded[seedCursor.index] =
                    (keySource!![shiftMap[seedCursor.length - 1 - seedCursor.index] - shift].code - seed).toChar()
                seedCursor.index++
            }
            outputSlot[0] = String(decoded)
        }

        private fun initKeys() {
            keyChars = charArrayOf()
            seedValue = 1898751038
            useCipherChars = true
            useCipherBytes = true
        }

        // Builds the name of a reflectively loaded member from nameBytes.
        private fun buildMemberName(seed: Byte, offset: Int, start: Short): String {
            // The result holds seed * 4 + 1 bytes. With the seed of 0 used by every call here,
            // lastIndex is 0, so the first pass stores the starting byte and returns a
            // one-character string without reading nameBytes.
            var current = 116 - offset
            val lastIndex = seed * 4
            val source = nameBytes
            var sourceIndex = start + 4
            val result = ByteArray(lastIndex + 1)
            var resultIndex = -1
            // When nameBytes is null, the start value is negated and lastIndex is added before the
            // loop begins.
            if (source == null) {
                current = -current + lastIndex
                resultIndex = -1
            }
            while (true) {
                resultIndex++
                result[resultIndex] = current.toByte()
                if (resultIndex == lastIndex) {
                    // The String(byte[], hibyte) constructor puts hibyte in each character's high
                    // byte, so with 0 every byte becomes a character from 0 to 255.
                    return java.lang.String(result, 0).toString()
                }
                sourceIndex++
                current = -source!![sourceIndex] + current
            }
        }

        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            keySeed = 13
        }
    }

    private object AnalysisTypeLookup : Function1<String, EntryType?> {
        override fun invoke(value: String): EntryType? {
            // values() is searched linearly on each call; with duplicate keys the first declared
            // constant wins, and an unmatched string gives null, which drops the element.
            return EntryType.values().firstOrNull { it.key == value }
        }
    }
}
