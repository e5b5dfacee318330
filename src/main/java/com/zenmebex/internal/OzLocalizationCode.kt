/*
 * Wraps one private SharedPreferences file opened by bind and stores ID sets, a JSON-encoded
 * ABFlags object, boolean switches and string values in it, with every key and the file name
 * produced at run time by decryptA or decryptB. Until bind has run, prefs is null, so every getter
 * returns its default and every writer returns without storing anything. The companion object must
 * set keyBytes, keyLong and maskLong before it builds its key fields, because both decoders read
 * them. Each decoder steps a cursor through the characters, and reflective helpers fetched by
 * number, or loaded when that lookup returns null, transform each character and advance the
 * cursor.
 */
package com.zenmebex.internal

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.zenmebex.liveness.sdk.customization.ABFlags
import java.lang.reflect.Method
import java.util.UUID

class OzLocalizationCode {

    /**
     * Stays null until bind runs, and every accessor below checks it before use.
     */
    private var prefs: SharedPreferences? = null

    fun setIdSet(set: Set<Int>) {
        // Joins the IDs with the separator in the set's iteration order and stores them as one
        // string, so a later read gets the same members but maybe in another order.
        putAll(
            decryptB("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1) to
                set.joinToString(decryptA("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 56897))
        )
    }

    fun getIdSet(): Set<Int> {
        // The offset is -(-1) = 1, because indexOf on an empty string returns -1.
        val v = getStringValue(decryptB("", -TextUtils.indexOf("", '0', 0)), "")
        return if (v != null) {
            // Pieces that don't parse as integers are dropped, and duplicates collapse. A stored
            // "" splits to [""], which parses to nothing and gives an empty set.
            v.split(decryptA("", Color.alpha(0) + 56897)).mapNotNull { it.toIntOrNull() }.toSet()
        } else {
            emptySet()
        }
    }

    fun getFlags(): ABFlags? {
        // Returns null when nothing is stored, before Gson is touched.
        val jsonF = getStringValue(decryptA("", 29173 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)), null)
            ?: return null
        val gson: Gson = GsonHolder.getGson()
        return gson.fromJson(jsonF, ABFlags::class.java)
    }

    fun setFlags(f: ABFlags?) {
        // Gson turns a null argument into the text "null", which is stored as a String rather than
        // removed. getFlags then reads that text back as null.
        putAll(decryptA("", TextUtils.lastIndexOf("", '0', 0, 0) + 29174) to GsonHolder.getGson().toJson(f))
    }

    fun isEnabledFlag(): Boolean {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Only the sign of the clock value reaches the decoder, so the offset is -1, 0 or 1.
        val sign = if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1
        return getBoolean(decryptB("", sign), false)
    }

    fun getOrCreateUuid(): String {
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction(0, 0f, 0f) is 0, so sign is 0 and the offset is 1 - 0 = 1.
        val sign = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
        // A fresh random UUID is returned when nothing is stored, and it isn't written back here,
        // so each such call gives a different value.
        return getStringValue(decryptB("", 1 - sign), null) ?: UUID.randomUUID().toString()
    }

    fun getStoredValue(): String? {
        return getStringValue(decryptA("", 37997 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)), null)
    }

    fun hasFlag(): Boolean {
        val length = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so sign is 0 and the key offset is 1.
        val sign = if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1
        return getBoolean(decryptB("", sign + 1), false)
    }

    fun bind(context: Context) {
        // MODE_PRIVATE limits the file to this app's UID. Calling bind again replaces the handle,
        // and later reads use the new file.
        prefs = context.getSharedPreferences(
            decryptA("", 7789 - (ViewConfiguration.getTouchSlop() shr 8)),
            Context.MODE_PRIVATE
        )
    }

    /**
     * Applies every pair in one editor and commits once. A null value removes the key, while
     * values of other types such as Int are skipped without error.
     */
    fun putAll(vararg pairs: Pair<String, Any?>) {
        val e = prefs?.edit() ?: return
        for (p in pairs) {
            val k = p.first
            val v = p.second
            when (v) {
                null -> e.remove(k)
                is String -> e.putString(k, v)
                is Long -> e.putLong(k, v)
                is Boolean -> e.putBoolean(k, v)
            }
        }
        // apply changes the in-memory values at once and writes them to disk in the background.
        e.apply()
    }

    fun setBoolean(key: String, value: Boolean) {
        val e = prefs?.edit() ?: return
        e.putBoolean(key, value)
        e.apply()
    }

    fun getStringValue(key: String, def: String? = null): String? {
        // The elvis operator covers both an unbound prefs and a stored null, so def is returned in
        // either case.
        return prefs?.getString(key, def) ?: def
    }

    private fun getBoolean(key: String, def: Boolean = false): Boolean {
        return (prefs?.getBoolean(key, def) ?: def)
    }

    fun remove(key: String) {
        val e = prefs?.edit()
        if (e != null) {
            e.remove(key)
            e.apply()
        }
    }

    companion object {
        /** Keyed call whose target name is hidden: nothing here resolves it. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, k0: Int, k1: Int, k2: Int, k3: Int, k4: Int, k5: Int): Any? =
            throw NoSuchMethodException("dispatch $k0/$k4")

        /**
         * The key material and masks are filled by initKey and initLongs, and all decoding depends
         * on them.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        private var keyLong: Long = 0
        private var maskLong: Long = 0

        private lateinit var containerKey: String
        private lateinit var instantModeKey: String
        private lateinit var folderIdKey: String
        private lateinit var folderMetaKey: String
        private lateinit var analysesKey3: String
        private lateinit var setAnalysesKey: String
        private lateinit var mediaSetKey: String

        init {
            // Must come before the key assignments below, because decryptA and decryptB read
            // keyLong, maskLong and keyBytes.
            initKey()
            initLongs()

            // Each decoded key is interned, so equal strings share a single instance.
            containerKey = decryptA("", 37996 - MotionEvent.axisFromString("")).intern()
            instantModeKey = decryptB("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 1).intern()
            folderIdKey = decryptB("", -ExpandableListView.getPackedPositionChild(0L)).intern()
            folderMetaKey = decryptB("", AndroidCharacter.getMirror('0').code - 47).intern()
            // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216 as an Int, so the offset comes
            // to 1.
            analysesKey3 = decryptB("", Color.rgb(0, 0, 0) + 16777217).intern()
            setAnalysesKey = decryptB("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1).intern()
            mediaSetKey = decryptA("", 29173 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).intern()
        }

        private fun initKey() {
            keyBytes = byteArrayOf()
            keyOffset = 137
        }

        private fun initLongs() {
            maskLong = -7192811613375084966L
            keyLong = 444014657127819009L
        }

        // Decodes a string whose first four chars act as a rolling key; each remaining char is
        // transformed through reflectively resolved helpers.
        private fun decryptB(seed: String, offset: Int): String {
            // The first four chars of the expanded array serve as the key, and they are cut from
            // the result at the end.
            val cursor = CipherCursor()
            val arr = CipherCursor.expand(keyLong xor 0xECE45D975DEDAD32uL.toLong(), seed.toCharArray(), offset)
            cursor.index = 4
            while (cursor.index < arr.size) {
                // offset counts from 0 for the first payload char. For example, index 6 gives
                // offset 2 and is XORed with arr[6 % 4] = arr[2].
                cursor.offset = cursor.index - 4
                val idx = cursor.index
                // The key char is taken as index % 4, so the four leading chars are reused in turn
                // across the payload.
                val x = (arr[cursor.index].code xor arr[cursor.index % 4].code).toLong()
                val y = cursor.offset.toLong()
                val k = keyLong
                val v = try {
                    val method = MethodCache.lookup(408957760) ?: run {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val sign = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        // This runs only when lookup returns null. The resolved Method is called
                        // statically with three longs and must return a Char.
                        MethodCache.load(
                            (Process.myTid() shr 22) + 3402,
                            41 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (sign + 47621).toChar(),
                            -224303238,
                            false,
                            buildName(b.toInt(), b1.toInt(), (b1.toInt() or 8).toShort()),
                            arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        )
                    }
                    (method as Method).invoke(null, x, y, k) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflection wrapper, so the helper's own exception reaches the
                    // caller.
                    throw e.cause ?: e
                }
                // The decoded char overwrites its input slot in place, and the later String
                // constructor reads those slots.
                arr[idx] = v
                // The loop has no increment of its own. It ends only because this helper changes
                // cursor.index.
                try {
                    val method = MethodCache.lookup(359448991) ?: run {
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        MethodCache.load(
                            TextUtils.indexOf("", '0', 0) + 4205,
                            ExpandableListView.getPackedPositionType(0L) + 37,
                            View.getDefaultSize(0, 0).toChar(),
                            -5401179,
                            false,
                            buildName(b.toInt(), b1.toInt(), (b1.toInt() or 7).toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Needs at least four chars in arr, or the count passed here is negative.
            return String(arr, 4, arr.size - 4)
        }

        // Decodes a string char by char through reflectively resolved helpers, masking each value.
        private fun decryptA(seed: String, offset: Int): String {
            val data = seed.toCharArray()
            val cursor = StreamCursor()
            // The offset arrives at the helpers through cursor.seed, not as a call argument.
            cursor.seed = offset
            val length = data.size
            val l = LongArray(length)
            cursor.index = 0
            while (cursor.index < data.size) {
                val t = cursor.index
                val c = data[cursor.index]
                val combined = try {
                    val method = MethodCache.lookup(112962522) ?: run {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        MethodCache.load(
                            621 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            36 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (MotionEvent.axisFromString("") + 46771).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf<Class<*>>(Integer.TYPE, Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, c.code, cursor, cursor) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The XOR with the constant-masked maskLong is done here, after the helper call,
                // for each char.
                l[t] = combined xor (maskLong xor 0x9D5CEFF070C11A6CuL.toLong())
                // As in decryptB, this call must advance cursor.index, or the loop never ends.
                try {
                    val method = MethodCache.lookup(-1628893784) ?: run {
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        MethodCache.load(
                            Color.rgb(0, 0, 0) + 16781380,
                            TextUtils.lastIndexOf("", '0', 0) + 41,
                            (36013 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                            1948801426,
                            false,
                            buildName(b.toInt(), b1.toInt(), b1.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            // The second pass starts again at 0 and uses the same advancing helper to walk the
            // array.
            cursor.index = 0
            while (cursor.index < data.size) {
                // Only the low 16 bits of each long survive. For example, 0x12340041 becomes the
                // char 0x0041.
                result[cursor.index] = l[cursor.index].toInt().toChar()
                try {
                    val method = MethodCache.lookup(-1628893784) ?: run {
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        MethodCache.load(
                            KeyEvent.getModifierMetaStateMask().toByte() + 4165,
                            TextUtils.indexOf("", "", 0) + 40,
                            (TextUtils.lastIndexOf("", '0') + 36014).toChar(),
                            1948801426,
                            false,
                            buildName(b.toInt(), b1.toInt(), b1.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        // Builds a member name from the key bytes; each byte maps to a char with a zero high byte.
        private fun buildName(a: Int, b: Int, c: Short): String {
            val localKey = keyBytes
            // Every caller passes a = -1 and b = 0. That makes offset 3 and size 0 * 3 + 1 = 1, so
            // the loop stores value once and exits before it reads any key byte.
            var offset = a + 4
            var value = 121 - c * 3
            val size = b * 3 + 1
            val sb = ByteArray(size)
            var ti = 0
            // This branch only negates value and adds size. The loop below still dereferences the
            // key whenever size is above 1.
            if (localKey == null) {
                value = -value + size
            }
            while (true) {
                // offset is increased before each read, so the first key byte used is at a + 5.
                offset++
                sb[ti] = value.toByte()
                ti++
                if (ti == size) {
                    break
                }
                // Each next byte equals the current value minus the key byte at the new offset.
                value = -localKey!![offset] + value
            }
            return String(CharArray(size) { (sb[it].toInt() and 0xFF).toChar() })
        }
    }
}
