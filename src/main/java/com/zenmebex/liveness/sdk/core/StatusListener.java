/*
 * Callback that receives either a T result or an OzException; status updates default to doing
 * nothing.
 */
package com.zenmebex.liveness.sdk.core;

import com.zenmebex.liveness.sdk.exceptions.OzException;

public interface StatusListener<T> {
    void onError(OzException ozException);

    default void onStatusChanged(String status) {
    }

    void onSuccess(T t);
}
