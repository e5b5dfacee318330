package com.zenmebex.internal;

public class ByteMasker {

    public static void applyMask(byte[] buffer, byte mask, long maskIndex) {
        for (int i = 0; i < buffer.length; ++i) {
            if ((maskIndex & (1L << i)) != 0L) {
                buffer[i] ^= mask;
            }
        }
    }
}
