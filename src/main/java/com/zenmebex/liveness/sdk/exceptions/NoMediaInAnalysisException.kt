package com.zenmebex.liveness.sdk.exceptions

import com.zenmebex.liveness.sdk.analysis.entity.Analysis

/** An analysis was added to a request without any media. */
class NoMediaInAnalysisException(val analysis: Analysis) : OzException(null as String?)
