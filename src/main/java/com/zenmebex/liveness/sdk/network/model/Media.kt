package com.zenmebex.liveness.sdk.network.model

import com.zenmebex.liveness.sdk.analysis.entity.SourceMedia

/** The server's record of an uploaded media. */
typealias Media = SourceMedia
