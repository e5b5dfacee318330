/*
 * Holds the main and IO coroutine dispatchers, defaulting to the platform ones, and exposes the IO
 * one as dispatcher.
 */
package com.zenmebex.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DispatcherProvider(
    val main: CoroutineDispatcher = Dispatchers.Main,
    val io: CoroutineDispatcher = Dispatchers.IO
) {
    val dispatcher: CoroutineDispatcher get() = io
}
