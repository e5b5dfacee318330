package com.zenmebex.internal

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the device's HTTP agent to each call. [context] and [deviceInfo] are the SDK's; their header
 * forms are not in the tree, so only the platform agent is sent.
 */
internal class DataContainer(private val context: Context?, private val deviceInfo: Any?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val agent = System.getProperty("http.agent") ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("User-Agent", agent).build())
    }
}
