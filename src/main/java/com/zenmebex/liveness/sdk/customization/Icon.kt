package com.zenmebex.liveness.sdk.customization

/** The icon that goes with the current hint on the capture screen. */
class Icon
