/*
 * Holds a Wi-Fi SSID and a list of SimInfo entries for Gson, and overrides toString, hashCode and
 * equals. toString wraps the SSID and the sims list between text pieces made by decodeSlot0.
 * decodeSlot0 turns characters of analysesChars into a String through methods fetched from
 * MethodCache, whose name arguments come from slotName. All three overrides and decodeSlot0 update
 * unsynchronized counters in the companion object, shared by every instance and kept in 0..127 by
 * % 128.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Both properties are private and carry JSON keys that differ from the property names, so Gson
 * maps them by the annotation values.
 */
internal data class WifiSims(
	@SerializedName(value = "wi_fi_ssid")
	private val wifiSsid: String,
	@SerializedName( value = "sims")
	private val sims: List<SimInfo>
){
	override fun toString(): String {
		// The prefix length is 17 minus the touch slop shifted right by 8, so it is 17 whenever
		// the slop is below 256.
		val prefixLength = 17 - (ViewConfiguration.getTouchSlop() shr 8)
		val prefixKey = (ExpandableListView.getPackedPositionType(0L) + 42908).toChar()
		val prefixOffset = ViewConfiguration.getDoubleTapTimeout() shr 16
		val prefix = decodeSlot0(prefixLength, prefixKey, prefixOffset).intern()
		val ssid = wifiSsid
		val separatorLength = TextUtils.getOffsetBefore("", 0) + 7
		val elapsedCpuTime = Process.getElapsedCpuTime()
		// The sign of the elapsed CPU time is subtracted from 41507, giving a key of 41506, 41507
		// or 41508 for a positive, zero or negative time.
		val separatorKey = (41507 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()
		val minVolume = AudioTrack.getMinVolume()
		// The sign of the minimum volume is added to 17, giving an offset of 18, 17 or 16 for a
		// positive, zero or negative volume.
		val separatorOffset = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 17
		// The result is prefix, SSID, separator, the list's own toString and a closing
		// parenthesis.
		val result = prefix + ssid + decodeSlot0(separatorLength, separatorKey, separatorOffset).intern() + sims + ")"
		// Advancing containerState here happens after the result is built and does not change it.
		val step = analysesState + 3
		containerState = step % 128
		return result
	}

	override fun hashCode(): Int {
		// The parity of this step picks the formula. Example: with containerState at its initial
		// 1, step is 40, which is even, so the method returns ssidHash * 31 + sims.hashCode().
		val step = containerState + 39
		analysesState = step % 128
		val hashCode = wifiSsid.hashCode()
		if (step % 2 != 0) {
			return (hashCode + 88) % sims.hashCode()
		}
		return hashCode * 31 + sims.hashCode()
	}

	override fun equals(other: Any?): Boolean {
		// Identity branch. Example: with analysesState at 0, step is 37, which is odd, so
		// containerState becomes 37 and the method returns true; an even step reaches the throw
		// instead.
		if (this === other) {
			val step = analysesState + 37
			containerState = step % 128
			if (step % 2 == 0) {
				throw ArithmeticException("/ by zero")
			}
			return true
		}
		// The SSID is compared before the list, and the counter advances only when both match.
		if (other is WifiSims) {
			if (wifiSsid != other.wifiSsid) {
				return false
			}
			if (sims != other.sims) {
				return false
			}
			val step = analysesState + 65
			containerState = step % 128
			if (step % 2 == 0) {
				throw NullPointerException()
			}
			return true
		}
		// Null and any object that is not a WifiSims end here with false.
		val step = analysesState + 35
		containerState = step % 128
		return false
	}

	companion object {
		/**
		 * slotBytes is the table read by slotName; slotSeed supplies its low two bits as
		 * slotName's first argument.
		 */
		private val slotBytes: ByteArray? = byteArrayOf()
		private val slotSeed = 46
		private var stateSlotA = 0
		private var stateSlotB = 1
		private var analysesState = 0
		private var containerState: Int = 1
		private var analysesChars: CharArray = charArrayOf()
		/**
		 * decodeKey is passed unchanged as the third argument of every call to the method fetched
		 * with id 1318105616.
		 */
		private var decodeKey: Long = -5392551405940972987L

		// Decodes [length] characters of [analysesChars] through reflectively resolved helper methods.
		private fun decodeSlot0(length: Int, key: Char, offset: Int): String {
			// The loop body never assigns index after setting it to 0; it moves only if the method
			// invoked with (cursor, cursor) changes it, so both loops rely on that call to end.
			val cursor = Index()
			val values = LongArray(length)
			cursor.index = 0
			while (cursor.index < length) {
				val step = stateSlotB + 37
				stateSlotA = step % 128
				val position = cursor.index
				// The parity of this step chooses where to read: offset shr position or offset +
				// position. Example: stateSlotB at 1 gives step 38, which is even, so the else
				// branch reads offset + position. Apart from how the lookup numbers are derived,
				// both branches make the same three calls.
				if (step % 2 != 0) {
					val encoded = analysesChars[offset shr position]
					val mapped: Long
					try {
						val args = arrayOf<Any?>(encoded.code)
						// When get returns null for this id, resolve is called with derived
						// numbers, a name from slotName and the parameter types.
						var method = MethodCache.get(-572730255)
						if (method == null) {
							val first = 3236 - AndroidCharacter.getMirror('0').code
							val second = (ViewConfiguration.getWindowTouchSlop() shr 8) + 44
							val third = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 9568).toChar()
							val b = (slotSeed and 3).toByte()
							val b1 = (b - 2).toByte()
							method = MethodCache.resolve(first, second, third, 924680267, false, slotName(b, b1, b1.toInt()),
								arrayOf<Class<*>>(Integer.TYPE))
						}
						mapped = (method as Method).invoke(null, *args) as Long
					} catch (e: Throwable) {
						// Method.invoke wraps a thrown exception in InvocationTargetException, so
						// the cause is rethrown when present, letting callers see the underlying
						// exception.
						throw e.cause ?: e
					}
					val decoded: Long
					try {
						// The second call receives the first call's result, the character
						// position, decodeKey and the caller's key.
						val args = arrayOf<Any?>(mapped, position.toLong(), decodeKey, key.code)
						var method = MethodCache.get(1318105616)
						if (method == null) {
							val first = 4118 - View.MeasureSpec.getSize(0)
							val second = View.MeasureSpec.makeMeasureSpec(0, 0) + 46
							val third = (19123 - KeyEvent.normalizeMetaState(0)).toChar()
							val b: Byte = 0
							val b1: Byte = b
							method = MethodCache.resolve(first, second, third, -1538136534, false, slotName(b, b1, b1.toInt()),
								arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE, Integer.TYPE))
						}
						decoded = (method as Method).invoke(null, *args) as Long
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					values[position] = decoded
					try {
						val args = arrayOf<Any?>(cursor, cursor)
						var method = MethodCache.get(1429364011)
						if (method == null) {
							val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
							val first = (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 4040
							val second = 77 - TextUtils.indexOf("", "", 0, 0)
							val third = (TextUtils.indexOf("", "", 0) + 52131).toChar()
							val b: Byte = 3
							val b1 = (b - 3).toByte()
							method = MethodCache.resolve(first, second, third, -1074591471, false, slotName(b, b1, b1.toInt()),
								arrayOf<Class<*>>(Any::class.java, Any::class.java))
						}
						(method as Method).invoke(null, *args)
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
				} else {
					val encoded = analysesChars[offset + position]
					val mapped: Long
					try {
						val args = arrayOf<Any?>(encoded.code)
						var method = MethodCache.get(-572730255)
						if (method == null) {
							val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
							val first = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 3187
							val second = 43 - TextUtils.indexOf("", '0', 0, 0)
							val third = (View.combineMeasuredStates(0, 0) + 9568).toChar()
							val b = (slotSeed and 3).toByte()
							val b1 = (b - 2).toByte()
							method = MethodCache.resolve(first, second, third, 924680267, false, slotName(b, b1, b1.toInt()),
								arrayOf<Class<*>>(Integer.TYPE))
						}
						mapped = (method as Method).invoke(null, *args) as Long
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					val decoded: Long
					try {
						val args = arrayOf<Any?>(mapped, position.toLong(), decodeKey, key.code)
						var method = MethodCache.get(1318105616)
						if (method == null) {
							val first = 4118 - TextUtils.getCapsMode("", 0, 0)
							val second = 46 - (ViewConfiguration.getEdgeSlop() shr 16)
							val third = (19123 - View.MeasureSpec.getMode(0)).toChar()
							val b: Byte = 0
							val b1: Byte = b
							method = MethodCache.resolve(first, second, third, -1538136534, false, slotName(b, b1, b1.toInt()),
								arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE, Integer.TYPE))
						}
						decoded = (method as Method).invoke(null, *args) as Long
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					values[position] = decoded
					try {
						val args = arrayOf<Any?>(cursor, cursor)
						var method = MethodCache.get(1429364011)
						if (method == null) {
							val first = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 4041
							val second = Color.rgb(0, 0, 0) + 16777293
							val third = (52131 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
							val b: Byte = 3
							val b1 = (b - 3).toByte()
							method = MethodCache.resolve(first, second, third, -1074591471, false, slotName(b, b1, b1.toInt()),
								arrayOf<Class<*>>(Any::class.java, Any::class.java))
						}
						(method as Method).invoke(null, *args)
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
				}
			}
			// The second pass keeps only the low 16 bits of each long, through toInt().toChar().
			val chars = CharArray(length)
			cursor.index = 0
			while (cursor.index < length) {
				val step = stateSlotA + 73
				stateSlotB = step % 128
				chars[cursor.index] = values[cursor.index].toInt().toChar()
				try {
					val args = arrayOf<Any?>(cursor, cursor)
					var method = MethodCache.get(1429364011)
					if (method == null) {
						val first = Color.alpha(0) + 4041
						val second = (ViewConfiguration.getPressedStateDuration() shr 16) + 77
						val third = (52131 - TextUtils.indexOf("", "", 0, 0)).toChar()
						val b: Byte = 3
						val b1 = (b - 3).toByte()
						method = MethodCache.resolve(first, second, third, -1074591471, false, slotName(b, b1, b1.toInt()),
							arrayOf<Class<*>>(Any::class.java, Any::class.java))
					}
					(method as Method).invoke(null, *args)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			return String(chars)
		}

		// Builds a helper method name from [slotBytes]; each byte is read as one Latin-1 character.
		private fun slotName(b: Byte, b1: Byte, i: Int): String {
			// Every call here passes b1 = 0, so out has length 1 and last is 0. Example: the first
			// lookup passes b = 46 and 3 = 2, which gives value 99, and with a non-null table that
			// single byte is returned at once.
			val table = slotBytes
			var position = 4 - i * 3
			val doubled = b1 * 2
			var value = 101 - b
			val out = ByteArray(1 - doubled)
			val last = 0 - doubled
			var delta: Int
			var written: Int
			// With no table, writing starts at index 0, using last as the first delta.
			if (table == null) {
				delta = last
				written = 0
			} else {
				out[0] = value.toByte()
				written = 1
				if (0 == last) {
					return String(out, Charsets.ISO_8859_1)
				}
				delta = table[position].toInt()
			}
			// Each further byte is the previous value minus the table entry at the next position;
			// the loop stops after writing index last.
			while (true) {
				position++
				value += -delta
				val current = written
				out[current] = value.toByte()
				written = current + 1
				if (current == last) {
					break
				}
				delta = table!![position].toInt()
			}
			return String(out, Charsets.ISO_8859_1)
		}
	}
}
