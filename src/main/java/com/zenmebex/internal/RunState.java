/*
 * Holds one mutable public int field, value, and has no logic.
 */
package com.zenmebex.internal;

public class RunState {
    public int value;
    }
