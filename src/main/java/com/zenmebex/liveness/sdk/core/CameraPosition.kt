package com.zenmebex.liveness.sdk.core

enum class CameraPosition { FRONT, BACK }
