package com.zenmebex.liveness.sdk.customization

/** The whole look of the capture screen; set it as OzConfig.customization. */
data class UICustomization @JvmOverloads constructor(
    var toolbarCustomization: ToolbarCustomization = ToolbarCustomization(),
    var centerHintCustomization: CenterHintCustomization = CenterHintCustomization(),
    var hintAnimation: HintAnimation = HintAnimation(),
    var faceFrameCustomization: FaceFrameCustomization = FaceFrameCustomization(),
    var versionLabelCustomization: VersionLabelCustomization = VersionLabelCustomization(),
    var backgroundCustomization: BackgroundCustomization = BackgroundCustomization(),
    var showMoreButton: Boolean = true,
    var moreButtonAlpha: Int = 100,
    var antiScamCustomization: AntiScamCustomization? = null,
)
