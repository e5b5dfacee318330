/*
 * Works out which kind of license an optional payload holds, and passes validation, online-license
 * lookup, response handling and API-service lookup to a shared dispatch routine. Each dispatch
 * call sends four values from BestShotData.nextValue() and its own arguments packed in an array.
 * Analysis requests run as GetAnalysesTask coroutines on GlobalScope, in the context that
 * frameSender provides. The companion counters counterA and counterB change in mod-128 steps
 * across methods, and some parities end a call with a NullPointerException. Because of this, how a
 * call behaves depends on the calls made before it.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.security.model.LicensePayload
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response

internal class LicenseManager(
    private val config: OzConfig,
    private var licensePayload: LicensePayload?,
    private val errorLogger: ErrorLogger,
    private val folderMeta: FolderMeta,
    private val ozAction: OzAction,
    private val frameSender: FrameSender,
) {

    /**
     * The job starts before the counter check runs. For example, counterB 0 gives next 41, which
     * is odd, so the call throws after launching. counterB 1 gives 42, which is even, so counterA
     * becomes 42 and the job is returned.
     */
    private fun launchAnalysis(baseAnalysisUrl: ApiService, licenseHashApp: String, licenseHashService: String, folderName: AnalysisFolder, index: Long, analElements: String): Job {
        val job = GlobalScope.launch(frameSender.launchContext(), block = GetAnalysesTask(index, baseAnalysisUrl, folderName, licenseHashApp, licenseHashService, analElements, this))
        val next = counterB + 41
        counterA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return job
    }

    /**
     * The order of precedence is an online license, then a master key, then offline. A null
     * payload or null configs falls through to OFFLINE.
     */
    fun getLicenseType(): MediaSetBuilder {
        val configs = licensePayload?.configs
        var onlineLicense: LicensePayload.OnlineLicense? = null
        if (configs != null) {
            onlineLicense = configs.onlineLicense
            // With counterA 20, counterB becomes (20 + 119) % 128 = 11.
            counterB = (counterA + 119) % 128
        }
        if (onlineLicense != null) {
            return MediaSetBuilder.ONLINE
        }
        if (configs?.masterLicenceKey != null) {
            counterB = (counterA + 49) % 128
            return MediaSetBuilder.MASTER_KEY
        }
        val type = MediaSetBuilder.OFFLINE
        counterA = (counterB + 87) % 128
        return type
    }

    private fun fetchOnlineLicense(): LicensePayload.OnlineLicense {
        val first = BestShotData.nextValue()
        val second = BestShotData.nextValue()
        val third = BestShotData.nextValue()
        // Three values are drawn before the fourth, yet the fourth is passed first among them. The
        // order of the draws is not the order of the arguments.
        return dispatch(414642286, -414642284, BestShotData.nextValue(), first, second, third, arrayOf<Any?>(this)) as LicensePayload.OnlineLicense
    }

    fun isValid(): Boolean {
        val first = BestShotData.nextValue()
        val second = BestShotData.nextValue()
        val third = BestShotData.nextValue()
        return dispatch(386098183, -386098183, BestShotData.nextValue(), first, second, third, arrayOf<Any?>(this)) as Boolean
    }

    private fun handleResponse(response: Response<*>, message: String?) {
        val first = BestShotData.nextValue()
        val second = BestShotData.nextValue()
        val third = BestShotData.nextValue()
        dispatch(119370219, -119370218, BestShotData.nextValue(), first, second, third, arrayOf<Any?>(this, response, message))
    }

    companion object {

        private var keyBytes: ByteArray? = null
        private var padChars: CharArray? = null
        private var keyOffset = 0
        private var padChar: Char = '\u0000'
        private var mediaIndices: IntArray? = null

        // Rolling branch counters; some parities abort the call with a NullPointerException.
        private var counterA = 0
        private var counterB = 0

        @JvmStatic
        fun ignoreOrThrowUnknownError(manager: LicenseManager, resp: Response<*>, cause: String?, mask: Int, marker: Any?) {
            var message = cause
            if ((mask and 2) != 0) {
                val next = counterA + 23
                counterB = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                message = null
            }
            val first = BestShotData.nextValue()
            val second = BestShotData.nextValue()
            val third = BestShotData.nextValue()
            dispatch(119370219, -119370218, BestShotData.nextValue(), first, second, third, arrayOf<Any?>(manager, resp, message))
            counterA = (counterB + 79) % 128
        }

        @JvmStatic
        fun getApiService(manager: LicenseManager): ApiService {
            val first = BestShotData.nextValue()
            val second = BestShotData.nextValue()
            val third = BestShotData.nextValue()
            return dispatch(-1713065126, 1713065129, BestShotData.nextValue(), first, second, third, arrayOf<Any?>(manager)) as ApiService
        }

        /**
         * The RuntimeException return type lets a caller write throw rethrow(t). A null argument
         * makes the !! throw a NullPointerException.
         */
        private fun rethrow(thrown: Throwable?): RuntimeException
        {
            throw thrown!!
        }

        private fun initTables()
        {
            mediaIndices = intArrayOf()
            padChars = charArrayOf()
            padChar = '\u1346'
        }

        // Builds a string from the key table: each character is the running sum of key bytes.
        private fun decryptString(start: Byte, base: Byte, count: Byte): String
        {
            val key = keyBytes
            val length = count * 4
            var value = base + 67
            var position = start * 4 + 4
            val result = ByteArray(1 - length)
            val last = 0 - length
            var offset = 0
            if (key == null) {
                value = position++ + value
            }
            while (true) {
                result[offset] = value.toByte()
                // The loop ends once the last slot is written, without reading another key byte.
                if (offset == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                offset++
                val step = key!![position]
                position++
                value += step
            }
        }

        private fun initKeys()
        {
            keyBytes = byteArrayOf()
            keyOffset = 30
        }
    }

}
