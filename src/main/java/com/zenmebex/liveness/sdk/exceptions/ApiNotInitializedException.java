/*
 * Rebuilds its fixed exception message at construction time instead of holding it as a literal.
 * The constructor calls buildMessage, which derives a rotation, a character offset and a length
 * from Android platform calls and passes them to decode. decode shifts each input character by the
 * offset and replaces it with the result of a reflectively resolved two-int method keyed by
 * charKey. A second reflective method receives the shared cursor state, and the buffer is then
 * rotated and optionally reversed. buildString supplies member names for the reflective lookups,
 * and any failure leaves unchecked through rethrow.
 */
package com.zenmebex.liveness.sdk.exceptions;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenmebex.internal.CharCipherState;
import com.zenmebex.internal.ReflectionCache;

import java.lang.reflect.Method;

public final class ApiNotInitializedException extends OzException {
    /**
     * Byte table read by buildString, set by init in the static block before any constructor can
     * run.
     */
    private static byte[] encodedBytes = null;
    private static int seed = 0;
    /**
     * cursor and step are rewritten by decode as sums taken modulo 128; they start at 0 and 1 and
     * only grow by positive constants before the modulo, so they stay in 0..127.
     */
    private static int cursor;
    private static int step;
    /**
     * Second argument to the per-character transform resolved under id 2116983379; the same key is
     * used for every character.
     */
    private static int charKey;

    static {
        // init must run first so encodedBytes is in place before any member name is built.
        init();
        cursor = 0;
        step = 1;
        charKey = 1255640676;
    }

    public ApiNotInitializedException() {
        // The message is computed before the superclass constructor runs, so buildMessage must be
        // static and cannot touch instance state.
        super(buildMessage());
    }

    // Decodes the exception message.
    private static String buildMessage() {
        int rotation = 51 - TextUtils.lastIndexOf("", '0');
        // getMinimumFlingVelocity returns a small constant, so the shift leaves 0 and offset is
        // 169.
        int offset = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 169;
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so length works out to
        // -16777151 + 16777216 = 65.
        int length = -16777151 - Color.rgb(0, 0, 0);
        Object[] result = new Object[1];
        decode(rotation, false, offset, length,
                "",
                result);
        // intern returns the canonical instance, so repeated exceptions share one String for the
        // message.
        return ((String) result[0]).intern();
    }

    // Shifts, transforms, rotates and optionally reverses the characters of input; the string goes to result[0].
    private static void decode(int rotation, boolean reverse, int offset, int length, String input, Object[] result) {
        // Everything is wrapped so any Throwable, checked or not, leaves through rethrow without a
        // throws clause.
        try {
            int ignored = 2 % 2;
            // Each visit adds a constant to one of cursor or step and stores the sum modulo 128 in
            // the other.
            int entry = step + 43;
            int mixed = entry % 128;
            cursor = mixed;
            int entryParity = entry % 2;
            Object source;
            // A null input leaves chars null, so the first character read throws
            // NullPointerException, which leaves through the outer catch.
            if (input != null) {
                mixed += 57;
                step = mixed % 128;
                if (mixed % 2 == 0) {
                    source = input.toCharArray();
                    int trap = 75 / 0;
                } else {
                    source = input.toCharArray();
                }
            } else {
                source = input;
            }
            char[] chars = (char[]) source;
            CharCipherState state = new CharCipherState();
            // The output size comes from length, not from the input, so input must hold at least
            // length characters or the read of chars throws.
            char[] output = new char[length];
            state.index = 0;
            Throwable failure;
            outer: while (true) {
                // Once state.index reaches length, every character has been transformed and the
                // post-passes run in order: rotate, then reverse.
                if (state.index >= length) {
                    if (rotation > 0) {
                        int tick = cursor + 49;
                        step = tick % 128;
                        int tickParity = tick % 2;
                        state.shift = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(output, 0, copy, 0, length);
                        // Left rotation by shift: the first shift characters move to the end and
                        // the rest move forward, e.g. length 5 and shift 2 turn abcde into cdeab;
                        // shift must not exceed length or arraycopy throws.
                        System.arraycopy(copy, 0, output, length - state.shift, state.shift);
                        System.arraycopy(copy, state.shift, output, 0, length - state.shift);
                    }
                    // Reversal reuses state.index, so it is reset to 0 first; this loop also
                    // advances only through the reflective call that receives state.
                    if (reverse) {
                        char[] reversed = new char[length];
                        state.index = 0;
                        int tick = cursor + 51;
                        step = tick % 128;
                        int tickParity = tick % 2;
                        while (state.index < length) {
                            // Mirrors positions, e.g. with length 4 index 0 takes output[3] and
                            // index 3 takes output[0].
                            reversed[state.index] = output[length - state.index - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                // lookup is tried first; on null the method is resolved from
                                // platform-derived numbers, a fixed int and a name from
                                // buildString, with two Object parameters.
                                Object method = ReflectionCache.lookup(97372616);
                                if (method == null) {
                                    float pointLength = PointF.length(0.0F, 0.0F);
                                    // PointF.length(0, 0) is 0, so base is 1219, and a positive
                                    // global action key timeout makes span 56, the same base and
                                    // span used for this id in the per-character loop.
                                    int base = 1219 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                                    long keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    int span = 57
                                            - (keyTimeout < 0L ? -1 : keyTimeout == 0L ? 0 : 1);
                                    char tag = (char) View.MeasureSpec.getMode(0);
                                    byte first = (byte) 0;
                                    byte second = (byte) (first + 1);
                                    method = ReflectionCache.resolveMember(base, span, tag, -284385806, false,
                                            buildString(first, second, (byte) (second - 1)), new Class[]{Object.class, Object.class});
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                // A failure breaks out of the whole loop so the cause handling
                                // after it runs.
                                failure = t;
                                break outer;
                            }
                        }
                        output = reversed;
                    }
                    result[0] = new String(output);
                    return;
                }
                int tick = cursor + 95;
                step = tick % 128;
                int tickParity = tick % 2;
                state.current = chars[state.index];
                // Adds offset to the raw character; char arithmetic wraps at 16 bits, e.g. offset
                // 169 and 'A' (65) give 234.
                output[state.index] = (char) (offset + state.current);
                int position = state.index;
                char encoded = output[position];
                int key = charKey;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) encoded;
                    // The resolved method takes the shifted character and charKey as ints and
                    // returns the replacement Character, written back into the same slot.
                    Object method = ReflectionCache.lookup(2116983379);
                    if (method == null) {
                        // getTouchSlop returns a small value, so the shift leaves 0 and base is
                        // 5326.
                        int base = 5326 - (ViewConfiguration.getTouchSlop() >> 8);
                        int span = 43 - KeyEvent.keyCodeFromString("");
                        char tag = (char) (TextUtils.getCapsMode("", 0, 0) + 29029);
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        method = ReflectionCache.resolveMember(base, span, tag, -1796223383, false, buildString(first, second, (byte) second),
                                new Class[]{int.class, int.class});
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break;
                }
                output[position] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    // state.index is never incremented in this loop; progress comes only from this
                    // call receiving state, so without it the loop would not end.
                    Object method = ReflectionCache.lookup(97372616);
                    if (method == null) {
                        int base = 1219 - View.MeasureSpec.getMode(0);
                        int span = Gravity.getAbsoluteGravity(0, 0) + 56;
                        char tag = (char) (-1 - MotionEvent.axisFromString(""));
                        byte first = (byte) 0;
                        byte second = (byte) (first + 1);
                        method = ReflectionCache.resolveMember(base, span, tag, -284385806, false, buildString(first, second, (byte) (second - 1)),
                                new Class[]{Object.class, Object.class});
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable t) {
                    failure = t;
                }
                break;
            }
            // Reflective calls wrap thrown exceptions in InvocationTargetException, so its cause,
            // when present, is the exception actually raised and is rethrown instead.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Builds a member name from the encoded byte table.
    private static String buildString(int half, int seedValue, short seedOffset) {
        // Each output byte is written before the next table entry is added, so a call reads last
        // entries starting just after position.
        byte[] table = encodedBytes;
        int position = 3 - seedOffset * 4;
        int value = seedValue * 6 + 102;
        // last + 1 bytes are produced; every call site passes half 0, so one byte is written and
        // the table is never read.
        int last = half * 2;
        byte[] out = new byte[last + 1];
        int index;
        // Without a table, the start value is offset by position instead.
        if (table == null) {
            value += position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            out[index] = (byte) value;
            int nextIndex = index + 1;
            if (index == last) {
                // String(byte[], int) is the legacy high-byte constructor: with high byte 0, each
                // byte maps to the char of the same unsigned value.
                return new String(out, 0);
            }
            value += table[position];
            index = nextIndex;
        }
    }

    static void init() {
        encodedBytes = new byte[]{};
        seed = 213;
    }

    /**
     * The unchecked cast to T is erased, so the Throwable is thrown as is without a throws clause;
     * the RuntimeException return type lets callers write throw rethrow(x) so the compiler sees
     * the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
