package com.zenmebex.internal;

/** Told by BoundServiceConnection when its service disconnects. */
public interface DisconnectListener {
    void onDisconnected();
}
