package com.zenmebex.liveness.sdk.analysis.entity

enum class Resolution { SUCCESS, DECLINED, FAILED, OPERATOR_REQUIRED }
