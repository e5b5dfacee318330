package com.zenmebex.internal

/** The kind of the loaded licence (LicenseManager.getLicenseType). */
enum class MediaSetBuilder { ONLINE, MASTER_KEY, OFFLINE }
