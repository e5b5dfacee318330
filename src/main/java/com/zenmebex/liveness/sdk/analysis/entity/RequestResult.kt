package com.zenmebex.liveness.sdk.analysis.entity

/** The results of all analyses of one request, with the folder they ran in. */
class RequestResult(val analysisResults: List<AnalysisResult>, val folderId: String?)
