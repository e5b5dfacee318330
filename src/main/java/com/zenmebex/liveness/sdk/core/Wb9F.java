/*
 * Java binding for a second set of native functions, two of which return TensorFlow Lite
 * Interpreter instances built from an AssetManager and a string. The class initializer only fills
 * the key data and creates the singleton. The library load happens in initialize(), which decodes
 * the name through decodeName and passes it to System.loadLibrary. Call initialize() before using
 * any native method here.
 */
package com.zenmebex.liveness.sdk.core;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

import kotlin.jvm.JvmStatic;

import org.tensorflow.lite.Interpreter;

public final class Wb9F {
    public static final Wb9F instance;
    private static byte[] keyBytes;
    private static int keySeed;

    static void initKeyData() {
        keyBytes = new byte[]{};
        keySeed = 232;
    }

    static {
        initKeyData();
        instance = new Wb9F();
    }

    private Wb9F() {
    }

    // Decodes the native library name from keyBytes into out[0].
    private static void decodeName(short offset, int shift, int start, Object[] out) {
        // The buffer holds 9 - shift*4 bytes, and the first byte is offset*4+111. Each later byte
        // adds the next key byte minus 4 to the one before it. Reading starts at key index 3 -
        // start*2. For example, shift 0 gives a 9-byte buffer that ends at index 8.
        int scaled = shift * 4;
        int index = 3 - start * 2;
        int value = offset * 4 + 111;
        byte[] data = keyBytes;
        byte[] result = new byte[9 - scaled];
        int last = 8 - scaled;
        int pos;
        if (data == null) {
            pos = 0;
            value = index + last - 4;
        } else {
            pos = 0;
        }
        while (true) {
            result[pos] = (byte) value;
            index++;
            if (pos == last) {
                // With hibyte 0, each byte maps straight to one char.
                out[0] = new String(result, 0);
                return;
            }
            pos++;
            value = value + data[index] - 4;
        }
    }

    @JvmStatic
    public static final native byte[] a1Vk(byte[] bArr, int i);

    @JvmStatic
    public static final native boolean d7Xr(byte[] bArr, byte[] bArr2, int i, int i2, int i3);

    /**
     * Both Interpreter factories depend on the library that initialize() loads.
     */
    @JvmStatic
    public static final native Interpreter e2Mw(AssetManager assetManager, String str);

    @JvmStatic
    public static final native Interpreter f5Bg(AssetManager assetManager, String str);

    @JvmStatic
    public static final native boolean o6Tq(byte[] bArr, byte[] bArr2, byte[] bArr3);

    @JvmStatic
    public static final native String p4Ru();

    @JvmStatic
    public static final native boolean q9Sj(byte[] bArr, int i, int i2, int i3, ByteBuffer byteBuffer, int i4, int i5, int i6, int i7);

    @JvmStatic
    public static final native boolean s0Yh(String str);

    @JvmStatic
    public static final native String t8Zi();

    @JvmStatic
    public static final native boolean u4Hp(ByteBuffer byteBuffer, int i, int i2, int i3, int i4, int i5, int i6, byte[] bArr, int i7, int i8, int i9);

    @JvmStatic
    public static final native boolean y3Lm(ByteBuffer byteBuffer, int i, byte[] bArr, int i2, int i3);

    @JvmStatic
    public static final native byte[] z8Cn(byte[] bArr, int i);

    public static void initialize() {
        // offset, shift and start all come from keyBytes[1] + 1, so that one byte fixes both the
        // buffer size and the starting key index.
        byte offset = (byte) (keyBytes[1] + 1);
        byte shift = (byte) offset;
        Object[] out = new Object[1];
        decodeName(offset, shift, (byte) shift, out);
        System.loadLibrary((String) out[0]);
    }
}
