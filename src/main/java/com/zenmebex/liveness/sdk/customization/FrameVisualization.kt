package com.zenmebex.liveness.sdk.customization

/** How the face frame is drawn on the capture screen. */
class FrameVisualization
