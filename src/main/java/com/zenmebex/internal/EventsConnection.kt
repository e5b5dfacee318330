/*
 * Carries an event record across Android Parcels: a list of string-keyed maps, four optional ints
 * and two optional ParcelableConfig values, with value-style equals, hashCode and toString.
 * writeToParcel emits a 0/1 presence flag before each field. readFromParcel in the companion reads
 * the same sequence in the same order, so the two must always change together. toString joins
 * field values with separator strings built at run time by decryptPayload. decryptPayload unpacks
 * int pairs into chars through a 16-round loop whose round steps are methods looked up through
 * MemberCache. The companion also holds small counters that several methods update as a side
 * effect, and its init block resets them and the two arrays once when the class loads.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * All seven properties are nullable and default to null, so an instance can be built with any
 * subset present. The Parcel format records each field's presence separately instead of using a
 * sentinel value.
 */
internal data class EventsConnection(
    val params: List<Map<String, Any?>>? = null,
    val first: Int? = null,
    val requestId: Int? = null,
    val second: Int? = null,
    val timestamp: Int? = null,
    val primaryConfig: ParcelableConfig? = null,
    val secondaryConfig: ParcelableConfig? = null
) : Parcelable {

    /**
     * Returns 0, so no special contents such as file descriptors are declared. The counter
     * arithmetic before it only updates the companion's indexC slot and does not affect the
     * result.
     */
    override fun describeContents(): Int {
        val zero = 2 % 2
        val counter = indexD + 51
        indexC = counter % 128
        val parity = counter % 2
        val nextCounter = indexD + 59
        indexC = nextCounter % 128
        val nextParity = nextCounter % 2
        return 0
    }

    /**
     * Writes, in order: params, first, requestId, second, timestamp, primaryConfig,
     * secondaryConfig, each after an int flag. readFromParcel consumes this exact sequence, so
     * adding, removing or reordering a field here without the same change there shifts every later
     * read. Example: params = [{a=1}] starts with 1 (present), 1 (list size), 1 (map size), then
     * the key "a" and the tagged value 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val zero = 2 % 2
        val paramsList = params
        if (paramsList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The list size comes first so the reader knows how many maps follow; each map then
            // writes its own entry count before its key/value pairs.
            parcel.writeInt(paramsList.size)
            for (map in paramsList) {
                parcel.writeInt(map.size)
                val iterator = map.entries.iterator()
                while (iterator.hasNext()) {
                    val counter = indexD + 99
                    indexC = counter % 128
                    val parity = counter % 2
                    val entry = iterator.next()
                    parcel.writeString(entry.key)
                    // writeValue tags each value with its type, so readValue can rebuild it
                    // without a per-key schema. Values must be of a type Parcel.writeValue
                    // supports, or this call throws.
                    parcel.writeValue(entry.value)
                }
            }
        }
        val firstValue = first
        if (firstValue == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(firstValue)
        }
        val requestIdValue = requestId
        if (requestIdValue == null) {
            parcel.writeInt(0)
            val counter = indexD + 113
            indexC = counter % 128
            val parity = counter % 2
        } else {
            parcel.writeInt(1)
            parcel.writeInt(requestIdValue)
        }
        val secondValue = second
        if (secondValue == null) {
            val counter = indexC + 71
            indexD = counter % 128
            val parity = counter % 2
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(secondValue)
        }
        val timestampValue = timestamp
        if (timestampValue == null) {
            val counter = indexC + 95
            indexD = counter % 128
            if (counter % 2 == 0) {
                parcel.writeInt(1)
            } else {
                parcel.writeInt(0)
            }
        } else {
            parcel.writeInt(1)
            parcel.writeInt(timestampValue)
        }
        val primary = primaryConfig
        if (primary == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested config writes itself inline right after its flag, so the reader must pass
            // the Parcel at that position to ParcelableConfig.CREATOR.
            primary.writeToParcel(parcel, flags)
        }
        val secondary = secondaryConfig
        if (secondary == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            secondary.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventsConnection> {
            override fun createFromParcel(parcel: Parcel): EventsConnection {
                return EventsConnection.readFromParcel(parcel)
            }

            override fun newArray(size: Int): Array<EventsConnection?> {
                // Returns a null-filled array of the requested size, as Parcelable.Creator
                // requires for array unparcelling.
                return arrayOfNulls(size)
            }
        }

        /**
         * Mirrors writeToParcel field for field, and a presence int of 0 yields null. It assumes
         * the Parcel is positioned at the start of a record written by writeToParcel; any layout
         * mismatch misreads every int that follows.
         */
        private fun readFromParcel(parcel: Parcel): EventsConnection {
            var list: List<Map<String, Any?>>?
            if (parcel.readInt() == 0) {
                list = null
            } else {
                val size = parcel.readInt()
                // LinkedHashMap keeps entries in the order they were read, so iteration follows
                // the order in which they were written.
                val listInternal = ArrayList<Map<String?, Any?>>(size)
                var i = 0
                while (i < size) {
                    val mapSize = parcel.readInt()
                    val mapInternal = LinkedHashMap<String?, Any?>(mapSize)
                    var j = 0
                    while (j < mapSize) {
                        val key = parcel.readString()
                        // Values are resolved with this class's class loader so Parcelable or
                        // Serializable values from the same app can be rebuilt. readString gives
                        // back null where a null key was written.
                        val value = parcel.readValue(EventsConnection::class.java.classLoader)
                        mapInternal[key] = value
                        j++
                    }
                    listInternal.add(mapInternal)
                    i++
                }
                // The unchecked cast only relabels the key type from String? to String; any null
                // key read from the Parcel stays in the map.
                @Suppress("UNCHECKED_CAST")
                list = listInternal as List<Map<String, Any?>>
            }
            val hasFirst = parcel.readInt()
            val firstValue = if (hasFirst == 0) null else parcel.readInt()
            val hasRequestId = parcel.readInt()
            val requestIdValue = if (hasRequestId == 0) null else parcel.readInt()
            val hasSecond = parcel.readInt()
            val secondValue = if (hasSecond == 0) null else parcel.readInt()
            val hasTimestamp = parcel.readInt()
            val timestampValue = if (hasTimestamp == 0) null else parcel.readInt()
            val hasPrimary = parcel.readInt()
            val primary = if (hasPrimary == 0) null else ParcelableConfig.CREATOR.createFromParcel(parcel)
            val hasSecondary = parcel.readInt()
            val secondary = if (hasSecondary == 0) null else ParcelableConfig.CREATOR.createFromParcel(parcel)
            return EventsConnection(list, firstValue, requestIdValue, secondValue, timestampValue, primary, secondary)
        }

        /**
         * Byte source that decryptString adds up as it walks forward; initKeyBytes sets it to an
         * empty array when the companion loads.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 76

        // Counters driving the always-false branches spread through this class
        private var stateSlotA: Int = 0
        /**
         * Each update to these slots takes a sum modulo 128 of non-negative values, so after init
         * they stay within 0..127.
         */
        private var stateSlotB: Int = 1
        private var indexA: Int = 0
        private var indexB: Int = 1
        private var indexC: Int = 0
        private var indexD: Int = 1
        /**
         * Ints that decryptPayload passes through a reflectively resolved method to get its round
         * keys; initTable leaves it empty.
         */
        private var table: IntArray? = null

        private fun initKeyBytes() {
            keyBytes = ByteArray(0)
            keySeed = 76
        }

        private fun initTable() {
            table = IntArray(0)
        }

        // Builds a member name from the running sum over keyBytes
        private fun decryptString(indexSeed: Int, lengthSeed: Byte, valueSeed: Short): String {
            // The output is fixed at 4 * lengthSeed + 1 bytes. Every call in this class passes 0
            // for lengthSeed, so lastIndex is 0. The loop then stores one byte taken from
            // valueSeed alone and returns before keyBytes is ever indexed.
            val lastIndex = 4 * lengthSeed
            var value = 70 - valueSeed
            var position = 3 - (2 * indexSeed)
            val source = keyBytes
            val out = ByteArray(lastIndex + 1)
            var index = -1
            if (source == null) {
                value += position
                index = -1
            }
            while (true) {
                index++
                out[index] = value.toByte()
                position++
                if (index == lastIndex) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // Each later byte is the running sum plus the keyBytes entry at the advancing
                // position, cut to a byte by toByte and read back as ISO-8859-1, one char per
                // byte.
                value += source!![position].toInt()
            }
        }

        // Decodes packed ints into a string with a 16-round block cipher whose steps are looked up reflectively
        private fun decryptPayload(encodedInts: IntArray, expectedLength: Int, output: Array<Any?>) {
            val zero = 2 % 2

            // When table is set, each entry is replaced by the result of a one-int static method
            // found through MemberCache under key 135063419, and those results become keys. With
            // the empty table from initTable, keys is empty.
            val staticTable = table
            var keys: IntArray? = staticTable
            if (staticTable != null) {
                val tableSize = staticTable.size
                val mapped = IntArray(tableSize)
                for (i in 0 until tableSize) {
                    val counter = stateSlotA + 73
                    stateSlotB = counter % 128
                    val parity = counter % 2
                    val value = staticTable[i]
                    val converted = try {
                        var method = MemberCache.cachedMember(135063419)
                        if (method == null) {
                            val zeroByte: Byte = 0
                            method = MemberCache.resolveMember(
                                1799 - Color.argb(0, 0, 0, 0),
                                Color.rgb(0, 0, 0) + 16777301,
                                ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                -489835711,
                                false,
                                decryptString(zeroByte.toInt(), zeroByte, (zeroByte + 3).toShort()),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        // Reflection failures surface their underlying cause
                        throw e.cause ?: e
                    }
                    mapped[i] = converted
                }
                keys = mapped
            }

            // keys is used only for its size. expanded is filled from a second mapped copy of
            // table, so both passes must give arrays of the same length for the arraycopy below to
            // fit.
            val keyCount = keys!!.size
            val expanded = IntArray(keyCount)
            val currentTable = table
            var source: IntArray? = currentTable
            if (currentTable != null) {
                val counter = stateSlotB + 43
                stateSlotA = counter % 128
                val parity = counter % 2
                val copy = IntArray(currentTable.size)
                for (i in currentTable.indices) {
                    val value = currentTable[i]
                    val converted = try {
                        var method = MemberCache.cachedMember(135063419)
                        if (method == null) {
                            val zeroByte: Byte = 0
                            // Uses the same cache key and name argument as the lookup in the first
                            // pass, with the other arguments built from different platform calls.
                            method = MemberCache.resolveMember(
                                1799 - View.getDefaultSize(0, 0),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 85,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                -489835711,
                                false,
                                decryptString(zeroByte.toInt(), zeroByte, (zeroByte + 3).toShort()),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[i] = converted
                }
                source = copy
            }

            System.arraycopy(source, 0, expanded, 0, keyCount)

            // context carries the block position in state1 and the two 32-bit halves through the
            // rounds. The reflective round and advance methods receive it as a plain Object.
            val context = CipherState()
            val buffer = CharArray(4)
            // Each input int supplies two 16-bit chars, hence two chars per int. encodedInts needs
            // an even length because each block reads indexes state1 and state1 + 1.
            val result = CharArray(encodedInts.size * 2)

            context.state1 = 0
            while (context.state1 < encodedInts.size) {
                buffer[0] = encodedInts[context.state1].shr(16).toChar()
                buffer[1] = encodedInts[context.state1].toChar()
                buffer[2] = encodedInts[context.state1 + 1].shr(16).toChar()
                buffer[3] = encodedInts[context.state1 + 1].toChar()

                // Example: chars 0x0001 and 0x0002 give leftWord 0x00010002.
                context.leftWord = (buffer[0].code shl 16) + buffer[1].code
                context.rightWord = (buffer[2].code shl 16) + buffer[3].code

                CipherState.expandTable(expanded)

                // Needs at least 18 expanded keys, because the rounds use indexes 0..15 and the
                // final step uses 16 and 17. With fewer keys the first block throws
                // ArrayIndexOutOfBoundsException.
                for (i in 0 until 16) {
                    val counter = stateSlotA + 103
                    stateSlotB = counter % 128
                    val parity = counter % 2
                    context.leftWord = context.leftWord xor expanded[i]
                    // The tableRound output and the context are passed to the method under cache
                    // key -1001374723. Its int result becomes the new right word, and the old
                    // right word moves to the left.
                    val paddedMask = CipherState.tableRound(context.leftWord)
                    val roundResult = try {
                        var method = MemberCache.cachedMember(-1001374723)
                        if (method == null) {
                            val zeroByte: Byte = 0
                            method = MemberCache.resolveMember(
                                MotionEvent.axisFromString("") + 2471,
                                43 - TextUtils.getOffsetBefore("", 0),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                781283271,
                                false,
                                decryptString(zeroByte.toInt(), zeroByte, (zeroByte + 2).toShort()),
                                arrayOf<Class<*>>(
                                    Any::class.java,
                                    Int::class.java,
                                    Any::class.java,
                                    Any::class.java
                                )
                            )
                        }
                        (method as Method).invoke(null, context, paddedMask, context, context) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    context.leftWord = context.rightWord
                    context.rightWord = roundResult
                }

                // Swapping back undoes the exchange made by the last round, before the words are
                // combined with keys 16 and 17.
                val swapTemp = context.leftWord
                context.leftWord = context.rightWord
                context.rightWord = swapTemp
                context.rightWord = context.rightWord xor expanded[16]
                context.leftWord = context.leftWord xor expanded[17]

                val leftAfterMix = context.leftWord
                val rightAfterMix = context.rightWord

                // ushr splits each word into two 16-bit chars without sign extension, high half
                // first, matching how the input was unpacked.
                buffer[0] = context.leftWord.ushr(16).toChar()
                buffer[1] = context.leftWord.toChar()
                buffer[2] = context.rightWord.ushr(16).toChar()
                buffer[3] = context.rightWord.toChar()

                CipherState.expandTable(expanded)

                // Each block fills four chars starting at state1 * 2. For example, the block read
                // from ints 2 and 3 writes chars 4 to 7.
                result[context.state1 * 2] = buffer[0]
                result[context.state1 * 2 + 1] = buffer[1]
                result[context.state1 * 2 + 2] = buffer[2]
                result[context.state1 * 2 + 3] = buffer[3]

                // Advances the block position held in context
                try {
                    var method = MemberCache.cachedMember(-2063145078)
                    if (method == null) {
                        val zeroByte: Byte = 0
                        method = MemberCache.resolveMember(
                            1523 - View.resolveSizeAndState(0, 0, 0),
                            (ViewConfiguration.getTapTimeout() shr 16) + 41,
                            (35846 - Color.alpha(0)).toChar(),
                            1875358640,
                            false,
                            decryptString(zeroByte.toInt(), zeroByte, zeroByte.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, context, context)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first expectedLength chars become the string, and output[0] is the method's
            // only way to return it.
            output[0] = String(result, 0, expectedLength)
        }

        /**
         * Runs once, when the companion is first used. It resets the counters and both arrays,
         * then computes indexB + 39 = 40 and stores it in indexA. Because 40 is even, the
         * NullPointerException branch is skipped.
         */
        init {
            EventsConnection.initKeyBytes()
            EventsConnection.stateSlotA = 0
            EventsConnection.stateSlotB = 1
            EventsConnection.indexA = 0
            EventsConnection.indexB = 1
            EventsConnection.indexC = 0
            EventsConnection.indexD = 1
            EventsConnection.initTable()
            val counter = indexB + 39
            indexA = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
        }
    }

    /**
     * Builds a data-class style description: each field's toString is joined to a separator string
     * from decryptPayload, and the text is closed with ")". Null fields render as "null".
     */
    override fun toString(): String {
        val zero = 2 % 2
        val leadingData = IntArray(0)
        val leadingLength = 48 - KeyEvent.keyCodeFromString("")
        val leadingOutput = arrayOfNulls<Any>(1)
        EventsConnection.decryptPayload(leadingData, leadingLength, leadingOutput)
        // intern returns the pooled instance, so repeated calls share one String object for each
        // distinct separator text.
        val leading = (leadingOutput[0] as String).intern()
        val paramsText = params.toString()
        val afterParamsData = IntArray(0)
        val afterParamsLength = 20 + View.resolveSize(0, 0)
        val afterParamsOutput = arrayOfNulls<Any>(1)
        EventsConnection.decryptPayload(afterParamsData, afterParamsLength, afterParamsOutput)
        val afterParams = (afterParamsOutput[0] as String).intern()

        val firstText = first.toString()
        val afterFirstData = IntArray(0)
        val afterFirstLength = 27 - Color.red(0)
        val afterFirstOutput = arrayOfNulls<Any>(1)
        EventsConnection.decryptPayload(afterFirstData, afterFirstLength, afterFirstOutput)
        val afterFirst = (afterFirstOutput[0] as String).intern()
        val requestIdText = requestId.toString()
        val afterRequestIdData = IntArray(0)
        val afterRequestIdLength = Color.rgb(0, 0, 0) + 16777233
        val afterRequestIdOutput = arrayOfNulls<Any>(1)
        EventsConnection.decryptPayload(afterRequestIdData, afterRequestIdLength, afterRequestIdOutput)
        val afterRequestId = (afterRequestIdOutput[0] as String).intern()

        val secondText = second.toString()
        val afterSecondData = IntArray(0)
        val afterSecondLength = 26 - TextUtils.getOffsetBefore("", 0)
        val afterSecondOutput = arrayOfNulls<Any>(1)
        EventsConnection.decryptPayload(afterSecondData, afterSecondLength, afterSecondOutput)
        val afterSecond = (afterSecondOutput[0] as String).intern()

        val timestampText = timestamp.toString()
        val afterTimestampData = IntArray(0)
        val afterTimestampLength = 16 + View.resolveSize(0, 0)
        val afterTimestampOutput = arrayOfNulls<Any>(1)
        EventsConnection.decryptPayload(afterTimestampData, afterTimestampLength, afterTimestampOutput)
        val afterTimestamp = (afterTimestampOutput[0] as String).intern()

        val primaryConfigText = primaryConfig.toString()
        val afterPrimaryConfigData = IntArray(0)
        // compareTo yields -1, 0 or 1, so this length is 18, 19 or 20 depending on the sign of the
        // elapsed CPU time.
        val cpuTimeSign = Process.getElapsedCpuTime().compareTo(0L)
        val afterPrimaryConfigLength = 19 + cpuTimeSign
        val afterPrimaryConfigOutput = arrayOfNulls<Any>(1)
        EventsConnection.decryptPayload(afterPrimaryConfigData, afterPrimaryConfigLength, afterPrimaryConfigOutput)
        val afterPrimaryConfig = (afterPrimaryConfigOutput[0] as String).intern()

        // secondaryConfig is appended directly, with no separator after it, so a null value
        // renders as "null" just before the closing parenthesis.
        val text = leading + paramsText + afterParams + firstText + afterFirst + requestIdText +
                afterRequestId + secondText + afterSecond + timestampText + afterTimestamp +
                primaryConfigText + afterPrimaryConfig + secondaryConfig + ")"
        val counter = indexD + 113
        indexC = counter % 128
        if (counter % 2 != 0) {
            val trap = 74 / 0
        }
        return text
    }

    /**
     * Combines the fields in declaration order, multiplying by 31 after each one and letting
     * overflow wrap; a null params, first, requestId, second, primaryConfig or secondaryConfig
     * contributes 0. Example: with first = 1, timestamp = 0 and every other field null, the result
     * is 31^5 = 28629151.
     */
    override fun hashCode(): Int {
        val zero = 2 % 2
        val counter = indexD + 51
        indexC = counter % 128
        val parity = counter % 2
        val paramsList = params
        val zeroHash = 0
        var result = (paramsList?.hashCode() ?: 0) * 31
        result = (result + (first?.hashCode() ?: 0)) * 31
        result = (result + (requestId?.hashCode() ?: 0)) * 31
        result = (result + (second?.hashCode() ?: 0)) * 31
        val timestampValue = timestamp
        val timestampHash: Int
        if (timestampValue == null) {
            val nullCounter = indexD + 85
            indexC = nullCounter % 128
            timestampHash = if (nullCounter % 2 != 0) 1 else 0
        } else {
            timestampHash = timestampValue.hashCode()
        }
        result = (result + timestampHash) * 31
        val primary = primaryConfig
        val primaryHash: Int
        if (primary == null) {
            val nullCounter = indexC + 51
            indexD = nullCounter % 128
            val nullParity = nullCounter % 2
            primaryHash = 0
        } else {
            primaryHash = primary.hashCode()
        }
        result = (result + primaryHash) * 31
        val secondary = secondaryConfig
        return result + (secondary?.hashCode() ?: zeroHash)
    }

    /**
     * Checks for the same reference first, then the type, then compares fields in declaration
     * order and stops at the first mismatch. == on the nullable fields calls equals and treats two
     * nulls as equal, and params compares list elements and map entries by value.
     */
    override fun equals(other: Any?): Boolean {
        val zero = 2 % 2
        val counter = indexD + 39
        indexC = counter % 128
        if (counter % 2 != 0) {
            val trap = 76 / 0
            if (this === other) return true
        } else if (this === other) {
            return true
        }
        if (other !is EventsConnection) return false
        val otherConnection = other
        if (!(params == otherConnection.params)) return false
        else if (!(first == otherConnection.first)) {
            val mismatchCounter = indexC + 55
            indexD = mismatchCounter % 128
            val mismatchParity = mismatchCounter % 2
            return false
        } else if (!(requestId == otherConnection.requestId)) return false
        else if (!(second == otherConnection.second)) {
            val mismatchCounter = indexD + 93
            indexC = mismatchCounter % 128
            if (mismatchCounter % 2 != 0) {
                throw NullPointerException()
            }
            return false
        } else if (!(timestamp == otherConnection.timestamp)) return false
        else if (!(primaryConfig == otherConnection.primaryConfig)) {
            val mismatchCounter = indexD + 13
            indexC = mismatchCounter % 128
            val mismatchParity = mismatchCounter % 2
            return false
        } else if (secondaryConfig == otherConnection.secondaryConfig) return true
        else return false
    }
}
