/*
 * Java binding for a set of native functions whose library is loaded when the class is first
 * initialized. The static block fills the key data, creates the singleton, decodes the library
 * name into a one-element array and passes it to System.loadLibrary. Because of this, the first
 * access to any member triggers the load, and a load failure makes class initialization fail.
 */
package com.zenmebex.liveness.sdk.core;

import java.nio.ByteBuffer;

import kotlin.jvm.JvmStatic;

public final class Qx7K {
    private static Qx7K instance;
    private static byte[] keyBytes;
    private static int keySeed;

    static void initKeyData() {
        keyBytes = new byte[]{};
        keySeed = 6;
    }

    static {
        // decodeName reads keyBytes, so the key data must be set before it runs.
        initKeyData();
        instance = new Qx7K();
        byte offset = (byte) 0;
        byte seed = (byte) offset;
        Object[] out = new Object[1];
        // All three arguments are zero here, so the output buffer is length*2+5 = 5 bytes long.
        decodeName(offset, seed, (byte) seed, out);
        System.loadLibrary((String) out[0]);
    }

    private Qx7K() {
    }

    // Decodes the native library name from keyBytes into out[0].
    private static void decodeName(int offset, byte seed, int length, Object[] out) {
        // Reading starts at key index 4 - offset*2, and the first output byte is seed*3+111. Each
        // later byte is the previous one minus (key byte + 1). The loop stops once the position
        // reaches doubled+4, which is the last slot of the buffer.
        int index = 4 - offset * 2;
        int value = seed * 3 + 111;
        int doubled = length * 2;
        byte[] data = keyBytes;
        byte[] result = new byte[doubled + 5];
        int last = doubled + 4;
        decode: {
            int step;
            int pos;
            if (data == null) {
                step = last;
                pos = -1;
            } else {
                pos = -1;
                pos++;
                result[pos] = (byte) value;
                if (pos == last) {
                    break decode;
                }
                step = data[index];
            }
            while (true) {
                value = value + -step - 1;
                index++;
                pos++;
                result[pos] = (byte) value;
                if (pos == last) {
                    break;
                }
                step = data[index];
            }
        }
        // The hibyte constructor with 0 turns each byte into the char of its unsigned value,
        // without using any charset.
        out[0] = new String(result, 0);
    }

    /**
     * Calling any native method first initializes the class, which loads the library, so these
     * need no separate setup call.
     */
    @JvmStatic
    public static final native int bM7a();

    @JvmStatic
    public static final native byte[] cN2y();

    @JvmStatic
    public static final native int gK5e(int i, ByteBuffer byteBuffer, int i2, int i3);

    @JvmStatic
    public static final native int hD8c(int i, ByteBuffer byteBuffer, int i2, int i3);

    @JvmStatic
    public static final native int jL3w(int i, ByteBuffer byteBuffer, int i2, int i3);

    @JvmStatic
    public static final native int nY6q(int i, ByteBuffer byteBuffer, int i2, int i3);

    @JvmStatic
    public static final native void p2zR();

    @JvmStatic
    public static final native ByteBuffer pS5a(int i);

    @JvmStatic
    public static final native ByteBuffer pS5b(int i);

    @JvmStatic
    public static final native ByteBuffer pS5c(int i);

    @JvmStatic
    public static final native ByteBuffer pS5d(int i);

    @JvmStatic
    public static final native byte[] rA9o(byte[] bArr);

    @JvmStatic
    public static final native String sB6i();

    @JvmStatic
    public static final native int tW4u();

    @JvmStatic
    public static final native int xZ1f();
}
