/*
 * Computes four interned strings once, during static initialization, and then sets the public
 * enabled flag to true. The initializer first sets the key state through initCipherKey and
 * initLongKey, then runs decodeString once per string with a seed taken from a platform call.
 * decodeString transforms characters with StringDecoder and then with two static methods found
 * through MethodCache and called by reflection. decodeKeyString builds the name passed when such a
 * method still has to be resolved. The key setters must run before any decoding, because
 * decodeString reads longKey and keySeed.
 */
package com.zenmebex.internal;

import android.graphics.Color;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public final class DecodedStrings {
    private static byte[] keyBytes = null;
    private static int keySeed;
    private static long longKey;
    private static int decodeRemainder;
    private static int decodeCounter;
    private static int initRemainder;
    private static int initCounter;
    private static String sizeName;
    private static String greenName;
    private static String blueName;
    private static String pressedName;
    public static final Boolean enabled;

    static {
        // Key state is set before the first decodeString call below, which reads both longKey and
        // keySeed.
        keySeed = 0;
        initCipherKey();
        decodeRemainder = 0;
        // decodeCounter starts odd, and decodeString keeps it odd; that parity decides which
        // branch decodeString takes.
        decodeCounter = 1;
        initRemainder = 0;
        initCounter = 1;
        initLongKey();

        int defaultSize = View.getDefaultSize(0, 0);
        Object[] sizeResult = new Object[1];
        decodeString("", defaultSize, sizeResult);
        // A result slot left null would make this cast-and-intern throw a NullPointerException and
        // fail class initialization.
        sizeName = ((String) sizeResult[0]).intern();

        int green = Color.green(0);
        Object[] greenResult = new Object[1];
        decodeString("", green, greenResult);
        greenName = ((String) greenResult[0]).intern();

        int blue = Color.blue(0);
        Object[] blueResult = new Object[1];
        decodeString("", blue, blueResult);
        blueName = ((String) blueResult[0]).intern();

        int pressed = ViewConfiguration.getPressedStateDuration() >> 16;
        Object[] pressedResult = new Object[1];
        decodeString("", pressed, pressedResult);
        pressedName = ((String) pressedResult[0]).intern();

        // enabled is assigned only after all four strings are computed, so a failure above leaves
        // the class uninitialized.
        enabled = true;
        // initCounter is still 1 here, so initRemainder becomes 106.
        int sum = initCounter + 105;
        initRemainder = sum % 128;
        int parity = sum % 2;
    }

    /**
     * Decodes an obfuscated string with the help of reflectively resolved methods
     * and stores the result in <code>result[0]</code>.
     */
    private static void decodeString(String s, int seed, Object[] result) {
        try {
            int zero = 2 % 2;
            // With decodeCounter = 1, sum is 56 and remainder 56; remainder then becomes 75 and is
            // stored back as the counter.
            int sum = decodeCounter + 55;
            int remainder = sum % 128;
            decodeRemainder = remainder;
            int parity = sum % 2;
            Object chars;
            if (s != null) {
                remainder += 19;
                decodeCounter = remainder % 128;
                // An odd counter plus 55 is even, stays even mod 128, and turns odd again after
                // adding 19, so this branch is never taken and the counter stays odd.
                if (remainder % 2 == 0) {
                    s.toCharArray();
                    ((Object) null).hashCode();
                    throw null;
                }
                chars = s.toCharArray();
            } else {
                chars = s;
            }
            char[] input = (char[]) chars;
            StringDecoder secondDecoder = new StringDecoder();
            // The key is longKey under a fixed XOR, plus the caller's seed. The first four decoded
            // chars serve only as a mask for the rest and are dropped from the result.
            char[] decoded = StringDecoder.decode(longKey ^ 0xECE45D975DEDAD32L, input, seed);
            secondDecoder.position = 4;
            // The loop index lives in secondDecoder.position, which this method never changes
            // itself. The decoder is handed to the second reflected method on each pass, and the
            // loop ends once position reaches the decoded length.
            while (secondDecoder.position < decoded.length) {
                secondDecoder.offset = secondDecoder.position - 4;
                int index = secondDecoder.position;
                // Each char from index 4 on is XORed with the mask char at position % 4; for
                // example, index 6 uses decoded[2].
                long value = decoded[secondDecoder.position] ^ decoded[secondDecoder.position % 4];
                long offset = secondDecoder.offset;
                long key = longKey;
                Throwable error;
                invoke: {
                    char charValue;
                    try {
                        Object[] objects = new Object[3];
                        objects[2] = key;
                        objects[1] = offset;
                        objects[0] = value;
                        Object method = MethodCache.lookup(408957760);
                        // A null lookup means the method is not cached yet. resolveMember is then
                        // given values from platform calls and a name from decodeKeyString, and
                        // the Class array lists the parameter types.
                        if (method == null) {
                            int first = Color.blue(0) + 3402;
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            int second = 42 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                            char symbol = (char) (View.combineMeasuredStates(0, 0) + 47621);
                            byte b = (byte) (3 & keySeed);
                            byte b1 = (byte) (b - 1);
                            method = MethodCache.resolveMember(first, second, symbol, -224303238, false,
                                    decodeKeyString(b, b1, (byte) b1),
                                    new Class[]{long.class, long.class, long.class});
                        }
                        // The method is called statically, and its Character result replaces the
                        // char at index.
                        charValue = (Character) ((Method) method).invoke(null, objects);
                    } catch (Throwable e) {
                        error = e;
                        break invoke;
                    }
                    decoded[index] = charValue;
                    try {
                        Object[] objects2 = new Object[2];
                        objects2[1] = secondDecoder;
                        objects2[0] = secondDecoder;
                        Object method2 = MethodCache.lookup(359448991);
                        if (method2 == null) {
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            int first = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 4204;
                            int second = Color.alpha(0) + 37;
                            char symbol = (char) Color.red(0);
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            method2 = MethodCache.resolveMember(first, second, symbol, -5401179, false,
                                    decodeKeyString(b, b1, (byte) b1),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method2).invoke(null, objects2);
                        // continue skips the error handling below, which runs only after a break
                        // out of invoke or a failed second call.
                        continue;
                    } catch (Throwable e) {
                        error = e;
                    }
                }
                // Reflective calls wrap exceptions thrown by the target, so the cause is thrown
                // when present and the error itself otherwise.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // result[0] is set only when every step has succeeded.
            result[0] = new String(decoded, 4, decoded.length - 4);
        } catch (Throwable thrown) {
            // rethrow passes checked and unchecked throwables on alike, with no throws clause
            // needed here.
            throw rethrow(thrown);
        }
    }

    static void initLongKey() {
        longKey = 4707168696545051990L;
    }

    /**
     * Builds a short key string from <code>keyBytes</code>.
     */
    private static String decodeKeyString(short valueSeed, byte indexSeed, short length) {
        // Each byte after the first is the previous value minus the next source byte, for length *
        // 2 + 1 bytes in all. Both callers pass length 0, so only the first byte is written and
        // source is never read.
        byte[] source = keyBytes;
        int index = 4 - indexSeed * 2;
        int value = 100 - valueSeed * 3;
        int last = length * 2;
        byte[] output = new byte[last + 1];
        int position;
        // With no key array, the start value is shifted down by the start index and reading begins
        // one byte later.
        if (source == null) {
            value += -index;
            index++;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            output[position] = (byte) value;
            if (position == last) {
                // With hibyte 0, this constructor maps each byte to the char with the same low
                // eight bits.
                return new String(output, 0);
            }
            position++;
            value += -source[index];
            index++;
        }
    }

    static void initCipherKey() {
        keyBytes = new byte[]{};
        keySeed = 221;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler accept T as the thrown type, and at run time the
        // original throwable propagates unchanged.
        throw (T) thrown;
    }
}
