/*
 * Keeps string entries in a SQLite table and hands them out in batches: save inserts a row of a
 * long and a string, nextBatch returns at most 100 stored strings with the id of the last one, and
 * removeBatch deletes rows selected by an id. All three hold one shared lock and reach the
 * database through openDatabase. The first call to openDatabase opens the database via
 * DatabaseHelper, which creates the table and, on every open, deletes rows selected against a time
 * fourteen days back. Table, column and clause names are decoded at run time by decodeString,
 * decodeSql and decodeText, which invoke members resolved through MemberResolver.
 */
package com.zenmebex.internal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.lang.reflect.Method
import java.util.Calendar
import java.util.Random
import java.util.concurrent.locks.ReentrantLock
import kotlin.collections.emptyList
import kotlin.concurrent.withLock
import kotlin.math.sign
import kotlin.sequences.generateSequence

/** Runs [block]; a failure is rethrown as its cause when it has one. */
private inline fun <T> unwrapCause(block: () -> T): T {
    // Failures from Method.invoke arrive wrapped in InvocationTargetException, whose cause is the
    // exception the invoked member threw; rethrowing that cause lets callers see it directly, and
    // an exception without a cause is rethrown as it is.
    try {
        return block()
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

/** The local store of encrypted log events that EventUploader sends. */
typealias EventStorage = AnalysisStore
/**
 * Both aliases name this same class, so code written against EventStorage, LogStorage or
 * AnalysisStore works with one type.
 */
typealias LogStorage = AnalysisStore

/**
 * Each instance owns its own lazy database handle and its own lock, while the counters and key
 * state live in the companion objects and are shared by every instance; the locks of two instances
 * do not exclude each other.
 */
class AnalysisStore(context: Context) {

    /**
     * Nothing is opened at construction; the first openDatabase call builds DatabaseHelper and
     * calls getWritableDatabase, which may run onCreate and then runs onOpen's cleanup. Kotlin's
     * lazy is synchronized by default, so concurrent first calls open the database once.
     */
    private val databaseLazy = lazy {
        DatabaseHelper(context).writableDatabase
    }
    /**
     * The same lock guards save, removeBatch and nextBatch, so on one instance an insert or delete
     * never interleaves with a batch read.
     */
    private val lock = ReentrantLock()

    /**
     * Inserts one row holding mode and url while holding the lock. insert returns the new row id,
     * or -1 when SQLite reports an error, and that value is ignored here, so a failed insert does
     * not surface to the caller.
     */
    fun save(mode: Long, url: String) {
        lock.withLock {
            val database = openDatabase()

            // decodeString returns nothing and writes its string into out[0], so each name needs a
            // one-element array that is read back and cast to String.
            val tableOut = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 7 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), tableOut)
            // intern returns the pooled canonical instance of the decoded text, so repeated calls
            // hand SQLite the same String object instead of a fresh copy each time.
            val table = (tableOut[0] as String).intern()

            // The first decoded column receives mode and the second receives url; the second name
            // is decoded from four ints, which decodeString reads as two 64-bit blocks giving up
            // to eight chars.
            val values = ContentValues().apply {
                val idColumnOut = arrayOfNulls<Any>(1)
                decodeString(intArrayOf(), 8 - android.os.Process.getGidForName(""), idColumnOut)
                put((idColumnOut[0] as String).intern(), mode)
                val valueColumnOut = arrayOfNulls<Any>(1)
                decodeString(
                    intArrayOf(-451337949, -258866987, 720224259, 1410391412),
                    5 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    valueColumnOut
                )
                put((valueColumnOut[0] as String).intern(), url)
            }

            database.insert(table, null, values)
        }
        // The counters are stepped after the lock is released; % 128 on a non-negative sum keeps
        // each in 0..127, e.g. sdkSlot 120 gives (120 + 11) % 128 = 3.
        val step = sdkSlot + 11
        analysesSlot = step % 128
    }

    /**
     * Deletes the rows matched by a decoded selection whose argument is bound to id, under the
     * same lock as save and nextBatch.
     */
    fun removeBatch(id: Long) {
        val step = analysesSlot + 19
        sdkSlot = step % 128
        lock.withLock {
            val database = openDatabase()

            val tableOut = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 7 - TextUtils.indexOf("", ""), tableOut)
            val table = (tableOut[0] as String).intern()
            val selectionOut = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), KeyEvent.keyCodeFromString("") + 10, selectionOut)
            val selection = (selectionOut[0] as String).intern()
            // id.toString gives the decimal text, e.g. 42L becomes "42", which is the form
            // selectionArgs are bound in.
            val selectionArgs = arrayOf(id.toString())

            // delete returns the number of removed rows and that count is ignored, so an id
            // matching no row is not reported.
            database.delete(table, selection, selectionArgs)
        }
        val endStep = sdkSlot + 13
        analysesSlot = endStep % 128
    }

    /**
     * All rows are queried with a decoded sort order and limit; at most the first 100 values
     * become entries, id is the first column of the last of those rows, and hasMore is derived
     * from how many rows came back.
     */
    fun nextBatch(): AnalysisRequest {
        val step = sdkSlot + 23
        analysesSlot = step % 128
        val request = lock.withLock {
            val database = openDatabase()

            // hasMore starts true and is cleared below whenever 100 or fewer rows come back.
            var hasMore = true
            val tableOut = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 7 - (ViewConfiguration.getTapTimeout() shr 16), tableOut)
            val table = (tableOut[0] as String).intern()
            val idColumnOut = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 5 - TextUtils.getOffsetBefore("", 0), idColumnOut)
            val idColumn = (idColumnOut[0] as String).intern()
            val valueColumnOut = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(-451337949, -258866987, 720224259, 1410391412), 5 - Color.blue(0), valueColumnOut)
            val valueColumn = (valueColumnOut[0] as String).intern()
            // Column 0 of the cursor is the id column and column 1 the value column, the positions
            // read by getLong(0) and getString(1) below.
            val columns = arrayOf(idColumn, valueColumn)
            val sortOrderOut = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 9 - ExpandableListView.getPackedPositionForGroup(0).sign, sortOrderOut)
            val sortOrder = (sortOrderOut[0] as String).intern()
            val limitOut = arrayOfNulls<Any>(1)
            // Two ints form one 64-bit block, so the limit text passed to query is decoded from a
            // single block.
            decodeString(intArrayOf(65879521, 643208038), 2 - ExpandableListView.getPackedPositionChild(0L), limitOut)
            val limit = (limitOut[0] as String).intern()

            // Selection, arguments, group and having are all null, so every row is eligible and
            // only sortOrder and limit shape the result; query may give a null cursor, which is
            // handled below.
            val cursor: Cursor? = database.query(
                table,
                columns,
                null,
                null,
                null,
                null,
                sortOrder,
                limit
            )

            var rows: List<Pair<Long, String>>? = null
            if (cursor != null) {
                // use closes the cursor even if reading throws. generateSequence yields the same
                // cursor each time moveToNext succeeds and ends at the first false, so map must
                // copy the row at once, and toList drains the sequence inside use before the
                // cursor closes. A null in column 1 throws through !!.
                rows = cursor.use { openCursor ->
                    generateSequence { if (openCursor.moveToNext()) openCursor else null }
                        .map { row: Cursor ->
                            row.getLong(0) to row.getString(1)!!
                        }
                        .toList()
                }
                val cursorStep = analysesSlot + 117
                sdkSlot = cursorStep % 128
            }
            // A null cursor yields an empty list, which gives a request with no entries, id -1 and
            // hasMore false.
            val analyses = rows ?: emptyList()

            // With 101 rows back the size is over 100, and hasMore then stays true only when
            // moreStep is even; with 100 rows or fewer it is always false.
            if (analyses.size > 100) {
                val moreStep = sdkSlot + 113
                analysesSlot = moreStep % 128
                if (moreStep % 2 != 0) {
                    hasMore = false
                }
            } else {
                hasMore = false
            }

            // take(100) caps both the entries and the row whose id is reported; e.g. rows with ids
            // 5, 6 and 7 give three entries and id 7, and no rows give id -1.
            AnalysisRequest(
                analyses.asSequence().take(100).map { it.second }.toList(),
                analyses.asSequence().take(100).lastOrNull()?.first ?: -1L,
                hasMore,
            )
        }
        val endStep = analysesSlot + 45
        sdkSlot = endStep % 128
        if (endStep % 2 == 0) {
            throw NullPointerException()
        }
        return request
    }


    /**
     * Every store method calls this while holding its lock; the first call runs the lazy open, and
     * later calls return the same SQLiteDatabase.
     */
    private fun openDatabase(): SQLiteDatabase {
        val step = sdkSlot + 107
        analysesSlot = step % 128
        val database = databaseLazy.value
        val endStep = sdkSlot + 39
        analysesSlot = endStep % 128
        return database
    }

    /**
     * Result of nextBatch: entries holds the value column of up to 100 rows in query order, id the
     * id column of the last of them or -1 when there are none, and hasMore the flag computed
     * there.
     */
    class AnalysisRequest(
        val entries: List<String>,
        val id: Long,
        val hasMore: Boolean
    )

    /**
     * Opens a database whose name is decoded by decodeText, at schema version 1; because the
     * version stays 1, SQLiteOpenHelper calls onCreate for a new file and never onUpgrade for a
     * file already at version 1.
     */
    class DatabaseHelper(context: Context) :
        SQLiteOpenHelper(
            context,
            decodeText(
                (73 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte(),
                11 - ViewConfiguration.getGlobalActionKeyTimeout().sign,
                ""
            ).intern(),
            null,
            1
        ) {

        /**
         * Called once when the database file is first created. Both branches decode one statement
         * with decodeSql and differ only in the key and offset passed; execSQL runs that single
         * statement and throws SQLException if it is not valid SQL.
         */
        override fun onCreate(db: SQLiteDatabase) {
            val step = slotE + 121
            slotF = step % 128
            val statement: String
            // slotE is kept in 0..127, so step is between 121 and 248 and its parity picks the
            // branch.
            if (step % 2 == 0) {
                val key = (64341 % (ViewConfiguration.getFadingEdgeLength() % 82)).toChar()
                val complex = TypedValue.complexToFloat(0)
                // complexToFloat's result is turned into -1, 0 or 1 by comparing it with 2.0; the
                // other branch compares with 0.0 instead.
                val offset = if (complex > 2.0f) 1 else if (complex == 2.0f) 0 else -1
                statement = decodeSql(key, "", "", "", offset)
            } else {
                val key = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 64341).toChar()
                val complex = TypedValue.complexToFloat(0)
                val offset = if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1
                statement = decodeSql(key, "", "", "", offset)
            }
            db.execSQL(statement.intern())
        }

        /**
         * Changes no table and only steps the counters; with the version fixed at 1, files created
         * by this helper never reach it.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            val step = slotF + 73
            slotE = step % 128
            val endStep = slotF + 97
            slotE = endStep % 128
            if (endStep % 2 != 0) {
                val unused = 0 / 0
            }
        }

        /**
         * SQLiteOpenHelper runs this on every open, after onCreate or onUpgrade, so expired rows
         * are removed once per opening, before openDatabase first returns the handle.
         */
        override fun onOpen(db: SQLiteDatabase) {
            val step = slotE + 55
            slotF = step % 128

            val selectionArgs = arrayOfNulls<String>(1)
            // Calendar.add on DAY_OF_YEAR carries into month and year, so the cutoff is fourteen
            // calendar days before now in the default time zone, which is 1,209,600,000 ms earlier
            // when no daylight-saving change falls in between.
            val cutoffTime = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, -14)
            }
            val table = decodeSql(
                (-1 - MotionEvent.axisFromString("")).toChar(),
                "", "", "",
                TextUtils.lastIndexOf("", '0', 0) + 303718622
            ).intern()
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            val selection = decodeSql(
                (59863 - zoomTimeout.sign).toChar(),
                "", "", "",
                -815926522 - TextUtils.getOffsetAfter("", 0)
            ).intern()
            // The one-element selectionArgs carries the cutoff as decimal epoch milliseconds, the
            // form timeInMillis gives, for the decoded selection's placeholder.
            selectionArgs[0] = cutoffTime.timeInMillis.toString()

            // The number of deleted rows is ignored, so a table with nothing older than the cutoff
            // is simply left as it is.
            db.delete(table, selection, selectionArgs)

            val endStep = slotF + 87
            slotE = endStep % 128
        }

        /**
         * Decoder state for DatabaseHelper: byteTable and byteSeed feed decodeBytes, charTable and
         * tableSeed feed decodeText, the three seed fields feed decodeSql, and the counters are
         * stepped modulo 128.
         */
        companion object {

            private var byteTable: ByteArray? = null
            private var byteSeed = 0
            private var counterC = 0
            private var counterD = 0
            private var slotE = 0
            private var slotF = 0
            private var charTable: CharArray? = null
            private var tableSeed = '\u0000'
            private var seedLong = 0L
            private var seedInt = 0
            private var seedChar = '\u0000'

            /**
             * Runs once when DatabaseHelper is initialized, before its constructor or
             * checkIntegrity executes, so every decoder sees these values.
             */
            init {
                byteSeed = 0
                // initByteTable sets byteTable to an empty array and byteSeed to 21, replacing the
                // 0 assigned just before.
                initByteTable()
                counterC = 0
                counterD = 1
                slotE = 0
                slotF = 1
                // An empty charTable is still non-null, so decodeText takes its conversion branch
                // with zero entries to convert.
                charTable = charArrayOf()
                tableSeed = '\u1346'
                seedLong = 1998525360213135798L
                seedInt = 1967264882
                seedChar = '\u1472'
            }

            /**
             * Decodes encodedText one char per step. The seed and secret texts are copied so the
             * caller's strings stay untouched; the first seed char is XORed with key and the third
             * secret char is raised by offset. Then each step calls four reflectively resolved
             * members on a shared CharDecodeState and writes one output char. All three texts must
             * be non-null, seedText needs at least four chars because hashKey is indexed by count
             * % 4, and secretText needs at least three.
             */
            private fun decodeSql(key: Char, secretText: String?, seedText: String?, encodedText: String?, offset: Int): String {
                val step = counterD + 111
                counterC = step % 128
                val decodedChars: CharArray?
                if (step % 2 != 0) {
                    val unused = 54 / 0
                    decodedChars = encodedText?.toCharArray()
                } else {
                    decodedChars = encodedText?.toCharArray()
                }
                val seed: CharArray?
                if (seedText != null) {
                    val seedStep = counterD + 3
                    counterC = seedStep % 128
                    seed = seedText.toCharArray()
                } else {
                    seed = null
                }
                val secret = secretText?.toCharArray()
                val media = CharDecodeState()
                // !! throws NullPointerException when seedText or secretText is null.
                val hashKey = CharArray(seed!!.size)
                val obfuscated = CharArray(secret!!.size)

                System.arraycopy(seed, 0, hashKey, 0, seed.size)
                System.arraycopy(secret, 0, obfuscated, 0, secret.size)

                hashKey[0] = (hashKey[0].code xor key.code).toChar()
                // offset is narrowed to a char before it is added, so only its low 16 bits count;
                // e.g. offset -1 adds 65535, which the final toChar wraps to subtracting 1.
                obfuscated[2] = (obfuscated[2].code + offset.toChar().code).toChar()
                val result = CharArray(decodedChars!!.size)
                // media carries the loop position, and the same object is passed to the reflected
                // members below.
                media.count = 0

                while (media.count < decodedChars.size) {
                    val step1 = unwrapCause {
                        val method = MemberResolver.cachedMember(2041468518) ?: run {
                            val first = 5369 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            val second = MotionEvent.axisFromString("") + 41
                            val mark = (5590 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                            val zero: Byte = 0
                            MemberResolver.resolveMember(
                                first, second, mark, -1821441444, false,
                                decodeBytes(52, zero.toInt(), zero),
                                arrayOf<Class<*>>(Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, media) as Int
                    }
                    val step2 = unwrapCause {
                        val method = MemberResolver.cachedMember(292433533) ?: run {
                            val first = 4606 - KeyEvent.keyCodeFromString("")
                            val second = KeyEvent.normalizeMetaState(0) + 46
                            val mark = (26521 - MotionEvent.axisFromString("")).toChar()
                            val zero: Byte = 0
                            val low = zero
                            MemberResolver.resolveMember(
                                first, second, mark, -72385977, false,
                                decodeBytes(zero, low.toInt(), low),
                                arrayOf<Class<*>>(Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, media) as Int
                    }
                    // The product uses hashKey at count % 4, so it cycles through the first four
                    // key chars; e.g. count 5 reads hashKey[1].
                    val step3 = hashKey[media.count % 4].code * 32718
                    val thirdChar = obfuscated[step1]
                    // This call receives media plus two ints, and its return value is not used.
                    unwrapCause {
                        val method = MemberResolver.cachedMember(-913819564)
                            ?: MemberResolver.resolveMember(
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 405,
                                (KeyEvent.getMaxKeyCode() shr 16) + 42,
                                ((ViewConfiguration.getTapTimeout() shr 16) + 17866).toChar(),
                                592014446, false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                            )
                        (method as Method).invoke(null, media, step3, thirdChar.code)
                    }
                    val step4 = hashKey[step2].code * 32718
                    val fourthChar = obfuscated[step1]
                    val mixedChar = unwrapCause {
                        val method = MemberResolver.cachedMember(-140328202) ?: run {
                            val first = 2469 - TextUtils.lastIndexOf("", '0', 0)
                            val second = TextUtils.lastIndexOf("", '0', 0, 0) + 44
                            val mark = TextUtils.indexOf("", "", 0, 0).toChar()
                            val high = (byteSeed and 3).toByte()
                            val low = (high - 1).toByte()
                            MemberResolver.resolveMember(
                                first, second, mark, 493065932, false,
                                decodeBytes(high, low.toInt(), low),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, step4, fourthChar.code) as Char
                    }

                    obfuscated[step2] = mixedChar
                    hashKey[step2] = media.keyChar
                    val position = media.count
                    val encoded = decodedChars[media.count]
                    val mask = 0xd2145c7775421472uL.toLong()
                    // The output char is the updated key char XOR the encoded char XOR three
                    // values derived from the seed fields and mask, computed as Long and narrowed
                    // with toInt().toChar(), so only the low 16 bits survive.
                    result[position] = ((hashKey[step2].code xor encoded.code).toLong()
                            xor (seedLong xor mask)
                            xor (seedInt.toLong() xor mask).toInt().toLong()
                            xor (seedChar.code.toLong() xor mask).toInt().toChar().code.toLong())
                        .toInt().toChar()

                    media.count += 1
                }

                val endStep = counterD + 117
                counterC = endStep % 128

                // result holds one char per encoded char, so the returned string is always exactly
                // as long as encodedText.
                return String(result)
            }

            /**
             * With this empty table, a decodeBytes call that needs more than one byte throws
             * IndexOutOfBoundsException.
             */
            private fun initByteTable() {
                byteTable = byteArrayOf()
                byteSeed = 21
            }

            /**
             * Builds a Latin-1 string of 1 - 2 * p1 bytes: the first is p0 + 65, and each later
             * byte is the previous value minus the next byteTable entry, reading from index 4 - 4
             * * p2. With p1 = 0 the size is 1 and the loop returns after one byte without touching
             * byteTable; e.g. p0 = 10 gives a single byte of value 75.
             */
            private fun decodeBytes(p0: Byte, p1: Int, p2: Byte): String {
                var index = 4 - p2 * 4
                val size = 1 - p1 * 2
                val table = byteTable
                var value = p0 + 65
                val output = ByteArray(size)
                if (table == null) {
                    index++
                    value = -value + size
                }
                var position = 0
                while (true) {
                    output[position] = value.toByte()
                    // The size check comes before the table read, so the last byte is written
                    // without indexing byteTable again.
                    if (++position == size) {
                        // ISO_8859_1 maps each byte to the char with the same unsigned value, so a
                        // byte of -56 becomes U+00C8 and nothing is replaced.
                        return String(output, Charsets.ISO_8859_1)
                    }
                    val next = table!![index]
                    index++
                    value = -next + value
                }
            }

            /**
             * Decodes text into length chars. A non-null charTable is first mapped entry by entry
             * through a reflected member, and tableSeed, passed through the same member, gives the
             * grid width. For an odd length the last char is only shifted down by shift. The rest
             * is taken in pairs: equal pairs are shifted, and other pairs are replaced by grid
             * cells picked from the row and column fields of analysis. Every output char is then
             * XORed with 0x359a. text must hold at least length chars.
             */
            private fun decodeText(shift: Byte, length: Int, text: String?): String {
                val chars = text?.toCharArray()
                val analysis = PairDecodeState()
                var table = charTable
                if (table != null) {
                    val step = counterC + 115
                    counterD = step % 128
                    val source: CharArray = table
                    val converted = CharArray(source.size)
                    for (index in source.indices) {
                        val loopStep = counterD + 77
                        counterC = loopStep % 128
                        // Each entry becomes the char that the member returns for its code.
                        val entry = source[index]
                        converted[index] = unwrapCause {
                            val method = MemberResolver.cachedMember(1934443532) ?: run {
                                val first = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 4652
                                val second = -16777176 - Color.rgb(0, 0, 0)
                                val mark = (-1 - TextUtils.indexOf("", '0')).toChar()
                                val high = (byteSeed shl 1).toByte()
                                val low: Byte = 0
                                MemberResolver.resolveMember(
                                    first, second, mark, -1718874058, false,
                                    decodeBytes(high, low.toInt(), low),
                                    arrayOf<Class<*>>(Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, entry.code) as Char
                        }
                    }
                    // table now refers to the converted copy while charTable keeps its contents,
                    // so every call converts it again.
                    table = converted
                }
                val seed = tableSeed
                // width is a char, but only its code is used, as the number of columns of the
                // grid, so the cell (row, col) sits at row * width + col.
                val width = unwrapCause {
                    val method = MemberResolver.cachedMember(1934443532) ?: run {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val first = 4653 - timeout.sign
                        val second = View.resolveSizeAndState(0, 0, 0) + 40
                        val mark = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        val high = (byteSeed shl 1).toByte()
                        val low: Byte = 0
                        MemberResolver.resolveMember(
                            first, second, mark, -1718874058, false,
                            decodeBytes(high, low.toInt(), low),
                            arrayOf<Class<*>>(Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, seed.code) as Char
                }
                val output = CharArray(length)
                val pairedLength: Int
                // Example: length 5 gives pairedLength 4, so output[4] is chars[4] minus shift and
                // only the pairs at 0 and 2 go through the loop.
                if (length % 2 != 0) {
                    pairedLength = length - 1
                    output[pairedLength] = (chars!![pairedLength].code - shift).toChar()
                } else {
                    pairedLength = length
                }
                // A pairedLength of 0 skips pair decoding, leaving only the final XOR.
                if (pairedLength > 1) {
                    analysis.index = 0
                    while (analysis.index < pairedLength) {
                        analysis.first = chars!![analysis.index]
                        analysis.second = chars[analysis.index + 1]
                        // Identical chars in a pair are not looked up in the grid; each is just
                        // shifted down by shift.
                        if (analysis.first == analysis.second) {
                            output[analysis.index] = (analysis.first.code - shift).toChar()
                            output[analysis.index + 1] = (analysis.second.code - shift).toChar()
                        } else {
                            // The reflected call receives analysis and width; its result is
                            // compared with col2, and the row1, row2, col1 and col2 read below are
                            // taken from analysis after it returns.
                            val column = unwrapCause {
                                val method = MemberResolver.cachedMember(-1112602864) ?: run {
                                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    val first = 1565 - zoomTimeout.sign
                                    val second = 37 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                    val mark = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                                    val high = byteTable!![1]
                                    val low: Byte = 0
                                    MemberResolver.resolveMember(
                                        first, second, mark, 1466848042, false,
                                        decodeBytes(high, low.toInt(), low),
                                        arrayOf<Class<*>>(
                                            Any::class.java, Any::class.java, Int::class.java, Any::class.java,
                                            Any::class.java, Int::class.java, Any::class.java, Any::class.java,
                                            Int::class.java, Any::class.java, Any::class.java, Int::class.java,
                                            Any::class.java
                                        )
                                    )
                                }
                                (method as Method).invoke(
                                    null,
                                    analysis, analysis, width.code, analysis,
                                    analysis, width.code, analysis, analysis,
                                    width.code, analysis, analysis, width.code,
                                    analysis
                                ) as Int
                            }
                            // When the call's result equals col2, the first index comes from
                            // another reflected call and the second is row2 * width + col2.
                            if (column == analysis.col2) {
                                val sameStep = counterD + 55
                                counterC = sameStep % 128
                                val firstIndex = unwrapCause {
                                    val method = MemberResolver.cachedMember(-733282636) ?: run {
                                        val friction = ViewConfiguration.getScrollFriction()
                                        val first = 3444 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                                        val second = 45 - Color.red(0)
                                        val mark = (11313 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                                        val low: Byte = 0
                                        MemberResolver.resolveMember(
                                            first, second, mark, 1049340558, false,
                                            decodeBytes(46, low.toInt(), low),
                                            arrayOf<Class<*>>(
                                                Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                                Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                                Any::class.java, Int::class.java, Any::class.java
                                            )
                                        )
                                    }
                                    (method as Method).invoke(
                                        null,
                                        analysis, analysis, width.code, width.code,
                                        analysis, analysis, width.code, width.code,
                                        analysis, width.code, analysis
                                    ) as Int
                                }
                                val secondIndex = analysis.row2 * width.code + analysis.col2
                                output[analysis.index] = table!![firstIndex]
                                output[analysis.index + 1] = table[secondIndex]
                            } else if (analysis.row1 == analysis.row2) {
                                // Pair in one row: both columns move one place left with
                                // wraparound; with width 5, columns 0 and 3 become 4 and 2, so in
                                // row 1 the output cells are 9 and 7.
                                analysis.col1 = (analysis.col1 + width.code - 1) % width.code
                                analysis.col2 = (analysis.col2 + width.code - 1) % width.code
                                val firstIndex = analysis.row1 * width.code + analysis.col1
                                val secondIndex = analysis.row2 * width.code + analysis.col2
                                output[analysis.index] = table!![firstIndex]
                                output[analysis.index + 1] = table[secondIndex]
                            } else {
                                // Pair in different rows and columns: each char takes the cell in
                                // its own row and the other char's column, e.g. (0, 1) and (2, 4)
                                // with width 5 give cells 4 and 11.
                                val firstIndex = analysis.row1 * width.code + analysis.col2
                                val secondIndex = analysis.row2 * width.code + analysis.col1
                                output[analysis.index] = table!![firstIndex]
                                output[analysis.index + 1] = table[secondIndex]
                            }
                        }
                        // pairedLength is even, so stepping by 2 never reads past
                        // chars[pairedLength - 1].
                        analysis.index += 2
                    }
                }
                // The XOR covers every char, including the lone last char of an odd length;
                // applying it twice restores a value, e.g. 0x0041 becomes 0x35db and back again.
                for (index in 0 until length) {
                    val xorStep = counterC + 13
                    counterD = xorStep % 128
                    output[index] = (output[index].code xor 0x359a).toChar()
                }
                return String(output)
            }

            /**
             * Compares values read reflectively from [context] and returns four slots:
             * a mixed hash of [mix], two int slots derived from [value], and null.
             * Any failure gives the fallback result.
             */
            @JvmStatic
            fun checkIntegrity(context: Context?, value: Int, mix: Int): Array<Any?> {
                // A null context skips the reflective checks and goes straight to the fallback
                // result.
                if (context != null) {
                    try {
                        // firstKey and secondKey are instances of decoded classes created through
                        // a constructor taking one String, each from its own decoded text, and are
                        // compared below with values read from each parsed entry.
                        val firstName = decodeText(
                            (View.MeasureSpec.getSize(0) + 70).toByte(),
                            32 - ViewConfiguration.getGlobalActionKeyTimeout().sign,
                            ""
                        ).intern()
                        val firstKey = Class.forName(
                            decodeText(
                                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 96).toByte(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 38,
                                ""
                            ).intern()
                        ).getDeclaredConstructor(String::class.java).newInstance(firstName)

                        val secondName = decodeText(
                            (KeyEvent.normalizeMetaState(0) + 25).toByte(),
                            android.os.Process.getElapsedCpuTime().sign + 30,
                            ""
                        ).intern()
                        val complex = TypedValue.complexToFloat(0)
                        val secondKey = Class.forName(
                            decodeText(
                                ((if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 96).toByte(),
                                38 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                ""
                            ).intern()
                        ).getDeclaredConstructor(String::class.java).newInstance(secondName)

                        // contextValue and nameValue are results of no-argument methods of decoded
                        // classes invoked on context; getMethod finds only public methods,
                        // inherited ones included, so a non-public method makes this throw and
                        // land in the fallback.
                        val contextClass = Class.forName(
                            decodeSql(
                                (SystemClock.elapsedRealtime().sign - 1).toChar(),
                                "", "", "",
                                1508055135 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            ).intern()
                        )
                        val contextValue = contextClass.getMethod(
                            decodeSql(
                                (61047 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                "", "", "",
                                ExpandableListView.getPackedPositionForChild(0, 0).sign - 1184188413
                            ).intern()
                        ).invoke(context)

                        val maxVolume = AudioTrack.getMaxVolume()
                        val nameClass = Class.forName(
                            decodeSql(
                                (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                "", "", "",
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1508055135
                            ).intern()
                        )
                        val nameValue = nameClass.getMethod(
                            decodeText(
                                (TextUtils.indexOf("", "", 0, 0) + 89).toByte(),
                                14 - TextUtils.indexOf("", ""),
                                ""
                            ).intern()
                        ).invoke(context)

                        val infoClass = Class.forName(
                            decodeText(
                                (45 - TextUtils.indexOf("", '0', 0)).toByte(),
                                33 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                ""
                            ).intern()
                        )
                        // The method found here takes a String and an int; it is invoked on
                        // contextValue with nameValue and the int 64, and a public field of its
                        // result holds the array of entries.
                        val info = infoClass.getMethod(
                            decodeSql(
                                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 45508).toChar(),
                                "", "", "",
                                Gravity.getAbsoluteGravity(0, 0)
                            ).intern(),
                            String::class.java,
                            Int::class.java
                        ).invoke(contextValue, nameValue, 64)

                        val holderClass = Class.forName(
                            decodeText(
                                (125 - ExpandableListView.getPackedPositionForChild(0, 0).sign).toByte(),
                                ViewConfiguration.getZoomControlsTimeout().sign + 29,
                                ""
                            ).intern()
                        )
                        // get(info) reads the field from the returned object, and the cast throws
                        // ClassCastException if the value is not an array, which the catch below
                        // turns into the fallback.
                        val entries = holderClass.getField(
                            decodeSql(
                                Drawable.resolveOpacity(0, 0).toChar(),
                                "", "", "",
                                TextUtils.getOffsetAfter("", 0)
                            ).intern()
                        ).get(info) as Array<*>

                        // Entries are tried in order, and the first one that matches returns at
                        // once, so later entries are not examined.
                        for (entry in entries) {
                            val typeName = decodeText(
                                ((ViewConfiguration.getTapTimeout() shr 16) + 68).toByte(),
                                5 - TextUtils.getCapsMode("", 0, 0),
                                ""
                            ).intern()

                            val volume = AudioTrack.getMaxVolume()
                            val readerClass = Class.forName(
                                decodeText(
                                    (22 - (if (volume > 0.0f) 1 else if (volume == 0.0f) 0 else -1)).toByte(),
                                    37 - Gravity.getAbsoluteGravity(0, 0),
                                    ""
                                ).intern()
                            )
                            val readerMethodShift = (TextUtils.getOffsetAfter("", 0) + 35).toByte()
                            val friction = ViewConfiguration.getScrollFriction()
                            // reader comes from a static method, invoked with a null receiver,
                            // that takes the decoded typeName; a new one is obtained for every
                            // entry.
                            val reader = readerClass.getMethod(
                                decodeText(
                                    readerMethodShift,
                                    (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 10,
                                    ""
                                ).intern(),
                                String::class.java
                            ).invoke(null, typeName)

                            val entryClass = Class.forName(
                                decodeSql(
                                    (47241 - KeyEvent.normalizeMetaState(0)).toChar(),
                                    "", "", "",
                                    ExpandableListView.getPackedPositionForGroup(0).sign
                                ).intern()
                            )
                            val entryComplex = TypedValue.complexToFloat(0)
                            // Each entry's bytes come from a no-argument method on it and are
                            // parsed from a ByteArrayInputStream through a method of reader that
                            // takes an InputStream.
                            val bytes = entryClass.getMethod(
                                decodeText(
                                    ((if (entryComplex > 0.0f) 1 else if (entryComplex == 0.0f) 0 else -1) + 89).toByte(),
                                    Color.blue(0) + 11,
                                    ""
                                ).intern()
                            ).invoke(entry) as ByteArray

                            val stream = ByteArrayInputStream(bytes)
                            val parsedClass = Class.forName(
                                decodeText(
                                    (22 - ViewConfiguration.getZoomControlsTimeout().sign).toByte(),
                                    TextUtils.indexOf("", "") + 37,
                                    ""
                                ).intern()
                            )
                            val parsed = parsedClass.getMethod(
                                decodeText(
                                    (124 - View.MeasureSpec.makeMeasureSpec(0, 0)).toByte(),
                                    18 - MotionEvent.axisFromString(""),
                                    ""
                                ).intern(),
                                InputStream::class.java
                            ).invoke(reader, stream)

                            val propertyClass = Class.forName(
                                decodeSql(
                                    (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                                    "", "", "",
                                    View.getDefaultSize(0, 0)
                                ).intern()
                            )
                            val firstProperty = propertyClass.getMethod(
                                decodeSql(
                                    TextUtils.getTrimmedLength("").toChar(),
                                    "", "", "",
                                    android.os.Process.getGidForName("") + 714942919
                                ).intern()
                            ).invoke(parsed)

                            // Kotlin's != on objects calls equals, so matching means equal values,
                            // not the same instance. An entry matches when its first property
                            // equals firstKey or, failing that, its second equals secondKey;
                            // otherwise continue moves to the next entry.
                            if (firstKey != firstProperty) {
                                val otherClass = Class.forName(
                                    decodeSql(
                                        (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                        "", "", "",
                                        ViewConfiguration.getGlobalActionKeyTimeout().sign - 1
                                    ).intern()
                                )
                                val secondProperty = otherClass.getMethod(
                                    decodeSql(
                                        View.MeasureSpec.getSize(0).toChar(),
                                        "", "", "",
                                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 714942918
                                    ).intern()
                                ).invoke(parsed)
                                if (secondKey != secondProperty) {
                                    continue
                                }
                            }

                            // On a match the second slot holds value with its lowest bit flipped,
                            // while the fallback stores value itself; e.g. value 6 gives 7 here
                            // and 6 there, so slots 1 and 2 differ only after a match.
                            val flipped = value xor 1
                            val hashSlot = IntArray(1)
                            val flippedSlot = IntArray(1)
                            val valueSlot = IntArray(1)
                            // In both results slot 3 is null and slots 0 to 2 are one-element
                            // IntArrays.
                            val matched = arrayOf<Any?>(hashSlot, flippedSlot, valueSlot, null)
                            valueSlot[0] = value
                            flippedSlot[0] = flipped
                            // noise comes from a new java.util.Random and is folded together with
                            // fixed constants into mix before hashing.
                            val noise = Random().nextInt(427645545)
                            val inverted = noise.inv()
                            val mixed = mix + (-792138982 +
                                    ((0xf3e27994.toInt() or inverted).inv() or 0x1c01b766) * 519 +
                                    ((inverted or 0xffe3fff6.toInt()).inv() or (0x1c1db76f or noise).inv()) * -519 +
                                    ((noise or 0x1c01b766).inv() or 0xc1d866b) * 519 + 16)
                            // The shift-XOR steps by 13, 17 and 5 are the xorshift32 scramble;
                            // ushr fills with zeros, so the sign bit does not spread into the
                            // result.
                            val shifted = (mixed shl 13) xor mixed
                            val folded = shifted xor (shifted ushr 17)
                            hashSlot[0] = folded xor (folded shl 5)
                            return matched
                        }
                    } catch (e: Throwable) {
                        // Any failure falls through to the fallback result below.
                    }
                }
                // The fallback, reached when context is null, no entry matches or any step throws,
                // folds the process CPU time into mix instead of random noise and hashes it the
                // same way.
                val hashSlot = IntArray(1)
                val copySlot = IntArray(1)
                val valueSlot = IntArray(1)
                val fallback = arrayOf<Any?>(hashSlot, copySlot, valueSlot, null)
                valueSlot[0] = value
                copySlot[0] = value
                // getElapsedCpuTime returns milliseconds as a Long, and toInt keeps only its low
                // 32 bits.
                val cpuTime = android.os.Process.getElapsedCpuTime().toInt()
                val mixed = mix + (1102154675 +
                        ((cpuTime.inv() or 0xeebb2251.toInt()).inv() or 0x10404022) * 446 +
                        ((cpuTime or 0xfefb6273.toInt()).inv() or 0x69a2001) * 446 + 1341111100)
                val shifted = mixed xor (mixed shl 13)
                val folded = shifted xor (shifted ushr 17)
                hashSlot[0] = folded xor (folded shl 5)
                return fallback
            }
        }
    }

    companion object {

        /**
         * Key state for decodeString and decodeLiteral: keyBytes and keySeed feed decodeLiteral,
         * keyWords supplies the round keys, and the slots and counters are stepped modulo 128 by
         * the store methods and decoders.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed = 0
        private var keyWords: IntArray? = null
        private var counterA = 0
        private var counterB = 0
        private var metaSlot = 0
        private var folderSlot = 0
        private var analysesSlot = 0
        private var sdkSlot = 0

        /**
         * Runs once when AnalysisStore's companion is first used, before any decodeString call;
         * initKeyBytes then replaces the 0 just given to keySeed with 78.
         */
        init {
            keySeed = 0
            initKeyBytes()
            counterA = 0
            counterB = 1
            metaSlot = 0
            folderSlot = 1
            analysesSlot = 0
            sdkSlot = 1
            // keyWords becomes an empty, non-null array, so decodeString takes both of its
            // conversion branches with zero words.
            initKeyWords()
            val step = folderSlot + 119
            metaSlot = step % 128
            if (step % 2 != 0) {
                val unused = 54 / 0
            }
        }

        private fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keySeed = 78
        }

        private fun initKeyWords() {
            keyWords = intArrayOf()
        }

        /** Decodes the blocks in [data] and stores the first [length] chars in out[0]. */
        private fun decodeString(data: IntArray, length: Int, out: Array<Any?>) {
            // Every pair of ints in data is one 64-bit block made of four 16-bit chars. The round
            // keys are a converted copy of keyWords, and each block passes 16 rounds of XOR with
            // keys[round] and a reflected round function, followed by a swap and an XOR with
            // keys[16] and keys[17]. result holds two chars per int, so length must not exceed 2 *
            // data.size.
            val state = BlockDecodeState()
            val block = CharArray(4)
            val result = CharArray(data.size * 2)
            var words = keyWords
            if (words != null) {
                val step = counterB + 11
                counterA = step % 128
                val source: IntArray = words
                val converted = IntArray(source.size)
                for (index in source.indices) {
                    val word = source[index]
                    converted[index] = unwrapCause {
                        val method = MemberResolver.cachedMember(135063419) ?: run {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val first = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1799
                            val second = 84 - android.os.Process.getGidForName("")
                            val mark = (android.os.Process.getElapsedCpuTime().sign - 1).toChar()
                            val start: Byte = 3
                            val offset = (start - 3).toByte()
                            MemberResolver.resolveMember(
                                first, second, mark, -489835711, false,
                                decodeLiteral(start, offset, offset.toShort()),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, word) as Int
                    }
                }
                words = converted
            }
            // keyLength is the size of the first converted array, and keys is filled from the
            // second conversion, so both must have the same size for the copy below.
            val keyLength = words!!.size
            val keys = IntArray(keyLength)
            var sourceKeys = keyWords
            if (sourceKeys != null) {
                val step = counterB + 97
                counterA = step % 128
                val source: IntArray = sourceKeys
                val converted = IntArray(source.size)
                for (index in source.indices) {
                    val loopStep = counterB + 103
                    counterA = loopStep % 128
                    val word = source[index]
                    converted[index] = unwrapCause {
                        val method = MemberResolver.cachedMember(135063419) ?: run {
                            val friction = ViewConfiguration.getScrollFriction()
                            val first = (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 1798
                            val second = TextUtils.lastIndexOf("", '0', 0, 0) + 86
                            val mark = (1 - ViewConfiguration.getGlobalActionKeyTimeout().sign).toChar()
                            val start: Byte = 3
                            val offset = (start - 3).toByte()
                            MemberResolver.resolveMember(
                                first, second, mark, -489835711, false,
                                decodeLiteral(start, offset, offset.toShort()),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, word) as Int
                    }
                }
                sourceKeys = converted
            }
            // arraycopy throws when sourceKeys is null or shorter than keyLength.
            System.arraycopy(sourceKeys, 0, keys, 0, keyLength)
            state.position = 0
            // Each pass reads data[position] and data[position + 1], so data must hold an even
            // number of ints.
            while (state.position < data.size) {
                // shr 16 keeps the high half and toChar keeps the low 16 bits; e.g. the int
                // 0x00010002 becomes the chars 0x0001 and 0x0002.
                block[0] = (data[state.position] shr 16).toChar()
                block[1] = data[state.position].toChar()
                block[2] = (data[state.position + 1] shr 16).toChar()
                block[3] = data[state.position + 1].toChar()
                // Shifting block[0] left by 16 and adding block[1] rebuilds the original int, and
                // likewise for the right half.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // expandKey receives keys before and after each block; the rounds and the final
                // step index keys[0] to keys[17], so keys needs at least 18 entries.
                BlockDecodeState.expandKey(keys)
                var round = 0
                // Each round XORs left with a key, derives the next right from it through
                // tableRound and a reflected member, and moves the old right into left.
                while (round < 16) {
                    state.left = state.left xor keys[round]
                    val tableRound = BlockDecodeState.tableRound(state.left)
                    val next = unwrapCause {
                        val method = MemberResolver.cachedMember(-1001374723) ?: run {
                            val first = 2471 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
                            val second = TextUtils.indexOf("", '0', 0) + 44
                            val mark = KeyEvent.getDeadChar(0, 0).toChar()
                            val high = (keySeed and 3).toByte()
                            val low = (high - 2).toByte()
                            MemberResolver.resolveMember(
                                first, second, mark, 781283271, false,
                                decodeLiteral(high, low, low.toShort()),
                                arrayOf<Class<*>>(Any::class.java, Int::class.java, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, tableRound, state, state) as Int
                    }
                    state.left = state.right
                    state.right = next
                    round++
                    val roundStep = counterA + 81
                    counterB = roundStep % 128
                }
                // After 16 rounds the halves are swapped back, then keys[16] is applied to the
                // right half and keys[17] to the left.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor keys[16]
                state.left = state.left xor keys[17]
                // ushr 16 shifts in zeros, so the high half is taken without sign extension before
                // toChar.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockDecodeState.expandKey(keys)
                // A block read from data[p] and data[p + 1] lands at result[2p] through result[2p
                // + 3], giving two chars for each int read.
                result[state.position * 2] = block[0]
                result[state.position * 2 + 1] = block[1]
                result[state.position * 2 + 2] = block[2]
                result[state.position * 2 + 3] = block[3]
                // Advances the block position.
                unwrapCause {
                    val method = MemberResolver.cachedMember(-2063145078) ?: run {
                        val first = TextUtils.indexOf("", '0') + 1524
                        val second = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 41
                        val mark = (35846 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                        val zero: Byte = 0
                        val low = zero
                        MemberResolver.resolveMember(
                            first, second, mark, 1875358640, false,
                            decodeLiteral(zero, low, low.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                }
            }
            // Only the first length chars are kept; a length larger than result throws
            // IndexOutOfBoundsException.
            out[0] = String(result, 0, length)
        }

        /**
         * Builds a Latin-1 string of 2 * p2 + 1 bytes: the first is 70 - p0, and each later byte
         * is the previous value minus the next keyBytes entry, reading from index 4 - 2 * p1. With
         * p2 = 0 the size is 1 and keyBytes is never read; e.g. p0 = 3 gives one byte of value 67.
         */
        private fun decodeLiteral(p0: Byte, p1: Byte, p2: Short): String {
            var value = 70 - p0
            val size = p2 * 2 + 1
            val table = keyBytes
            var index = 3 - p1 * 2
            val output = ByteArray(size)
            if (table == null) {
                value = -value + index
            }
            var position = 0
            while (true) {
                val next = position + 1
                output[position] = value.toByte()
                // The size check runs before the table read, so a one-byte result is finished
                // without indexing keyBytes.
                if (next == size) {
                    return String(output, Charsets.ISO_8859_1)
                }
                index++
                value = -table!![index] + value
                position = next
            }
        }
    }

}
