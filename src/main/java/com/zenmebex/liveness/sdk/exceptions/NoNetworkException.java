/*
 * Builds the message of this checked exception each time one is constructed. buildMessage sends a
 * text and a shift to decodeMessage, which expands them through CharCursor.prepare into a char
 * buffer and then rewrites each char from index 4 onward using a helper resolved by reflection.
 * The first four buffer chars act as a repeating mask and are dropped from the result. A
 * CharCursor carries the current position and output offset between the helpers. Failures are
 * unwrapped and rethrown undeclared through sneakyThrow.
 */
package com.zenmebex.liveness.sdk.exceptions;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenmebex.internal.CharCursor;
import com.zenmebex.internal.MethodRegistry;

import java.lang.reflect.Method;

public final class NoNetworkException extends Exception {
    /**
     * Key bytes for decodeString; initKeys leaves it non-null before any decoding runs.
     */
    private static byte[] debugKey = null;
    private static int debugMode = 0;
    private static int ifContext;
    private static int elseContext;
    /**
     * XORed with a fixed constant to seed CharCursor.prepare, and also passed unchanged to the
     * per-char helper.
     */
    private static long keyValue;

    static {
        initKeys();
        ifContext = 0;
        elseContext = 1;
        keyValue = -6365648305094193309L;
    }

    public NoNetworkException() {
        super(buildMessage());
    }

    private static String buildMessage() {
        int i10 = 1 - TextUtils.getOffsetAfter("", 0);
        Object[] objArr = new Object[1];
        // The one-slot array carries decodeMessage's result back.
        decodeMessage("", i10, objArr);
        return ((String) objArr[0]).intern();
    }

    /**
     * Writes the decoded string to message[0]; shiftOffset is forwarded to CharCursor.prepare
     * along with the source chars.
     */
    private static void decodeMessage(String encodedText, int shiftOffset, Object[] message) {
        try {
            int parity = 2 % 2;
            int state = elseContext;
            int next = state + 49;
            ifContext = next % 128;
            int nextParity = next % 2;
            Object source;
            if (encodedText != null) {
                // With elseContext at its initial 1, state becomes 118, which is even, so the text
                // is converted below; an odd sum would raise NullPointerException through throw
                // null.
                state += 117;
                ifContext = state % 128;
                if (state % 2 != 0) {
                    encodedText.toCharArray();
                    throw null;
                }
                source = encodedText.toCharArray();
            } else {
                // A null text stays null and reaches prepare as a null char array.
                source = encodedText;
            }
            char[] charArray = (char[]) source;
            CharCursor cursor = new CharCursor();
            char[] buffer = CharCursor.prepare(keyValue ^ 0xece45d975dedad32L, charArray, shiftOffset);
            // Positions 0..3 hold the mask, so rewriting starts at 4.
            cursor.position = 4;
            while (cursor.position < buffer.length) {
                int step = elseContext + 23;
                ifContext = step % 128;
                int stepParity = step % 2;
                // offset is the zero-based index in the result; for example, position 6 gives
                // offset 2.
                cursor.offset = cursor.position - 4;
                int position = cursor.position;
                // Each char is XORed with the four mask chars in turn; for example, position 9
                // uses buffer[1].
                long mixed = buffer[cursor.position] ^ buffer[cursor.position % 4];
                long offset = cursor.offset;
                long key = keyValue;
                Throwable error;
                // The labelled block lets either helper failure jump to the unwrap code with error
                // set, while success continues the loop.
                failure: {
                    char decoded;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = offset;
                        args[0] = mixed;
                        // Helper methods are resolved reflectively and cached on first use
                        Object method = MethodRegistry.lookup(408957760);
                        if (method == null) {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            int classIndex = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 3401;
                            int nameLength = (ViewConfiguration.getEdgeSlop() >> 16) + 41;
                            char nameKey = (char) (47621 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                            byte zero = (byte) 0;
                            byte seed = (byte) (zero + 1);
                            // The first argument is zero, so decodeString yields one char.
                            method = MethodRegistry.resolve(classIndex, nameLength, nameKey, -224303238, false,
                                    decodeString(zero, seed, (byte) (seed - 1)),
                                    new Class[]{long.class, long.class, long.class});
                        }
                        // Unboxing a null result throws NullPointerException inside the try.
                        decoded = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break failure;
                    }
                    // Only positions 4 and above are written back, so the mask chars at 0..3 stay
                    // untouched for later positions.
                    buffer[position] = decoded;
                    try {
                        Object[] args = new Object[2];
                        // The loop body never changes cursor.position itself; this helper call is
                        // what advances it.
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = MethodRegistry.lookup(359448991);
                        if (method == null) {
                            int classIndex = 4203 - TextUtils.indexOf("", '0');
                            int nameLength = 37 - View.MeasureSpec.getMode(0);
                            char nameKey = (char) (MotionEvent.axisFromString("") + 1);
                            byte zero = (byte) 0;
                            byte seed = (byte) zero;
                            method = MethodRegistry.resolve(classIndex, nameLength, nameKey, -5401179, false,
                                    decodeString(zero, seed, (byte) seed), new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                        // On success the unwrap code is skipped and the next position is
                        // processed.
                        continue;
                    } catch (Throwable thrown) {
                        error = thrown;
                    }
                }
                // The cause is the helper's own exception when Method.invoke wrapped it; otherwise
                // the throwable itself is rethrown.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // Drops the four mask chars. A buffer shorter than 4 makes the length negative, and
            // this throws StringIndexOutOfBoundsException.
            message[0] = new String(buffer, 4, buffer.length - 4);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Output has 1 - 3*lengthFactor bytes. The first is 100 - 3*seed, and each later byte adds the
     * next debugKey byte, starting at index 4 - 4*keyOffset. Every call here passes lengthFactor
     * 0, giving a single byte without reading debugKey.
     */
    private static String decodeString(short lengthFactor, short seed, short keyOffset) {
        int keyIndex = 3 - keyOffset * 4;
        int length = 1 - lengthFactor * 3;
        byte[] key = debugKey;
        int value = 100 - seed * 3;
        byte[] out = new byte[length];
        int outIndex;
        if (key == null) {
            value = keyIndex + length;
            outIndex = 0;
        } else {
            outIndex = 0;
        }
        while (true) {
            int nextIndex = outIndex + 1;
            out[outIndex] = (byte) value;
            if (nextIndex == length) {
                return new String(out, 0);
            }
            keyIndex++;
            value += key[keyIndex];
            outIndex = nextIndex;
        }
    }

    static void initKeys() {
        debugKey = new byte[]{};
        debugMode = 66;
    }

    /**
     * The erased cast rethrows the throwable unchanged, even if it is checked; the return type
     * only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
