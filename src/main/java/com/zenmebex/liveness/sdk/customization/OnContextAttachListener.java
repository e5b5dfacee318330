package com.zenmebex.liveness.sdk.customization;

import android.content.Context;

public interface OnContextAttachListener {

    /**
     * Single callback taking an Android Context; callers decide when to invoke it.
     */
    void onAttach(Context context);
}
