package com.zenmebex.internal

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/** Writes failed calls (an I/O error or a non-2xx answer) to the SDK's journal. */
internal class JournalingInterceptor(private val errorLogger: ErrorLogger) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            errorLogger.logError("${request.method} ${request.url}: $e")
            throw e
        }
        if (!response.isSuccessful) {
            errorLogger.logError("${request.method} ${request.url}: ${response.code}")
        }
        return response
    }
}
