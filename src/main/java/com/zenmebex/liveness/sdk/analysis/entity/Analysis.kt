package com.zenmebex.liveness.sdk.analysis.entity

import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

/** One analysis to run on [mediaList]. */
class Analysis @JvmOverloads constructor(
    analysisType: Type,
    val mode: Mode,
    media: List<OzAbstractMedia>,
    val params: Map<String, Any> = emptyMap(),
    size_strategy: SizeReductionStrategy = SizeReductionStrategy.UPLOAD_ORIGINAL
) {
    val type: Type = analysisType
    val mediaList: List<OzAbstractMedia> = media
    val sizeReductionStrategy: SizeReductionStrategy = size_strategy

    enum class Type { BIOMETRY, QUALITY, DOCUMENTS }

    enum class Mode { ON_DEVICE, SERVER_BASED, HYBRID }

    enum class SizeReductionStrategy { UPLOAD_ORIGINAL, UPLOAD_COMPRESSED, UPLOAD_BEST_SHOT, UPLOAD_NOTHING }
}
