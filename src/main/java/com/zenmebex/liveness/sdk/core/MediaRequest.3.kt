/*
 * Models a Parcelable media request that carries an id and a metadata map, plus a UserMedia
 * variant that also holds an OzAbstractMedia, an optional tag and extra metadata. UserMediaCreator
 * rebuilds a UserMedia from a Parcel in a fixed order: the media parcelable, a string, a presence
 * flag, then a counted run of key/value pairs. Its decryptString helper builds a string one
 * character at a time by resolving helper methods through ReflectionCache and invoking them. The
 * creator's companion counters are updated modulo 128 on each call and are shared by every creator
 * instance.
 */
package com.zenmebex.liveness.sdk.core

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import com.zenmebex.internal.CipherState
import com.zenmebex.internal.ReflectionCache
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import java.lang.reflect.Method

abstract class MediaRequest : Parcelable {

    @SerializedName("id")
    private val mediaId: String
    /**
     * JvmSuppressWildcards keeps the JVM signature as Map<String, Object> rather than a wildcard
     * type, which matters to serializers that read generic field types reflectively.
     */
    @SerializedName("mediaMeta")
    private val mediaMeta: Map<String, @JvmSuppressWildcards Any?>

    class UserMedia : MediaRequest {

        companion object {
            private lateinit var mediaKeyChars: CharArray
            private var flowCounter = 0
            private var flowState = 0
            private var keyIndex = 0
        }

        @SerializedName("media")
        private val media: OzAbstractMedia

        @Transient
        private val mediaTag: String?
        @Transient
        private val extraMeta: Map<String, @JvmSuppressWildcards Any?>?

        class UserMediaCreator : Parcelable.Creator<UserMedia> {

            // nameKeyBytes supplies the byte passed to decodeStringB at every resolve site, and
            // encodedChars and cipherKey feed decryptString; reading any of these lateinit values
            // before assignment throws UninitializedPropertyAccessException.
            companion object {
                private lateinit var nameKeyBytes: ByteArray
                private var branchCounter = 0
                private var branchState = 0
                private var callCounter = 0
                private var callState = 0
                private lateinit var encodedChars: CharArray
                private var cipherKey: Long = 0L
            }

            // Decodes [length] characters of encodedChars starting at [offset] with [key];
            // each step is resolved and invoked reflectively. The result is stored in out[0].
            private fun decryptString(length: Int, key: Char, offset: Int, out: Array<Any?>) {
                try {
                    val state = CipherState()
                    // One decoded code per output character: phase one fills this array and phase
                    // two narrows each entry to a Char.
                    val values = LongArray(length)
                    state.index = 0
                    lateinit var error: Throwable
                    // Phase one runs while state.index is below length; nothing in this method
                    // increments state.index, so progress depends on the reflected call that
                    // receives state.
                    outer@ while (true) {
                        // After phase one, state.index is reset to 0 and reused as the cursor for
                        // phase two; when length is 0, both phases are skipped at once.
                        if (state.index >= length) {
                            val chars = CharArray(length)
                            state.index = 0
                            var counter = branchState + 49
                            branchCounter = counter % 128
                            while (true) {
                                if (state.index >= length) {
                                    out[0] = String(chars)
                                    return
                                }
                                val next = branchState + 51
                                branchCounter = next % 128
                                // toInt().toChar() keeps only the low 16 bits of each Long, so any
                                // higher bits in a decoded value are dropped.
                                chars[state.index] = values[state.index].toInt().toChar()
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = state
                                    args[0] = state
                                    // A null from lookup is treated as not yet resolved, so
                                    // resolve builds the Method from these numeric arguments and a
                                    // name from decodeStringB; it is then invoked statically with
                                    // a null receiver.
                                    var advance: Any? = ReflectionCache.lookup(1429364011)
                                    if (advance == null) {
                                        val first = View.MeasureSpec.getSize(0) + 4041
                                        val second = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 77
                                        val marker = (View.MeasureSpec.getSize(0) + 52131).toChar()
                                        val base = nameKeyBytes[3]
                                        val shifted = (base + 1).toByte()
                                        advance = ReflectionCache.resolve(first, second, marker, -1074591471, false,
                                                decodeStringB(shifted.toShort(), (shifted + 3).toByte().toInt(), base.toInt()),
                                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                                    }
                                    (advance as Method).invoke(null, *args)
                                } catch (t: Throwable) {
                                    // Any failure, including an InvocationTargetException from
                                    // invoke, is kept and breaks out of both loops to the throw
                                    // logic after them.
                                    error = t
                                    break@outer
                                }
                                counter = branchCounter + 69
                                branchState = counter % 128
                            }
                        }
                        // In phase one, the char at offset + index is first turned into a Long
                        // seed by a reflected call that takes its code as an int; for example,
                        // offset 10 and index 2 read encodedChars[12].
                        val index = state.index
                        val encoded = encodedChars[offset + index]
                        val seed = try {
                            val args = arrayOf<Any?>(encoded.code)
                            var method: Any? = ReflectionCache.lookup(-572730255)
                            if (method == null) {
                                val first = TextUtils.indexOf("", '0') + 3189
                                val second = View.combineMeasuredStates(0, 0) + 44
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val marker = (9569 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()
                                val base = nameKeyBytes[3]
                                val shifted = (base + 1).toByte()
                                method = ReflectionCache.resolve(first, second, marker, 924680267, false,
                                        decodeStringB(shifted.toShort(), (shifted + 2).toByte().toInt(), base.toInt()),
                                        arrayOf<Class<*>>(Integer.TYPE))
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (t: Throwable) {
                            error = t
                            break@outer
                        }
                        val position = index.toLong()
                        val keyValue = cipherKey
                        // The seed, the position, the shared cipherKey and the caller's key code
                        // are passed in that order to a reflected (long, long, long, int) method,
                        // and its Long result becomes values[index].
                        val decoded = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = key.code
                            args[2] = keyValue
                            args[1] = position
                            args[0] = seed
                            var method: Any? = ReflectionCache.lookup(1318105616)
                            if (method == null) {
                                val first = 4118 - (KeyEvent.getMaxKeyCode() shr 16)
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                val second = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 45
                                val marker = (19123 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                                val base = nameKeyBytes[3]
                                val shifted = (base + 1).toByte()
                                method = ReflectionCache.resolve(first, second, marker, -1538136534, false,
                                        decodeStringB(shifted.toShort(), shifted.toInt(), base.toInt()),
                                        arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE, Integer.TYPE))
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (t: Throwable) {
                            error = t
                            break@outer
                        }
                        values[index] = decoded
                        // This is the same step method as in phase two, under the same lookup key;
                        // its resolve arguments differ in form, but they are used only when lookup
                        // returns null.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var advance: Any? = ReflectionCache.lookup(1429364011)
                            if (advance == null) {
                                val first = -16773175 - Color.rgb(0, 0, 0)
                                val second = 77 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                                val marker = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 52131).toChar()
                                val base = nameKeyBytes[3]
                                val shifted = (base + 1).toByte()
                                advance = ReflectionCache.resolve(first, second, marker, -1074591471, false,
                                        decodeStringB(shifted.toShort(), (shifted + 3).toByte().toInt(), base.toInt()),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (advance as Method).invoke(null, *args)
                        } catch (t: Throwable) {
                            error = t
                            break@outer
                        }
                    }
                    // This is reached only through a break; when the stored error has a cause, as
                    // InvocationTargetException does, the cause is thrown instead, so callers see
                    // the underlying failure.
                    val cause = error.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw error
                } catch (t: Throwable) {
                    // Every throwable, including those thrown just above, passes through rethrow,
                    // and whatever it returns is thrown.
                    throw rethrow(t)
                }
            }

            // Allocates the all-null array that newArray returns; a negative size throws
            // NegativeArraySizeException, and both branches of the parity test return the same
            // array.
            fun createArray(i: Int): Array<UserMedia?> {
                val next = callState + 105
                callCounter = next % 128
                val counter = callCounter
                val medias = arrayOfNulls<UserMedia>(i)
                val after = counter + 119
                callState = after % 128
                if (after % 2 == 0) {
                    return medias
                }
                return medias
            }

            // Fields are read in the exact order a writer must have used: media, tag, map flag,
            // then count and pairs; any change in order misaligns every later value.
            fun readMedia(parcel: Parcel): UserMedia {
                val next = callCounter + 119
                callState = next % 128
                // The cast to non-null OzAbstractMedia throws if the parcel holds null at this
                // position.
                val media = parcel.readParcelable<OzAbstractMedia>(UserMedia::class.java.classLoader) as OzAbstractMedia
                val readString = parcel.readString()
                val map: LinkedHashMap<String?, Any?>?
                if (parcel.readInt() == 0) {
                    map = null
                } else {
                    // For example, flag 1 and count 2 read two string keys, each followed by
                    // readValue, giving a two-entry LinkedHashMap in parcel order; a repeated key
                    // keeps its last value, and a negative count makes LinkedHashMap throw
                    // IllegalArgumentException.
                    val readInt = parcel.readInt()
                    map = LinkedHashMap(readInt)
                    var i = 0
                    while (i != readInt) {
                        val step = callCounter + 59
                        callState = step % 128
                        map[parcel.readString()] = parcel.readValue(UserMedia::class.java.classLoader)
                        i++
                    }
                }
                // The cast is unchecked, so a null key read from the parcel survives into a map
                // typed with non-null String keys.
                @Suppress("UNCHECKED_CAST")
                val meta = map as Map<String, Any?>?
                val userMedia = UserMedia(media, readString, meta)
                val after = callState + 9
                callCounter = after % 128
                return userMedia
            }

            // Parcelable.Creator entry point for arrays; it delegates to createArray and returns
            // the same array on both parity branches.
            override fun newArray(i: Int): Array<UserMedia?> {
                val next = callState + 47
                callCounter = next % 128
                val parity = next % 2
                val medias = createArray(i)
                if (parity != 0) {
                    return medias
                }
                return medias
            }

            // Parcelable.Creator entry point; both parity branches call readMedia, so the result
            // never depends on the counter values.
            override fun createFromParcel(parcel: Parcel): UserMedia {
                val next = callCounter + 47
                callState = next % 128
                if (next % 2 == 0) {
                    return readMedia(parcel)
                }
                return readMedia(parcel)
            }
        }
    }
}
