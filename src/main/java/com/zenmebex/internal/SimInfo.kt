package com.zenmebex.internal

/** One SIM entry of the [WifiSims] payload. */
internal class SimInfo
