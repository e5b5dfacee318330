/*
 * Holds an optional min and max bound of any type, which Gson reads and writes under the keys min
 * and max, and compares and hashes ranges by both bounds. The text form joins two runtime-decoded
 * strings with the bounds and a closing parenthesis. The companion's decrypt step first maps each
 * entry of the key table through a method loaded by reflection. It then runs packed int pairs
 * through keyed rounds, calling further reflective helpers whose names come from decodeName.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName

import java.lang.reflect.Method

internal data class ValueRange<T>(
		@SerializedName("min")
		private val min: T? = null,
		@SerializedName("max")
		private val max: T? = null
) {
	override fun toString(): String {
		val prefix = arrayOfNulls<Any>(1)
		// MeasureSpec.getSize(0) yields 0, so the prefix is cut to 10 characters.
		decrypt(intArrayOf(), View.MeasureSpec.getSize(0) + 10, prefix)
		val minText = "$min"
		val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
		val separator = arrayOfNulls<Any>(1)
		// The packed position for group 0 is 0, so the sign term is 0 and the separator is cut to
		// 6 characters.
		decrypt(intArrayOf(), (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 6, separator)
		// Each one-slot array is read back and cast to String, giving prefix, min, separator, max
		// and then ')'.
		return (prefix[0] as String).intern() + minText + (separator[0] as String).intern() + max + ")"
	}

	override fun hashCode(): Int {
		// Null bounds count as 0; for example, a min hash of 2 and a max hash of 5 give 31*2+5 =
		// 67.
		var result = min?.hashCode() ?: 0
		result = 31 * result + (max?.hashCode() ?: 0)
		return result
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		// Any ValueRange matches here whatever its type argument, so only the bound values decide
		// equality.
		if (other !is ValueRange<*>) return false
		if (min != other.min) return false
		if (max != other.max) return false
		return true
	}


	companion object {
		/**
		 * decodeName reads this table starting at index 4 - 3*offset.
		 */
		private var nameBytes = byteArrayOf()
		/**
		 * Each entry is passed through a reflectively loaded Int-to-Int method before it becomes a
		 * round key.
		 */
		private var keys = intArrayOf()

		// Decrypts packed 32-bit character blocks with a 16-round Feistel cipher and stores the first
		// `length` characters in out[0]; helper methods are resolved by reflection.
		private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
			val block = CipherBlock()
			val chars = CharArray(4)
			val result = CharArray(data.size * 2)

			val sourceKeys = keys
			val transformed = IntArray(sourceKeys.size)
			for (i in sourceKeys.indices) {
				val key = sourceKeys[i]
				transformed[i] = try {
					// The method is looked up by id and loaded only on a cache miss, so later keys
					// reuse it.
					var method: Any? = ReflectionCache.cached(135063419)
					if (method == null) {
						val offset = KeyEvent.normalizeMetaState(0) + 1799
						val minVolume = AudioTrack.getMinVolume()
						val size = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 85
						val tag = ExpandableListView.getPackedPositionType(0L).toChar()
						method = ReflectionCache.load(offset, size, tag, -489835711, false,
								decodeName(0, 0, 0), arrayOf<Class<*>>(Int::class.java))
					}
					(method as Method).invoke(null, key) as Int
				} catch (e: Throwable) {
					// Unwraps the reflection wrapper so the helper's own exception propagates, or
					// rethrows the original exception when it has no cause.
					throw e.cause ?: e
				}
			}
			// The rounds below read roundKeys up to index 17, so the key table needs at least 18
			// entries.
			val keyCount = transformed.size
			val roundKeys = IntArray(keyCount)

			val copySource = keys
			val copied = IntArray(copySource.size)
			for (i in copySource.indices) {
				val key = copySource[i]
				copied[i] = try {
					var method: Any? = ReflectionCache.cached(135063419)
					if (method == null) {
						val offset = Color.red(0) + 1799
						val size = KeyEvent.keyCodeFromString("") + 85
						val cpuTime = Process.getElapsedCpuTime()
						val tag = (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
						method = ReflectionCache.load(offset, size, tag, -489835711, false,
								decodeName(0, 0, 0), arrayOf<Class<*>>(Int::class.java))
					}
					(method as Method).invoke(null, key) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			System.arraycopy(copied, 0, roundKeys, 0, keyCount)

			block.index = 0
			// Each pass consumes two ints as one 64-bit block.
			while (block.index < data.size) {
				chars[0] = (data[block.index] shr 16).toChar()
				chars[1] = data[block.index].toChar()
				chars[2] = (data[block.index + 1] shr 16).toChar()
				chars[3] = data[block.index + 1].toChar()
				// The low char is below 65536, so adding it equals OR-ing it into the low half.
				block.left = (chars[0].code shl 16) + chars[1].code
				block.right = (chars[2].code shl 16) + chars[3].code
				CipherBlock.prepareKeys(roundKeys)
				// In each round, left is XORed with that round's key and scrambled, a reflective
				// helper computes the new right half, and the halves swap.
				for (round in 0 until 16) {
					block.left = block.left xor roundKeys[round]
					val scrambled = CipherBlock.scramble(block.left)
					val next = try {
						var method: Any? = ReflectionCache.cached(-1001374723)
						if (method == null) {
							val pointLength = PointF.length(0.0f, 0.0f)
							val offset = 2470 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
							val size = 43 - TextUtils.getOffsetBefore("", 0)
							val elapsed = SystemClock.elapsedRealtime()
							val tag = (1 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar()
							method = ReflectionCache.load(offset, size, tag, 781283271, false,
									decodeName(0, 1, 0),
									arrayOf<Class<*>>(Any::class.java, Int::class.java, Any::class.java, Any::class.java))
						}
						(method as Method).invoke(null, block, scrambled, block, block) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					block.left = block.right
					block.right = next
				}
				// Swaps the halves back once more, then XORs in keys 16 and 17.
				val left = block.left
				block.left = block.right
				block.right = left
				block.right = block.right xor roundKeys[16]
				block.left = block.left xor roundKeys[17]
				chars[0] = (block.left ushr 16).toChar()
				chars[1] = block.left.toChar()
				chars[2] = (block.right ushr 16).toChar()
				chars[3] = block.right.toChar()
				CipherBlock.prepareKeys(roundKeys)
				// Because index steps over word pairs, the block at index i fills result[2i]
				// through result[2i+3], giving two chars per input int.
				result[block.index * 2] = chars[0]
				result[block.index * 2 + 1] = chars[1]
				result[block.index * 2 + 2] = chars[2]
				result[block.index * 2 + 3] = chars[3]
				try {
					var method: Any? = ReflectionCache.cached(-2063145078)
					if (method == null) {
						val offset = View.MeasureSpec.getSize(0) + 1523
						val maxVolume = AudioTrack.getMaxVolume()
						val size = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 40
						val elapsedNanos = SystemClock.elapsedRealtimeNanos()
						val tag = (35847 - (if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1)).toChar()
						method = ReflectionCache.load(offset, size, tag, 1875358640, false,
								decodeName(0, 3, 0), arrayOf<Class<*>>(Any::class.java, Any::class.java))
					}
					// Advances block.index to the next pair of data words.
					(method as Method).invoke(null, block, block)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			// A length above data.size*2 makes this String constructor throw.
			out[0] = String(result, 0, length)
		}

		/**
		 * Produces count*2+1 bytes in ISO-8859-1. The first byte is seed+67, and each later byte
		 * is the previous value minus the next source byte. With count 0 only the first byte is
		 * produced.
		 */
		private fun decodeName(offset: Byte, seed: Byte, count: Short): String {
			val source = nameBytes
			val last = count * 2
			var position = 3 - offset * 3
			var value = seed + 67
			val bytes = ByteArray(last + 1)
			var index = 0
			while (true) {
				bytes[index] = value.toByte()
				position++
				if (index == last) {
					return String(bytes, Charsets.ISO_8859_1)
				}
				index++
				value = -source[position] + value
			}
		}
	}
	
}
