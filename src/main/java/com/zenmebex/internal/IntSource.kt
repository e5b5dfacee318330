package com.zenmebex.internal

/** IntSource.next() is the pid-based noise int of DispatchNoise.Values under another name. */
typealias IntSource = DispatchNoise.Values
