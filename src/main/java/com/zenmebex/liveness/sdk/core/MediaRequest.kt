/*
 * Defines the parcelable media requests a liveness capture sends: ActionMedia ties a media to an
 * OzAction, and UserMedia wraps a media object the caller already holds. Each request carries an
 * id (a random UUID unless one is given) and an optional meta map, which Gson writes under the
 * names in the field annotations. Each subclass writes its own Parcel layout and reads it back in
 * its CREATOR, so a change to one side must be matched on the other. UserMedia also renames its
 * media on every construction, and its toString builds its labels through decode, which gets
 * helper methods from MethodResolver and calls them by reflection.
 */
package com.zenmebex.liveness.sdk.core

import android.os.Parcel
import android.os.Parcelable
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.zenmebex.internal.DecodeCursor
import com.zenmebex.internal.MethodResolver
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzAction
import java.lang.reflect.Method
import java.util.UUID

/**
 * The base fields hold the id and raw meta that Gson serializes; mediaMeta is open so that
 * ActionMedia can expose a filtered view of it.
 */
abstract class MediaRequest(
    @field:SerializedName(value = "id") val id: String,
    @field:SerializedName(value = "mediaMeta") open val mediaMeta: Map<String, Any?>? = null
) : Parcelable  {

    /** A media the capture screen records for [action]. */
    class ActionMedia(
        @field:SerializedName(value = "action") val action: OzAction,
        actionMediaId: String,
        actionMeta: Map<String, Any?>?
    ) : MediaRequest(actionMediaId, actionMeta) {

        /**
         * The id is a fresh random UUID and meta is null; the overriding getter reads null as an
         * empty map.
         */
        constructor(action: OzAction) : this(action, UUID.randomUUID().toString(), null)

        /**
         * Same as above, but keeps the given meta; entries with null values are still stored and
         * are dropped only when read.
         */
        constructor(action: OzAction, mediaMeta: Map<String, Any?>) : this(action, UUID.randomUUID().toString(), mediaMeta)

        /** The meta entries with a value; empty when none were given. */
        @Suppress("UNCHECKED_CAST")
        override val mediaMeta: Map<String, Any>
            get() = super.mediaMeta.orEmpty().filterValues { it != null } as Map<String, Any>

        /**
         * Hashes action, id and the filtered meta with the usual 31 multiplier, so
         * {"a":1,"b":null} and {"a":1} give the same hash.
         */
        override fun hashCode(): Int = 31 * (31 * action.hashCode() + id.hashCode()) + mediaMeta.hashCode()

        /**
         * Matches hashCode: meta is compared after filtering, so null meta equals an empty map.
         */
        override fun equals(other: Any?): Boolean =
            other is ActionMedia && action == other.action && id == other.id && mediaMeta == other.mediaMeta

        override fun describeContents(): Int = 0

        /**
         * Writes the action in its own layout with no class name, then the id, then the size and
         * key/value pairs of the filtered meta; the count therefore always matches the number of
         * pairs written.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            action.writeToParcel(parcel, flags)
            parcel.writeString(id)
            parcel.writeInt(mediaMeta.size)
            for ((k, v) in mediaMeta) {
                parcel.writeString(k)
                parcel.writeValue(v)
            }
        }

        /**
         * The companion is named CREATOR because the Android Parcel machinery looks up that static
         * field.
         */
        companion object CREATOR : Parcelable.Creator<ActionMedia> {
            override fun createFromParcel(parcel: Parcel): ActionMedia {
                // Reads the action straight from its creator to match writeToParcel, which wrote
                // it without a class name.
                val action = OzAction.CREATOR.createFromParcel(parcel)
                val mediaId = parcel.readString()!!
                val meta = mutableMapOf<String, Any?>()
                // Always builds a non-null map, even for zero entries; readValue uses this
                // companion's class loader for custom value types.
                repeat(parcel.readInt()) { meta[parcel.readString()!!] = parcel.readValue(this::class.java.classLoader) }
                return ActionMedia(action, mediaId, meta)
            }

            override fun newArray(size: Int): Array<ActionMedia?> = arrayOfNulls(size)
        }
    }

    class UserMedia(
        @field:SerializedName(value = "media") val media: OzAbstractMedia,
        @Transient private val userMediaId: String,
        @Transient private val userMeta: Map<String, Any?>? = null
    ): MediaRequest(userMediaId, userMeta) {

        /**
         * Changes the media object passed in; this runs for every constructor, copy and parcel
         * read, so a shared media is renamed each time.
         */
        init {
            media.overrideMediaName = buildName(userMediaId, media)
        }

        constructor(media: OzAbstractMedia) : this(media, UUID.randomUUID().toString())

        constructor(media: OzAbstractMedia, mediaMeta: Map<String, Any?>) : this(media, UUID.randomUUID().toString(), mediaMeta)

        /**
         * Keeps the extension of the last path segment: "/x/clip.mp4" with id "abc" gives
         * "abc.mp4", while "/x.d/clip" or "clip." gives just "abc".
         */
        private fun buildName(mediaId: String, media: OzAbstractMedia): String =
            media.mediaSource.path
                .substringAfterLast('/').substringAfterLast('.', "")
                .takeIf { it.isNotEmpty() }
                ?.let { "$mediaId.$it" }
                ?: mediaId

        /**
         * component1 to component3 allow destructuring, as in val (media, id, meta) = request.
         */
        operator fun component1(): OzAbstractMedia = this.media

        operator fun component2(): String = id

        operator fun component3(): Map<String, Any?>? = mediaMeta

        /**
         * Goes through the primary constructor, so init renames the media again with the new id,
         * including when the copy shares the same media object.
         */
        fun copy(
            media: OzAbstractMedia = this.media,
            userMediaId: String = id,
            userMeta: Map<String, Any?>? = mediaMeta
        ): UserMedia = UserMedia(media, userMediaId, userMeta)

        companion object CREATOR : Parcelable.Creator<UserMedia> {

            // Byte table that methodName reads; each entry is added to a running value.
            private val nameTable = byteArrayOf()

            // Char table that decode maps entry by entry before it takes a slice.
            private val encodedChars = charArrayOf()

            // The field order and the 0/1 meta flag must match writeToParcel; readParcelable
            // expects the class name that writeParcelable wrote.
            override fun createFromParcel(parcel: Parcel): UserMedia {
                val media = parcel.readParcelable<OzAbstractMedia>(OzAbstractMedia::class.java.classLoader)!!
                val mediaId = parcel.readString()!!
                // Flag 1 means meta was present, so null and empty meta survive a round trip as
                // different values.
                val userMeta = if (parcel.readInt() == 1) {
                    val size = parcel.readInt()
                    val map: Map<String, Any?> = if (size == 0) {
                        emptyMap()
                    } else {
                        val newMap = mutableMapOf<String, Any?>()
                        for (i in 0 until size) {
                            newMap[parcel.readString()!!] = parcel.readValue(this::class.java.classLoader)
                        }
                        newMap
                    }
                    // Copies in both branches so the stored meta is always a mutable map.
                    map.toMutableMap()
                } else {
                    null
                }
                return UserMedia(media, mediaId, userMeta)
            }

            override fun newArray(size: Int): Array<UserMedia?> = arrayOfNulls(size)

            // Failures inside the resolved helpers surface as their original cause.
            private inline fun runResolved(block: () -> Any?): Any? =
                try {
                    block()
                } catch (e: Throwable) {
                    // A throwable with no cause is rethrown as is.
                    throw e.cause ?: e
                }

            // Builds a helper method name from the byte table; bytes map to chars with a zero high byte.
            private fun methodName(start: Short, seed: Int, count: Short): String {
                val table = nameTable
                // Each output byte is the low byte of a running sum that starts at seed * 2 + 104
                // and then adds table bytes from index 4 - start * 2 onward.
                var value = seed * 2 + 104
                var position = 4 - start * 2
                val last = count * 4
                // The output holds count * 4 + 1 bytes; with count 0 it holds only the seed byte
                // and the table is never read.
                val out = ByteArray(last + 1)
                var index = 0
                while (true) {
                    out[index] = value.toByte()
                    if (index == last) {
                        return String(out, Charsets.ISO_8859_1)
                    }
                    index++
                    value += table[position]
                    position++
                }
            }

            // Rebuilds a string from a slice of the char table: optional keyed transform,
            // rotation, reversal and a fixed shift, as selected by params.
            private fun decode(reverse: Boolean, key: String?, params: IntArray): String {
                val keyBytes = key?.toByteArray(charset(""))
                val cursor = DecodeCursor()
                // The params layout is [start, length, shift, rotation]; the shift pass below
                // reads params[2] directly.
                val start = params[0]
                val length = params[1]
                val shift = params[2]
                val rotation = params[3]
                val table = CharArray(encodedChars.size)
                // Maps every char of the whole table through a one-int helper, taken from
                // MethodResolver.cached by a fixed key or else from MethodResolver.resolve with
                // arguments mixed from platform queries.
                for (i in encodedChars.indices) {
                    table[i] = runResolved {
                        val method = MethodResolver.cached(-1472096497) ?: run {
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            MethodResolver.resolve(
                                4876 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                36 - KeyEvent.normalizeMetaState(0),
                                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1).toChar(),
                                1115734837, false, methodName(0, 0, 0),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, encodedChars[i].code)
                    } as Char
                }
                var chars = CharArray(length)
                // Takes length chars from start; arraycopy throws if the slice runs past the
                // table.
                System.arraycopy(table, start, chars, 0, length)
                if (keyBytes != null) {
                    val decoded = CharArray(length)
                    cursor.index = 0
                    var previous = '\u0000'
                    while (cursor.index < length) {
                        val position = cursor.index
                        val current = chars[cursor.index]
                        decoded[position] = if (keyBytes[cursor.index].toInt() == 1) {
                            runResolved {
                                val method = MethodResolver.cached(-1252299814) ?: MethodResolver.resolve(
                                    88 - AndroidCharacter.getMirror('0').code,
                                    40 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                    1603944416, false, "",
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                                (method as Method).invoke(null, current.code, previous.code)
                            } as Char
                        } else {
                            runResolved {
                                val method = MethodResolver.cached(-785313474) ?: MethodResolver.resolve(
                                    (KeyEvent.getMaxKeyCode() shr 16) + 3908,
                                    KeyEvent.normalizeMetaState(0) + 52,
                                    View.combineMeasuredStates(0, 0).toChar(),
                                    1005602052, false, "",
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                                (method as Method).invoke(null, current.code, previous.code)
                            } as Char
                        }
                        // Chains on the output, so each char depends on the one decoded before it.
                        previous = decoded[cursor.index]
                        // the resolved helper advances cursor.index
                        runResolved {
                            val method = MethodResolver.cached(494981385) ?: MethodResolver.resolve(
                                2893 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                72 - View.combineMeasuredStates(0, 0),
                                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 54703).toChar(),
                                -146701005, false, methodName(0, 1, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                            (method as Method).invoke(null, cursor, cursor)
                        }
                    }
                    chars = decoded
                }
                // Rotates left by rotation: for "abcde" with rotation 2, copy[0..1] goes to
                // positions 3..4 and copy[2..4] to 0..2, giving "cdeab"; rotation must not exceed
                // length.
                if (rotation > 0) {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val split = length - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
                // Reverses the chars after rotation, so the order of these passes affects the
                // result.
                if (reverse) {
                    val reversed = CharArray(length)
                    cursor.index = 0
                    while (cursor.index < length) {
                        reversed[cursor.index] = chars[length - cursor.index - 1]
                        cursor.index++
                    }
                    chars = reversed
                }
                // Subtracts shift from every char code, so a shift of 3 turns 'd' into 'a'.
                if (shift > 0) {
                    cursor.index = 0
                    while (cursor.index < length) {
                        chars[cursor.index] = chars[cursor.index] - params[2]
                        cursor.index++
                    }
                }
                return String(chars)
            }
        }

        /**
         * Interleaves three interned decode results with media, id and meta.
         */
        override fun toString(): String {
            return decode(true, "", intArrayOf()).intern() + media.toString() +
                decode(true, "", intArrayOf()).intern() + id +
                decode(true, "", intArrayOf()).intern() + mediaMeta + ""
        }

        /**
         * Uses the raw base meta, with null entries kept and null hashing as 0, unlike
         * ActionMedia, which hashes its filtered view.
         */
        override fun hashCode(): Int {
            var result = media.hashCode()
            result = 31 * result + id.hashCode()
            result = 31 * result + (mediaMeta?.hashCode() ?: 0)
            return result
        }

        /**
         * Matches hashCode field for field; here null meta and an empty map are not equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UserMedia) return false

            if (media != other.media) return false
            if (id != other.id) return false
            if (mediaMeta != other.mediaMeta) return false

            return true
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the media with its class name, then the id, then 0 for no meta, or 1 followed by
         * the size and key/value pairs; createFromParcel reads in exactly this order.
         */
        override fun writeToParcel(parcel: Parcel, p1: Int) {
            parcel.writeParcelable(media, p1)
            parcel.writeString(userMediaId)
            if (userMeta == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(userMeta.size)
                for ((k, v) in userMeta) {
                    parcel.writeString(k)
                    parcel.writeValue(v)
                }
            }
        }

    }
}
