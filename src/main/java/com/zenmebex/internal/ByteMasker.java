package com.zenmebex.internal;

public class ByteMasker {

    public static void applyMask(byte[] buffer, byte mask, long maskIndex) {
        // Same mask as ByteMask; one class holds it.
        ByteMask.applyMask(buffer, mask, maskIndex);
    }
}
