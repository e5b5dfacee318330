package com.zenmebex.internal;

public class ByteMask {
    public ByteMask() {
    }

    /**
     * Bit i of bits selects byte i. Shift counts wrap at 64, so the pattern repeats every 64
     * bytes.
     */
    public static void applyMask(byte[] data, byte mask, long bits) {
        for(int i = 0; i < data.length; ++i) {
            if ((1L << i & bits) != 0L) {
                data[i] ^= mask;
            }
        }

    }
}
