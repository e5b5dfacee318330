package com.zenmebex.liveness.sdk.network
