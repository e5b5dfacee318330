package com.zenmebex.internal;

/**
 * Plain public fields with no checks; callers set both values.
 */
public class CharCount {
    public int count;
    public char marker;

    public CharCount() {
    }
}
