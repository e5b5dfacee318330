/*
 * Tracks whether an Android bound service is currently connected and tells a DisconnectListener
 * when the connection is lost. The binder passed on connection is not kept.
 */
package com.zenmebex.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BoundServiceConnection implements ServiceConnection {

    public DisconnectListener component;
    public boolean connected = false;

    public BoundServiceConnection(DisconnectListener component) {
        this.component = component;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the listener runs, so isConnected already returns false
        // inside onDisconnected.
        connected = false;
        component.onDisconnected();
    }

    public boolean isConnected() {
        return connected;
    }

    public DisconnectListener getComponent() {
        return component;
    }
}
