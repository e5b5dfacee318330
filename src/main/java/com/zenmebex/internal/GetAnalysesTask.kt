package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope

/** The licence usage report coroutine: it runs one AnalysisStatusWorker. */
@Suppress("FunctionName")
internal fun GetAnalysesTask(
    interval: Long,
    api: ApiService,
    quota: LicenseQuota,
    tokenId: String,
    productId: String,
    accountId: String,
    licenseManager: LicenseManager,
): suspend CoroutineScope.() -> Unit = {
    AnalysisStatusWorker(interval, api, quota, tokenId, productId, accountId, licenseManager)()
}
