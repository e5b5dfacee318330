package com.zenmebex.internal

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

internal data class DeviceInfo(
    @SerializedName("name")
    private val name: String,

    @SerializedName("version")
    private val version: String,

    @SerializedName("build")
    private val build: String,

    @SerializedName("tags")
    private val tags: String,

    @SerializedName("sdk_version")
    private val sdkVersion: String,

    @SerializedName("codename")
    private val codename: String,

    @SerializedName("host")
    private val host: String,

    @SerializedName("install_source")
    private val installSource: String?,

    @SerializedName("is_debug_build")
    private val isDebugBuild: Boolean?,

    @SerializedName("has_debugger")
    private val hasDebugger: Boolean?,

    @SerializedName("adb_enabled")
    private val adbEnabled: Int?,

    @SerializedName("bundle_id")
    private val bundleId: String?,

    @SerializedName("internal_folder_path")
    private val internalFolderPath: String?,

    @SerializedName("user_agent")
    private val userAgent: String?,

    @SerializedName("enabled_accessibility_services")
    private val enabledAccessibilityServices: List<String>,

    @SerializedName("installed_accessibility_services")
    private val installedAccessibilityServices: List<String>,

    @SerializedName("locker_library_version")
    private val lockerLibraryVersion: String? = null
) {
    override fun toString(): String {
        val nameLabel = decodeStream("", Process.myPid() shr 22).intern()
        val versionLabel = decodeTable("", intArrayOf(), false).intern()
        val buildLabel = decodeStream("", TextUtils.indexOf("", "", 0, 0)).intern()
        val maxVolume = AudioTrack.getMaxVolume()
        val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
        val tagsLabel = decodeStream("", volumeSign - 1).intern()
        val sdkVersionLabel = decodeTable("", intArrayOf(), false).intern()
        val codenameLabel = decodeTable(null, intArrayOf(), true).intern()
        val hostLabel = decodeTable("", intArrayOf(), true).intern()
        val installSourceLabel = decodeTable("", intArrayOf(), true).intern()
        val debugBuildLabel = decodeTable("", intArrayOf(), false).intern()
        val debuggerLabel = decodeStream("", ViewConfiguration.getKeyRepeatTimeout() shr 16).intern()
        val adbLabel = decodeTable("", intArrayOf(), false).intern()
        val bundleIdLabel = decodeStream("", Drawable.resolveOpacity(0, 0)).intern()
        val folderLabel = decodeTable("", intArrayOf(), false).intern()
        val userAgentLabel = decodeTable("", intArrayOf(), false).intern()
        val enabledServicesLabel = decodeStream("", ViewConfiguration.getTapTimeout() shr 16).intern()
        val installedServicesLabel = decodeStream("", ViewConfiguration.getMinimumFlingVelocity() shr 16).intern()
        val lockerLabel = decodeTable("", intArrayOf(), true).intern()
        return nameLabel + name + versionLabel + version + buildLabel + build + tagsLabel + tags +
                sdkVersionLabel + sdkVersion + codenameLabel + codename + hostLabel + host +
                installSourceLabel + installSource + debugBuildLabel + isDebugBuild +
                debuggerLabel + hasDebugger + adbLabel + adbEnabled + bundleIdLabel + bundleId +
                folderLabel + internalFolderPath + userAgentLabel + userAgent +
                enabledServicesLabel + enabledAccessibilityServices +
                installedServicesLabel + installedAccessibilityServices +
                lockerLabel + lockerLibraryVersion + ""
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + build.hashCode()
        result = 31 * result + tags.hashCode()
        result = 31 * result + sdkVersion.hashCode()
        result = 31 * result + codename.hashCode()
        result = 31 * result + host.hashCode()
        result = 31 * result + (installSource?.hashCode() ?: 0)
        result = 31 * result + (isDebugBuild?.hashCode() ?: 0)
        result = 31 * result + (hasDebugger?.hashCode() ?: 0)
        result = 31 * result + (adbEnabled?.hashCode() ?: 0)
        result = 31 * result + (bundleId?.hashCode() ?: 0)
        result = 31 * result + (internalFolderPath?.hashCode() ?: 0)
        result = 31 * result + (userAgent?.hashCode() ?: 0)
        result = 31 * result + enabledAccessibilityServices.hashCode()
        result = 31 * result + installedAccessibilityServices.hashCode()
        result = 31 * result + (lockerLibraryVersion?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceInfo) return false

        if (name != other.name) return false
        if (version != other.version) return false
        if (build != other.build) return false
        if (tags != other.tags) return false
        if (sdkVersion != other.sdkVersion) return false
        if (codename != other.codename) return false
        if (host != other.host) return false
        if (installSource != other.installSource) return false
        if (isDebugBuild != other.isDebugBuild) return false
        if (hasDebugger != other.hasDebugger) return false
        if (adbEnabled != other.adbEnabled) return false
        if (bundleId != other.bundleId) return false
        if (internalFolderPath != other.internalFolderPath) return false
        if (userAgent != other.userAgent) return false
        if (enabledAccessibilityServices != other.enabledAccessibilityServices) return false
        if (installedAccessibilityServices != other.installedAccessibilityServices) return false
        if (lockerLibraryVersion != other.lockerLibraryVersion) return false

        return true
    }

    companion object {
        private const val DECODE_KEY = 5918589320083844706L

        private val METHOD_NAME_TABLE: ByteArray? = byteArrayOf()

        private val CHAR_TABLE: CharArray? = charArrayOf()

        // Decodes a string with a key stream; each character is transformed by reflectively loaded helpers.
        private fun decodeStream(encoded: String?, seed: Int): String {
            val chars: CharArray? = encoded?.toCharArray()
            val state = KeyStreamState()
            val decoded = KeyStreamState.expandKey(DECODE_KEY xor 0xece45d975dedad32uL.toLong(), chars, seed)
            state.index = 4
            while (state.index < decoded.size) {
                state.offset = state.index - 4
                val index = state.index
                val mixed = (decoded[state.index].code xor decoded[state.index % 4].code).toLong()
                val offset = state.offset.toLong()
                val key = DECODE_KEY
                decoded[index] = try {
                    val method = MethodCache.find(408957760) ?: MethodCache.load(
                        KeyEvent.normalizeMetaState(0) + 3402,
                        41 - View.MeasureSpec.getSize(0),
                        (47621 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                        -224303238,
                        false,
                        methodName(0, 9, 0),
                        arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
                    )
                    (method as Method).invoke(null, mixed, offset, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                try {
                    val method = MethodCache.find(359448991) ?: MethodCache.load(
                        Process.getGidForName("") + 4205,
                        36 - MotionEvent.axisFromString(""),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                        -5401179,
                        false,
                        methodName(0, 6, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(decoded, 4, decoded.size - 4)
        }

        // Decodes a slice of the character table; layout holds start, length, shift and rotation.
        private fun decodeTable(flags: String?, layout: IntArray, reverse: Boolean): String {
            val mask = flags?.toByteArray(charset(""))
            val cursor = CharCursor()
            val start = layout[0]
            val length = layout[1]
            val shift = layout[2]
            val rotation = layout[3]
            var table = CHAR_TABLE
            if (table != null) {
                val transformed = CharArray(table.size)
                for (i in 0 until table.size) {
                    val c = table[i]
                    transformed[i] = try {
                        val method = MethodCache.find(-1472096497) ?: MethodCache.load(
                            KeyEvent.keyCodeFromString("") + 4876,
                            35 - ImageFormat.getBitsPerPixel(0),
                            View.combineMeasuredStates(0, 0).toChar(),
                            1115734837,
                            false,
                            methodName(0, 2, 0),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                        )
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = transformed
            }
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (mask != null) {
                val out = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (cursor.position < length) {
                    val position = cursor.position
                    val current = chars[cursor.position]
                    if (mask[cursor.position].toInt() == 1) {
                        out[position] = try {
                            val method = MethodCache.find(-1252299814) ?: MethodCache.load(
                                39 - TextUtils.lastIndexOf("", '0', 0),
                                TextUtils.getOffsetAfter("", 0) + 40,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                1603944416,
                                false,
                                "",
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                            )
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        out[position] = try {
                            val method = MethodCache.find(-785313474) ?: run {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                MethodCache.load(
                                    3909 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 52,
                                    (Process.getGidForName("") + 1).toChar(),
                                    1005602052,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    previous = out[cursor.position]
                    try {
                        val method = MethodCache.find(494981385) ?: MethodCache.load(
                            KeyEvent.keyCodeFromString("") + 2893,
                            71 - TextUtils.indexOf("", '0', 0, 0),
                            (54702 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            -146701005,
                            false,
                            methodName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = out
            }
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    reversed[cursor.position] = chars[length - cursor.position - 1]
                    cursor.position = cursor.position + 1
                }
                chars = reversed
            }
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < length) {
                    chars[cursor.position] = (chars[cursor.position].code - layout[2]).toChar()
                    cursor.position++
                }
            }
            return String(chars)
        }

        // Builds the name of a reflectively loaded helper method from the byte table.
        private fun methodName(indexSeed: Int, valueSeed: Int, halfLength: Int): String {
            val table = METHOD_NAME_TABLE
            var value = 106 - valueSeed
            var index = 3 - indexSeed * 4
            val last = halfLength * 2
            val out = ByteArray(last + 1)
            var pos = 0
            if (table == null) {
                value = index + -value
            }
            while (true) {
                index++
                out[pos] = value.toByte()
                if (pos == last) {
                    // Each byte becomes one character, as with a zero high byte.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                pos++
                value += -table!![index]
            }
        }
    }
}
