package com.zenmebex.internal

import kotlin.coroutines.CoroutineContext

/** Gives the context the licence usage report is launched in. */
internal typealias FrameSender = DispatcherProvider

internal fun DispatcherProvider.launchContext(): CoroutineContext = io
