/*
 * Sends each request with an auth header taken from the token repository and, when a 401 response
 * on a path outside the auth path carries one of three error codes, refreshes the tokens and
 * retries once with the new access token. Failures during the refresh become
 * SessionExpiredException when the HTTP error body carries those same codes, and
 * TokenRefreshException otherwise. The header name and the auth path are built by the companion's
 * decode when the companion is initialized. Decode maps encoded input through a key table and a
 * key, and both come from helper methods that invokeCached looks up through MethodRegistry and
 * calls reflectively.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.SessionExpiredException
import com.zenmebex.liveness.sdk.exceptions.TokenRefreshException
import java.lang.reflect.Method

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

import retrofit2.HttpException

internal class TokenRefreshInterceptor(private val tokenRepository: TokenRepository) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The first attempt always carries the header. When there are no tokens or no access
        // token, its value is empty.
        val response = chain.proceed(chain.addAuthHeader(tokenRepository.tokens))
        if (response.code == HTTP_UNAUTHORIZED) {
            // A 401 whose encoded path contains authPath is returned unchanged, so no refresh is
            // attempted for that path.
            if (authPath !in chain.request().url.encodedPath) {
                if (isExpired(response.body)) {
                    try {
                        // runBlocking holds the calling OkHttp thread until the suspend refresh
                        // finishes or throws.
                        val tokens = runBlocking { tokenRepository.refreshToken() }
                        response.close()
                        // chain.proceed hands the request on to the rest of the chain, not back
                        // into this interceptor, so a second 401 is returned as is without another
                        // refresh.
                        return chain.proceed(chain.addAuthHeader(tokens))
                    } catch (e: Throwable) {
                        // When the HttpException has a null error body, isExpired is false and the
                        // failure falls through to TokenRefreshException.
                        if (e is HttpException && isExpired(e.response()?.errorBody())) {
                            throw SessionExpiredException()
                        }
                        throw TokenRefreshException()
                    }
                }
            }
        }
        return response
    }

    /**
     * Returns false for a null body, for a body that cannot be parsed, and for any error code
     * other than 6, 7 or 8.
     */
    private fun isExpired(responseBody: ResponseBody?): Boolean {
        return responseBody?.let {
            try {
                with(it.source()) {
                    request(Long.MAX_VALUE)
                    // The whole body is buffered and a clone is read, so the original response
                    // body can still be read by whoever receives it.
                    val body = buffer.clone().readUtf8()
                    val errorResponse = MemberCache.gson.fromJson(body, ErrorResponse::class.java)
                    // This return leaves isExpired directly from inside with. For example,
                    // errorCode 7 gives true and 5 gives false. A null parse result makes
                    // errorCode throw, and the catch turns that into false.
                    return listOf(ANALYSIS_BACKEDOFF_STATE_CODE, ANALYSIS_FAILED_STATE_CODE, ANALYSIS_COULD_NOT_BE_DONE_STATE_CODE)
                        .contains(errorResponse.errorCode)
                }
            } catch (e: Throwable) {
                false
            }
        } ?: false
    }

    /**
     * header replaces any existing value under that name instead of adding a second one.
     */
    private fun Interceptor.Chain.addAuthHeader(tokens: AuthTokens?) = request().newBuilder().header(AUTH_HEADER, tokens?.accessToken ?: "")
        .build()

    companion object {
        private const val HTTP_UNAUTHORIZED = 401

        private const val ANALYSIS_BACKEDOFF_STATE_CODE = 6
        private const val ANALYSIS_FAILED_STATE_CODE = 7
        private const val ANALYSIS_COULD_NOT_BE_DONE_STATE_CODE = 8

        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 125

        private val keyTable: CharArray? = charArrayOf()
        private val keyShift = 1898751076
        private val useChars = true
        private val useBytes = true

        private val AUTH_HEADER = decode(null, 127, null, "")
        private val authPath = decode(null, 127, null, "")

        // Restores an encoded string through the key table and the reflectively resolved helpers
        private fun decode(chars: String?, offset: Int, codes: IntArray?, encoded: String?): String {
            val bytes = encoded?.toByteArray(charset(""))
            val charArray = chars?.toCharArray()
            val state = CipherState()
            var table = keyTable
            if (table != null) {
                val source = table
                table = CharArray(source.size) { index ->
                    invokeCached(
                        -1689325443, 4373, 45, 29075.toChar(), 1905239111, 0, 0, 0,
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), source[index].code
                    ) as Char
                }
            }
            val key = invokeCached(
                -1695856741, 2074, 88, 64399.toChar(), 1881805729, 2, 0, 0,
                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), keyShift
            ) as Int
            // useBytes is true, so only this branch runs. The chars and codes branches are reached
            // only when the flags are false.
            if (useBytes) {
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Output is filled from the input in reverse. For length 3, result[0] comes
                    // from bytes[2]. Each input byte plus offset indexes the table, and the key is
                    // subtracted from the char found there.
                    result[state.index] = (table!![bytes[state.length - 1 - state.index] + offset].code - key).toChar()
                    // The loop relies on this helper call to move state.index forward.
                    advance(state)
                }
                return String(result)
            }
            if (useChars) {
                state.length = charArray!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    result[state.index] = (table!![charArray[state.length - 1 - state.index].code - offset].code - key).toChar()
                    advance(state)
                }
                return String(result)
            }
            state.length = codes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                result[state.index] = (table!![codes[state.length - 1 - state.index] - offset].code - key).toChar()
                state.index++
            }
            return String(result)
        }

        private fun advance(state: CipherState) {
            // 125 and 3 is 1, so the helper name is built from start 1, position 0 and size 0.
            val seed = nameSeed and 3
            invokeCached(
                13928228, 3188, 44, 9568.toChar(), -367668450, seed, seed - 1, seed - 1,
                arrayOf<Class<*>>(Any::class.java, Any::class.java), state, state
            )
        }

        // Looks up a cached helper method, resolving it on first use, and unwraps failures of the call
        private fun invokeCached(
            id: Int,
            first: Int,
            second: Int,
            third: Char,
            key: Int,
            nameStart: Int,
            namePosition: Int,
            nameSize: Int,
            parameterTypes: Array<Class<*>>,
            vararg args: Any?
        ): Any? {
            try {
                val method = MethodRegistry.find(id)
                    ?: MethodRegistry.resolve(
                        first, second, third, key, false,
                        methodName(nameStart, namePosition, nameSize), parameterTypes
                    )
                // The null receiver means the resolved method is called as a static method.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Rethrows the cause wrapped by reflection, so the helper's own exception reaches
                // the caller. The original is used when no cause is present.
                throw e.cause ?: e
            }
        }

        // Builds a helper method name from the name bytes; each byte is taken as a Latin-1 character
        private fun methodName(start: Int, position: Int, size: Int): String {
            val source = nameBytes
            // Position p starts the read at 4 - 3p, and size s yields 3s + 1 characters. Size 0
            // yields one character without reading nameBytes.
            var index = 4 - position * 3
            val length = size * 3 + 1
            var value = 116 - start
            val result = ByteArray(length)
            val first = index
            if (source == null) {
                index++
                value = -value + first
            }
            var count = 0
            while (true) {
                val next = count + 1
                result[count] = value.toByte()
                if (next == length) {
                    // Masking with 0xFF maps negative bytes to chars 128 to 255 rather than to
                    // negative codes.
                    return String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
                }
                val current = source!![index]
                index++
                value = -current + value
                count = next
            }
        }
    }
}
