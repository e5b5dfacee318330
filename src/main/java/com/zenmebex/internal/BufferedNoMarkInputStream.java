/*
 * Buffers reads from the wrapped stream like BufferedInputStream, but reports that mark and reset
 * are not supported.
 */
package com.zenmebex.internal;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BufferedNoMarkInputStream extends BufferedInputStream {

    public BufferedNoMarkInputStream(InputStream bufferStream) {
        super(bufferStream);
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
