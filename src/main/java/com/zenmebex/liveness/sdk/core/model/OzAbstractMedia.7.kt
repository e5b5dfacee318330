/*
 * Defines a Parcelable media base class that holds a timestamp, a signed payload, a status, a tag,
 * extra tags and string metadata, with a nested photo type that writes itself to a Parcel and a
 * creator that reads the fields back in the same order. The creator's companion keeps counters
 * that each creator method steps modulo 128 as it runs. It also has a reporting method that looks
 * up tracker methods by name at runtime and calls them with a value packed from two longs. Those
 * method names are built from static byte arrays, or decoded by a pair-substitution routine whose
 * table chars and width are first mapped through a cached reflective lookup. A second nested
 * class, the shot set, declares only static state of its own.
 */
package com.zenmebex.liveness.sdk.core.model

import android.graphics.Color
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.Expose
import com.zenmebex.internal.CipherState
import com.zenmebex.internal.EventTracker
import com.zenmebex.internal.MediaDetails
import com.zenmebex.internal.MediaStatus
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.SignedPayload
import java.lang.reflect.Method
import java.util.LinkedHashMap

public abstract class OzAbstractMedia : Parcelable {
    private var timestamp: Long? = null
    private var signedPayload: SignedPayload? = null
    /**
     * Fixed at MediaStatus.DEFAULT because it is a val. The photo's writeToParcel writes this
     * field's name, and readPhoto turns that name back into a constant with MediaStatus.valueOf.
     */
    private val status = MediaStatus.DEFAULT
    private var tag: OzMediaTag? = null
    private val additionalTags: List<String> = emptyList()
    private var metadata: Map<String, String> = mapOf()
    @Expose
    @Transient
    private val useInstantMode = MediaDetails()

    /**
     * Class for image data storage.
     */
    public class OzDocumentPhoto : Parcelable, OzAbstractMedia {

        // Nullable because a parcel whose tag flag is 0 rebuilds the photo without a tag.
        private val photoTag: OzMediaTag?
        private val payload: SignedPayload
        // Optional second payload. The public constructor always sets it to null. In a parcel it
        // follows a presence int, 1 when the payload is there and 0 when it is not.
        private val payload1: SignedPayload?
        private val additionalTagsPhoto: List<String>
        private var photoMetadata: Map<String, String>
        // Not written to the parcel, so a photo rebuilt by readPhoto does not get its original
        // path back. Only the public constructor stores a real path, and it also wraps that path
        // in a SignedPayload.
        private val path: String

        // JvmOverloads gives Java callers three overloads: (tag, path), (tag, path,
        // additionalTags) and the full form. The omitted arguments fall back to empty collections.
        @JvmOverloads
        public constructor(
            tag: OzMediaTag,
            path: String,
            additionalTags: List<String> = emptyList(),
            metadata: Map<String, String> = emptyMap()
        ) : super() {
            this.photoTag = tag
            this.payload = SignedPayload(path)
            this.payload1 = null
            this.additionalTagsPhoto = additionalTags
            this.photoMetadata = metadata
            this.path = path
        }

        // Used by readPhoto to rebuild a photo from parcel fields. It takes both payloads as
        // already built objects instead of a path.
        internal constructor(
            photoTag: OzMediaTag?,
            payload: SignedPayload,
            payload1: SignedPayload?,
            list: List<String> = emptyList(),
            map: Map<String, String> = emptyMap(),
            flag: MediaStatus = MediaStatus.DEFAULT
        ) : super() {
            this.photoTag = photoTag
            this.payload = payload
            this.payload1 = payload1
            this.additionalTagsPhoto = list
            this.photoMetadata = map
            this.path = ""
        }

        public companion object {
            private const val NAME_SEED: Int = 0
            private var flowCounter: Int = 0

            /**
             * Exposed with JvmField as a static field named CREATOR, which is the field Android's
             * Parcelable mechanism looks up to rebuild instances.
             */
            @JvmField
            public val CREATOR: Parcelable.Creator<OzDocumentPhoto> = PhotoCreator()
        }

        // Reads photos back in exactly the field order that OzDocumentPhoto.writeToParcel writes
        // them. Each entry point also steps the shared counters in its companion.
        public class PhotoCreator : Parcelable.Creator<OzDocumentPhoto> {

            /**
             * Returns an array of `size` nulls. Every branch returns the same array, so the
             * counters are the only thing that differs between branches. Example: with flowState
             * 0, step is 125, so flowStep becomes 125. The parity is odd, so state becomes 69 and
             * flowStep becomes 69.
             */
            public fun newPhotoArray(size: Int): Array<OzDocumentPhoto?> {
                val seed = 2 % 2
                var state = flowState
                val step = state + 125
                flowStep = step % 128
                val parity = step % 2
                val photos = arrayOfNulls<OzDocumentPhoto>(size)
                if (parity == 0) {
                    return photos
                }
                state += 69
                flowStep = state % 128
                if (state % 2 == 0) {
                    return photos
                }
                return photos
            }

            /**
             * Expects the layout that writeToParcel produces: a tag flag, then the tag name if the
             * flag is nonzero, the first payload, a second-payload flag and payload, a string
             * list, a metadata count, that many key/value string pairs, and the status name. Any
             * change to one side must be made on the other.
             */
            public fun readPhoto(parcel: Parcel): OzDocumentPhoto {
                val seed = 2 % 2
                val tagFlag = parcel.readInt()
                var extra: Any? = null
                // A flag of 0 means no tag. Otherwise the name is read back, and a null string
                // fails the !! check while a name that is not a constant makes valueOf throw.
                val tag = if (tagFlag == 0) null else OzMediaTag.valueOf(parcel.readString()!!)
                val payload = SignedPayload.CREATOR.createFromParcel(parcel)
                // A flag of 0 means no second payload, so extra stays null and only the counter
                // moves. Any other value is followed by a payload in the parcel.
                if (parcel.readInt() == 0) {
                    val step = flowState + 113
                    flowStep = step % 128
                } else {
                    extra = SignedPayload.CREATOR.createFromParcel(parcel)
                }
                val payload1 = extra as SignedPayload?
                @Suppress("UNCHECKED_CAST")
                val additionalTags = parcel.createStringArrayList() as List<String>
                val metadataSize = parcel.readInt()
                // LinkedHashMap keeps insertion order, so the map iterates in the order the pairs
                // were written. A negative count makes this constructor throw before any pair is
                // read.
                val metadata = LinkedHashMap<String?, String?>(metadataSize)
                var index = 0
                // Both branches read one pair and advance index by one. The parity test only
                // decides how the counter moves.
                while (index != metadataSize) {
                    val step = flowState + 125
                    flowStep = step % 128
                    if (step % 2 == 0) {
                        // In an indexed assignment Kotlin evaluates the key expression before the
                        // value, so the key string is read first, matching writeToParcel's
                        // key-then-value order.
                        metadata[parcel.readString()] = parcel.readString()
                        index++
                        continue
                    }
                    metadata[parcel.readString()] = parcel.readString()
                    index++
                }
                @Suppress("UNCHECKED_CAST")
                val metadataMap = metadata as Map<String, String>
                val status = MediaStatus.valueOf(parcel.readString()!!)
                val photo = OzDocumentPhoto(tag, payload, payload1, additionalTags, metadataMap, status)
                val step = flowStep + 95
                flowState = step % 128
                val parity = step % 2
                return photo
            }

            /**
             * Parcelable.Creator's array factory. It hands the work to newPhotoArray and steps
             * flowStep before the call and flowState after it.
             */
            override fun newArray(size: Int): Array<OzDocumentPhoto?> {
                val seed = 2 % 2
                val step = flowState + 115
                flowStep = step % 128
                val parity = step % 2
                val photos = newPhotoArray(size)
                val nextStep = flowStep + 69
                flowState = nextStep % 128
                val nextParity = nextStep % 2
                return photos
            }

            /**
             * Parcelable.Creator entry point. It hands the work to readPhoto and steps the
             * counters around the call. Example: from flowState 0, flowStep becomes 117 before
             * reading.
             */
            override fun createFromParcel(parcel: Parcel): OzDocumentPhoto {
                val seed = 2 % 2
                val step = flowState + 117
                flowStep = step % 128
                val parity = step % 2
                val photo = readPhoto(parcel)
                val nextStep = flowStep + 45
                flowState = nextStep % 128
                if (nextStep % 2 != 0) {
                    return photo
                }
                return photo
            }

            /**
             * Shared by every creator call, reportEvent and decodeString. These are plain static
             * fields with no synchronization.
             */
            public companion object {
                private var methodNameData: ByteArray? = null
                private var methodNameSeed: Int = 0
                private var lookupNameData: ByteArray? = null
                private var lookupNameSeed: Int = 0
                private var decodeRound: Int = 0
                private var decodeStep: Int = 0
                private var flowState: Int = 0
                private var flowStep: Int = 0
                private var cipherTable: CharArray? = null
                private var cipherWidth: Char = '\u0000'

                /**
                 * Runs once, when the companion is first used. The byte arrays are loaded before
                 * the counters are reset and the cipher fields are set.
                 */
                init {
                    initLookupNameData()
                    decodeRound = 0
                    decodeStep = 1
                    initMethodNameData()
                    flowState = 0
                    flowStep = 1
                    cipherTable = charArrayOf()
                    // A seed character, not the width itself. decodeString passes it through a
                    // resolved method and uses the result as the table's row width.
                    cipherWidth = '\u1345'
                }

                /** Passes the combined value to the tracker through reflectively resolved methods. */
                @JvmStatic
                public fun reportEvent(low: Long, high: Long) {
                    val seed = 2 % 2
                    val step = flowStep + 5
                    flowState = step % 128
                    val parity = step % 2
                    // Moves high's low 32 bits into the upper half, then XORs in all 64 bits of
                    // low. Example: low 5 and high 1 give 0x100000005, which is 4294967301. If low
                    // has bits above 31, they mix with high's bits.
                    val packed = low xor (high shl 32)
                    // get(null) reads a static field, so EventTracker must declare getMediaSet as
                    // static.
                    val tracker = EventTracker::class.java.getField("getMediaSet").get(null)
                    val nextStep = flowState + 71
                    var next = nextStep % 128
                    flowStep = next
                    if (nextStep % 2 == 0) {
                        val remainder = 2 % 3
                    }
                    next += 83
                    flowState = next % 128
                    val nextParity = next % 2
                    // Finds a one-int method on EventTracker whose name buildMethodName builds
                    // from methodNameData, starting from byte 4, then calls it on the tracker
                    // object with 902.
                    try {
                        val args = arrayOf<Any?>(902)
                        val first = methodNameData!![4]
                        val firstCopy: Byte = first
                        val nameOut = arrayOfNulls<Any>(1)
                        buildMethodName((first + 1).toByte(), firstCopy.toInt(), (firstCopy + 1).toByte().toShort(), nameOut)
                        val name = nameOut[0] as String
                        val types = arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                        val method = EventTracker::class.java.getMethod(name, *types)
                        method.isAccessible = true
                        method.invoke(tracker, *args)
                    } catch (e: Throwable) {
                        // Rethrowing the cause unwraps InvocationTargetException, so callers see
                        // the invoked method's own exception. Lookup failures have no cause and
                        // are rethrown unchanged.
                        throw e.cause ?: e
                    }
                    // Reads the field again after the first call, so the report uses whatever the
                    // field holds at that point.
                    val currentTracker = EventTracker::class.java.getField("getMediaSet").get(null)
                    try {
                        val args = arrayOf<Any?>(packed)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        // The key depends only on the sign of elapsedRealtime. After boot that
                        // value is positive, so the sign term is 1 and the key is 32.
                        val key = ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 31).toByte()
                        val length = TextUtils.getOffsetAfter("", 0) + 7
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(key, length, "", nameOut)
                        val name = (nameOut[0] as String).intern()
                        val types = arrayOf<Class<*>?>(Long::class.javaPrimitiveType)
                        // Resolves a static one-long method on java.lang.Long by its decoded name.
                        // It is invoked with a null receiver and the packed value, and its boxed
                        // result becomes the report's third argument.
                        val method = Long::class.javaObjectType.getMethod(name, *types)
                        method.isAccessible = true
                        val boxed = method.invoke(null, *args)
                        // The six slots line up with reportTypes: the tracker, an int, the boxed
                        // Long, a boolean, an int and an Object. Reflection fails if the order or
                        // the boxing differs.
                        val reportArgs = arrayOfNulls<Any>(6)
                        reportArgs[5] = null
                        reportArgs[4] = 4
                        reportArgs[3] = false
                        reportArgs[2] = boxed
                        reportArgs[1] = 202
                        reportArgs[0] = currentTracker
                        // Shifting right by 16 gives 0 for any pressed-state duration under 65536
                        // ms, so the key is 3 in that case.
                        val reportKey = (3 - (ViewConfiguration.getPressedStateDuration() shr 16)).toByte()
                        val minVolume = AudioTrack.getMinVolume()
                        // AudioTrack.getMinVolume returns 0.0f, so the sign term is 0 and the
                        // length is 24.
                        val reportLength = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 24
                        val reportNameOut = arrayOfNulls<Any>(1)
                        decodeString(reportKey, reportLength,
                            "",
                            reportNameOut)
                        val reportName = (reportNameOut[0] as String).intern()
                        val reportTypes = arrayOf<Class<*>?>(EventTracker::class.java, Int::class.javaPrimitiveType,
                            Long::class.javaObjectType, Boolean::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java)
                        // Called with a null receiver, so the method must be static on
                        // EventTracker.
                        val reportMethod = EventTracker::class.java.getMethod(reportName, *reportTypes)
                        reportMethod.isAccessible = true
                        reportMethod.invoke(null, *reportArgs)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                /** Decodes an obfuscated string with a pair substitution table and stores it in out[0]. */
                private fun decodeString(key: Byte, length: Int, encoded: String?, out: Array<Any?>) {
                    val seed = 2 % 2
                    // chars is dereferenced with !! wherever a character is read. A null encoded
                    // therefore only succeeds when length is 0, which skips every loop and yields
                    // an empty string.
                    val chars: CharArray? = encoded?.toCharArray()
                    val state = CipherState()
                    // Only this local copy is replaced by the mapped table; cipherTable keeps its
                    // stored chars, so each call maps them again.
                    var table = cipherTable
                    if (table != null) {
                        val tableLength = table.size
                        val decodedTable = CharArray(tableLength)
                        for (i in 0 until tableLength) {
                            val c = table[i]
                            val value = try {
                                val args = arrayOf<Any?>(c.code)
                                // The resolved method is cached under a fixed id.
                                // MethodCache.resolve is only called when find returns null.
                                var method = MethodCache.find(1934443532)
                                if (method == null) {
                                    val first = 4652 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                    val second = 40 - (android.os.Process.myPid() shr 22)
                                    val third = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                                    val zero: Byte = 0
                                    val zeroCopy: Byte = zero
                                    method = MethodCache.resolve(first, second, third, -1718874058, false,
                                        buildLookupName(zero.toShort(), zeroCopy.toInt(), (zeroCopy + 2).toByte().toInt()),
                                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decodedTable[i] = value
                        }
                        table = decodedTable
                    }
                    val widthSeed = cipherWidth
                    // Maps the width seed through the same cached method id used for the table
                    // chars. width.code is the row length of the table grid, where the index is
                    // row * width + column.
                    val width = try {
                        val args = arrayOf<Any?>(widthSeed.code)
                        var method = MethodCache.find(1934443532)
                        if (method == null) {
                            val first = TextUtils.lastIndexOf("", '0') + 4653
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val second = 40 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val third = ((if (currentThreadTimeMillis < -1L) -1
                            else if (currentThreadTimeMillis == -1L) 0 else 1) - 1).toChar()
                            val zero: Byte = 0
                            val zeroCopy: Byte = zero
                            method = MethodCache.resolve(first, second, third, -1718874058, false,
                                buildLookupName(zero.toShort(), zeroCopy.toInt(), (zeroCopy + 2).toByte().toInt()),
                                arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val decoded = CharArray(length)
                    val pairLength: Int
                    // With an odd length the last char has no partner and is decoded alone by
                    // subtracting key. Example: length 7 with decodeRound 0 gives step 63, which
                    // is odd, so pairLength is 6 and decoded[6] is chars[6] minus key.
                    if (length % 2 != 0) {
                        val step = decodeRound + 63
                        decodeStep = step % 128
                        if (step % 2 == 0) {
                            pairLength = length + 55
                            decoded[pairLength] = (chars!![pairLength].code - key).toChar()
                        } else {
                            pairLength = length - 1
                            decoded[pairLength] = (chars!![pairLength].code - key).toChar()
                        }
                    } else {
                        pairLength = length
                    }
                    // Works through chars in pairs (position, position + 1) up to pairLength. Each
                    // pair is decoded by one of four rules.
                    if (pairLength > 1) {
                        state.position = 0
                        while (state.position < pairLength) {
                            val step = decodeRound + 71
                            decodeStep = step % 128
                            val parity = step % 2
                            state.firstChar = chars!![state.position]
                            state.secondChar = chars[state.position + 1]
                            // A pair of identical chars is not looked up in the table; each char
                            // just has key subtracted.
                            if (state.firstChar == state.secondChar) {
                                decoded[state.position] = (state.firstChar.code - key).toChar()
                                decoded[state.position + 1] = (state.secondChar.code - key).toChar()
                            } else {
                                // Calls a resolved 13-argument method with the shared state and
                                // the width. Its result is compared with state.secondColumn to
                                // choose how the pair maps back to table chars.
                                val column = try {
                                    val args = arrayOfNulls<Any>(13)
                                    args[12] = state
                                    args[11] = width.code
                                    args[10] = state
                                    args[9] = state
                                    args[8] = width.code
                                    args[7] = state
                                    args[6] = state
                                    args[5] = width.code
                                    args[4] = state
                                    args[3] = state
                                    args[2] = width.code
                                    args[1] = state
                                    args[0] = state
                                    var method = MethodCache.find(-1112602864)
                                    if (method == null) {
                                        val first = View.getDefaultSize(0, 0) + 1564
                                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                        val second = 38 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                                        val third = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                                        val zero: Byte = 0
                                        val zeroCopy: Byte = zero
                                        method = MethodCache.resolve(first, second, third, 1466848042, false,
                                            buildLookupName(zero.toShort(), zeroCopy.toInt(), (zeroCopy + 1).toByte().toInt()),
                                            arrayOf<Class<*>?>(Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java,
                                                Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                                Int::class.javaPrimitiveType, Any::class.java))
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                // Same-column case. The first index comes from another resolved
                                // call, and the second is computed directly. Example: width 5,
                                // secondRow 2 and secondColumn 3 give index 13.
                                if (column == state.secondColumn) {
                                    val firstIndex = try {
                                        val args = arrayOfNulls<Any>(11)
                                        args[10] = state
                                        args[9] = width.code
                                        args[8] = state
                                        args[7] = width.code
                                        args[6] = width.code
                                        args[5] = state
                                        args[4] = state
                                        args[3] = width.code
                                        args[2] = width.code
                                        args[1] = state
                                        args[0] = state
                                        var method = MethodCache.find(-733282636)
                                        if (method == null) {
                                            val first = Color.alpha(0) + 3443
                                            val second = (ViewConfiguration.getJumpTapTimeout() shr 16) + 45
                                            val third = (TextUtils.lastIndexOf("", '0', 0) + 11315).toChar()
                                            val zero: Byte = 0
                                            val zeroCopy: Byte = zero
                                            method = MethodCache.resolve(first, second, third, 1049340558, false,
                                                buildLookupName(zero.toShort(), zeroCopy.toInt(), zeroCopy.toInt()),
                                                arrayOf<Class<*>?>(Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java,
                                                    Int::class.javaPrimitiveType, Any::class.java))
                                        }
                                        (method as Method).invoke(null, *args) as Int
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    val secondIndex = state.secondRow * width.code + state.secondColumn
                                    decoded[state.position] = table!![firstIndex]
                                    decoded[state.position + 1] = table[secondIndex]
                                    val roundStep = decodeStep + 113
                                    decodeRound = roundStep % 128
                                    val roundParity = roundStep % 2
                                } else if (state.firstRow == state.secondRow) {
                                    // Same-row case: each column moves one step left and wraps
                                    // around. Adding width before subtracting 1 keeps the value
                                    // non-negative. Example: width 5 and column 0 give (0 + 5 - 1)
                                    // % 5 = 4.
                                    state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                                    state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                                    val firstIndex = state.firstRow * width.code + state.firstColumn
                                    val secondIndex = state.secondRow * width.code + state.secondColumn
                                    decoded[state.position] = table!![firstIndex]
                                    decoded[state.position + 1] = table[secondIndex]
                                } else {
                                    // Rows and columns both differ, so the two columns are
                                    // swapped. Example: width 5, first at (1, 2) and second at (3,
                                    // 4) give indices 1*5+4 = 9 and 3*5+2 = 17.
                                    val firstIndex = state.firstRow * width.code + state.secondColumn
                                    val secondIndex = state.secondRow * width.code + state.firstColumn
                                    decoded[state.position] = table!![firstIndex]
                                    decoded[state.position + 1] = table[secondIndex]
                                }
                            }
                            state.position += 2
                        }
                    }
                    // Each pass adds 49 and then 43, so decodeStep moves by 92 modulo 128. Because
                    // 92 and 128 are even, step keeps the same parity for the whole call and every
                    // visited char takes the same branch. Example: decodeStep 1 gives step 50, so
                    // each char gets the second mask and index rises by one.
                    var index = 0
                    while (index < length) {
                        val step = decodeStep + 49
                        var next = step % 128
                        decodeRound = next
                        if (step % 2 != 0) {
                            decoded[index] = (decoded[index].code xor 0x605e).toChar()
                            index += 38
                        } else {
                            decoded[index] = (decoded[index].code xor 0x359a).toChar()
                            index++
                        }
                        next += 43
                        decodeStep = next % 128
                        val parity = next % 2
                    }
                    // The result goes back through out[0] because the function returns nothing.
                    out[0] = String(decoded)
                }

                /**
                 * Builds length * 4 + 1 bytes. The first byte is 111 - 2 * start, and each later
                 * byte is the previous one minus lookupNameData[index], with index starting at 4 -
                 * 2 * offset. Example: length 0 gives size 1, so the method returns after writing
                 * one byte and never reads the array.
                 */
                private fun buildLookupName(length: Short, offset: Int, start: Int): String {
                    var index = 3 - offset * 2
                    val size = length * 4 + 1
                    var value = 111 - start * 2
                    val data = lookupNameData
                    val result = ByteArray(size)
                    var position: Int
                    if (data == null) {
                        value = -value + size
                        position = 0
                    } else {
                        position = 0
                    }
                    while (true) {
                        index++
                        val nextPosition = position + 1
                        result[position] = value.toByte()
                        if (nextPosition == size) {
                            // The hibyte String constructor puts 0 in each char's high byte, so
                            // every byte becomes a char from 0 to 255.
                            return java.lang.String(result, 0).toString()
                        }
                        value = -data!![index] + value
                        position = nextPosition
                    }
                }

                /**
                 * Builds size * 4 + 11 bytes. The first byte is start * 2 + 103, and each later
                 * byte subtracts methodNameData[index] plus 3, reading from offset + 5 onward.
                 * Example: size 0 gives 11 bytes taken from data[offset+5] to data[offset+14]. A
                 * size of -3 or less gives a negative array length and throws.
                 */
                private fun buildMethodName(size: Byte, offset: Int, start: Short, out: Array<Any?>) {
                    var value = start * 2 + 103
                    val scaledSize = size * 4
                    var index = offset + 4
                    val data = methodNameData
                    val result = ByteArray(scaledSize + 11)
                    val last = scaledSize + 10
                    var position = -1
                    if (data == null) {
                        value = last + -index - 3
                        position = -1
                    }
                    while (true) {
                        position++
                        index++
                        result[position] = value.toByte()
                        if (position == last) {
                            out[0] = java.lang.String(result, 0).toString()
                            return
                        }
                        value = value + -data!![index] - 3
                    }
                }

                /**
                 * Called from the companion's init before the counters are reset.
                 */
                private fun initMethodNameData() {
                    methodNameData = byteArrayOf()
                    methodNameSeed = 60
                }

                /**
                 * Runs first in init, so lookupNameData is set before anything else in the
                 * companion.
                 */
                private fun initLookupNameData() {
                    lookupNameData = byteArrayOf()
                    lookupNameSeed = 180
                }
            }
        }

        // Returns 0, so the parcel is declared to carry no file descriptors.
        override fun describeContents(): Int = 0

        // Writes the fields in the order readPhoto reads them. Path and timestamp are not written.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes 1 and then the enum name when a tag is present. Otherwise it writes 0 alone,
            // which readPhoto reads as no tag.
            photoTag?.let { parcel.writeInt(1); parcel.writeString(it.name) } ?: parcel.writeInt(0)
            payload.writeToParcel(parcel, flags)
            // Same presence-flag scheme for the optional second payload: 1 followed by the
            // payload, or 0 alone.
            payload1?.let { parcel.writeInt(1); it.writeToParcel(parcel, flags) } ?: parcel.writeInt(0)
            parcel.writeStringList(additionalTagsPhoto)
            // Writes the entry count first so readPhoto knows how many key/value pairs follow. The
            // pairs are written in the map's iteration order.
            parcel.writeInt(photoMetadata.size)
            photoMetadata.forEach {
                parcel.writeString(it.key)
                parcel.writeString(it.value)
            }
            parcel.writeString(status.name)
        }
    }

    public companion object {
        private val keyBytes: ByteArray? = null
        private var stateCounter: Int = 0
    }

    /**
     * Declares only a private companion of static counters and table fields. Its instance state is
     * what it inherits from OzAbstractMedia.
     */
    public class OzShotSet : OzAbstractMedia(), Parcelable {

        private companion object {
            private val nameData: ByteArray? = null
            private const val NAME_SEED: Int = 0
            private var tableOffset: Int = 0
            private var tableLength: Int = 0
            private var tableKey: Int = 0
            private var tableStride: Int = 0
            private var tableBytes: ByteArray? = null
            private var tableShorts: ShortArray? = null
            private var decodeRound: Int = 0
            private var decodeStep: Int = 0
            private var flowState: Int = 0
            private var flowStep: Int = 0
            private var checkState: Int = 0
            private var checkStep: Int = 0
        }
    }
}
