package com.zenmebex.internal

import android.content.Context
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.exceptions.LicenseException
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.security.LicenseSource
import com.zenmebex.liveness.sdk.security.model.LicensePayload
import java.lang.reflect.Method

class LicenseManager(
    private val config: OzConfig,
    private val logger: ErrorLogger,
    private val clientFactory: ApiClientFactory,
    private val loader: LicenseLoader,
) {
    private var payload: LicensePayload? = null

    private var apiService: ApiService? = null

    private var lastError: Throwable? = null

    fun isVersionNumberShown(): Boolean {
        checkIfIsNotInitialized()
        return payload?.features?.showVersionNumber ?: true
    }

    fun isOnDeviceAnalysisAllowed(): Boolean {
        checkIfIsNotInitialized()
        val features = payload?.features ?: return false
        return features.onDeviceLiveness == true
    }

    internal fun checkIfIsNotInitialized(throwError: Boolean = false) {
        if (payload == null) {
            val os = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 28, os)
            val builder = StringBuilder().append((os[0] as String).intern())
            val errorMessage = lastError?.message ?: run {
                val uptimeMillis = SystemClock.uptimeMillis()
                val i2 = 42 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val b = (16 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toByte()
                val os1 = arrayOfNulls<Any>(1)
                decryptString(i2, "", b, os1)
                (os1[0] as String).intern()
            }
            val message = builder.append(errorMessage).append(')').toString()
            if (throwError) {
                throw LicenseException(message)
            } else {
                logger.logError(message)
            }
        }
    }

    fun loadLicense(context: Context, licenseSources: List<LicenseSource>, serverUrl: String?): LicensePayload {
        val result = runCatching {
            payload = null
            if (licenseSources.isEmpty()) {
                val os = arrayOfNulls<Any>(1)
                decryptBlocks(intArrayOf(), TextUtils.lastIndexOf("", '0') + 24, os)
                throw LicenseException((os[0] as String).intern())
            }
            val loadedPayloads = licenseSources
                .sortedWith(LicenseAssetComparator())
                .map { loader.setUp(context, it, serverUrl) }
            loadedPayloads.firstOrNull { it.isSuccess }?.getOrNull()
                ?: throw LicenseException(loadedPayloads.joinToString { it.exceptionOrNull()?.message.orEmpty() })
        }
        result.onSuccess { parsedPayload ->
            payload = parsedPayload
            config.selfieLengthFromLicense = parsedPayload.configs?.shortActionDuration
            val onlineLicense = parsedPayload.configs?.onlineLicense
            if (onlineLicense != null) {
                val apiUrl = onlineLicense.apiUrl ?: run {
                    val os = arrayOfNulls<Any>(1)
                    decryptString(
                        KeyEvent.keyCodeFromString("") + 24,
                        "",
                        (26 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toByte(),
                        os
                    )
                    (os[0] as String).intern()
                }
                apiService = runCatching { clientFactory.createApiService(apiUrl, logger) }.getOrNull()
            }
        }
        result.exceptionOrNull()?.let {
            lastError = it
            logger.logError(it.message ?: it.toString())
            throw it as? OzException ?: LicenseException(it.message ?: it.toString())
        }
        return result.getOrThrow()
    }

    fun getLicenseType(): MediaSetBuilder {
        val configs = payload?.configs
        return when {
            configs?.onlineLicense != null -> MediaSetBuilder.ONLINE
            configs?.masterLicenceKey != null -> MediaSetBuilder.MASTER_KEY
            else -> MediaSetBuilder.OFFLINE
        }
    }

    companion object {
        private var keyTable: IntArray? = null

        // args[0] holds the manager instance; the result is the boxed flag.
        @JvmStatic
        private fun hasCustomLogo(args: Array<Any?>): Any {
            val manager = args[0] as LicenseManager
            manager.checkIfIsNotInitialized()
            return manager.payload?.configs?.customLogo ?: false
        }

        // Decodes a block-encoded string with the round keys derived from keyTable; the result is stored in out[0].
        private fun decryptBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            val state = BlockState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            var keys = keyTable
            if (keys != null) {
                val transformed = IntArray(keys.size)
                for (i in keys.indices) {
                    transformed[i] = try {
                        val method = MethodResolver.cached(135063419) ?: run {
                            val minVolume = AudioTrack.getMinVolume()
                            val b: Byte = 0
                            val b1 = b
                            MethodResolver.resolve(
                                1799 - (android.os.Process.myTid() shr 22),
                                85 - (ViewConfiguration.getTapTimeout() shr 16),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                -489835711,
                                false,
                                decryptName(b, b1, b1),
                                arrayOf<Class<*>>(Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, keys[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                keys = transformed
            }
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            var source = keyTable
            if (source != null) {
                val transformed = IntArray(source.size)
                for (i in source.indices) {
                    transformed[i] = try {
                        val method = MethodResolver.cached(135063419) ?: run {
                            val b: Byte = 0
                            val b1 = b
                            MethodResolver.resolve(
                                1799 - (ViewConfiguration.getScrollBarSize() shr 8),
                                TextUtils.indexOf("", '0', 0) + 86,
                                View.resolveSize(0, 0).toChar(),
                                -489835711,
                                false,
                                decryptName(b, b1, b1),
                                arrayOf<Class<*>>(Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, source[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = transformed
            }
            System.arraycopy(source, 0, roundKeys, 0, keyCount)
            state.index = 0
            while (state.index < data.size) {
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                BlockState.swapKeys(roundKeys)
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockState.mix(state.left)
                    val next = try {
                        val method = MethodResolver.cached(-1001374723) ?: run {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            MethodResolver.resolve(
                                KeyEvent.getModifierMetaStateMask().toByte() + 2471,
                                43 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                TextUtils.indexOf("", "", 0, 0).toChar(),
                                781283271,
                                false,
                                decryptName(b, b1, (b1 - 1).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Integer.TYPE, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                val swapped = state.left
                state.left = state.right
                state.right = swapped
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockState.swapKeys(roundKeys)
                chars[state.index * 2] = block[0]
                chars[state.index * 2 + 1] = block[1]
                chars[state.index * 2 + 2] = block[2]
                chars[state.index * 2 + 3] = block[3]
                try {
                    val method = MethodResolver.cached(-2063145078) ?: run {
                        val b: Byte = 0
                        val b1 = (b + 3).toByte()
                        MethodResolver.resolve(
                            1523 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            41 - TextUtils.getOffsetAfter("", 0),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 35846).toChar(),
                            1875358640,
                            false,
                            decryptName(b, b1, (b1 - 3).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(chars, 0, length)
        }

        // Hidden steps: decode a string of the hidden table into out[0] / build a hidden helper's name.
        @Suppress("UNUSED_PARAMETER")
        private fun decryptString(length: Int, data: String, shift: Byte, out: Array<Any?>): Unit =
            throw UnsupportedOperationException("hidden step is not part of the project")

        @Suppress("UNUSED_PARAMETER")
        private fun decryptName(start: Byte, count: Byte, shift: Byte): String =
            throw UnsupportedOperationException("hidden step is not part of the project")
    }
}
