package com.zenmebex.internal;

/**
 * Mutable int box, so a callee can hand back a value.
 */
public class IntHolder {
    public int value;

    public IntHolder() {
    }
}
