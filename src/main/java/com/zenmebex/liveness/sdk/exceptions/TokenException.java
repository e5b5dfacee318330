/*
 * Builds the message of this IllegalStateException each time one is constructed, from one of three
 * encoded inputs: a Latin-1 byte string, an int array or a char string. decodeMessage first maps
 * each char of the logLength alphabet through a helper invoked by reflection, then derives an int
 * key from keyInt through another helper. It then reads the chosen input back to front, uses each
 * element plus or minus outM as an alphabet index, and subtracts the key. The reversed and
 * forwardMode flags pick the input, and a RangeCounter holds the index and length for the helper
 * that advances the loops. Failures are unwrapped and rethrown undeclared.
 */
package com.zenmebex.liveness.sdk.exceptions;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.zenmebex.internal.MethodRegistry;
import com.zenmebex.internal.RangeCounter;

import java.lang.reflect.Method;

public final class TokenException extends IllegalStateException {
    /**
     * Key bytes for decodeString; initKeys sets it to a non-null array in the static block.
     */
    private static byte[] debugKey = null;
    private static int debugMode = 0;
    private static int ifContext;
    private static int elseContext;
    /**
     * Alphabet indexed by the decoded input; decodeMessage works on a helper-mapped local copy and
     * leaves this array unchanged.
     */
    private static char[] logLength;
    /**
     * Seed passed to a helper whose int result is subtracted from every output char.
     */
    private static int keyInt;
    /**
     * Together with reversed, this selects the input: reversed wins and reads bytes; otherwise
     * false forwardMode reads the int array, and true reads the chars.
     */
    private static boolean forwardMode;
    private static boolean reversed;

    static {
        initKeys();
        ifContext = 0;
        elseContext = 1;
        logLength = new char[]{};
        keyInt = 1898751030;
        forwardMode = true;
        reversed = true;
    }

    public TokenException() {
        // The message is decoded per construction and interned.
        super(buildMessage());
    }

    private static String buildMessage() {
        // Shift added to or subtracted from every input element before it indexes the alphabet.
        int shift = (ViewConfiguration.getTapTimeout() >> 16) + 127;
        Object[] objArr = new Object[1];
        // Only the byte-string input is supplied, which is the input read while reversed is true.
        decodeMessage(null, shift, null, "", objArr);
        return ((String) objArr[0]).intern();
    }

    /**
     * Writes the decoded text to message[0]. Output char i comes from input element length-1-i, so
     * the text comes out in reverse input order.
     */
    private static void decodeMessage(String out, int outM, int[] out2, String out3, Object[] message) {
        try {
            int parity = 2 % 2;
            // ISO-8859-1 gives one byte per char; a null out3 leaves value null, so the reversed
            // branch would throw NullPointerException.
            byte[] value = (byte[]) (out3 != null ? out3.getBytes("ISO-8859-1") : out3);
            char[] charArray = (char[]) (out != null ? out.toCharArray() : out);
            RangeCounter range = new RangeCounter();
            char[] alphabet = logLength;
            Throwable error;
            failure: {
                // Remapping happens only when an alphabet is present.
                if (alphabet != null) {
                    int step = ifContext + 41;
                    elseContext = step % 128;
                    int length;
                    char[] mapped;
                    // Both branches allocate the same array, so the parity of step does not affect
                    // the result.
                    if (step % 2 == 0) {
                        length = alphabet.length;
                        mapped = new char[length];
                    } else {
                        length = alphabet.length;
                        mapped = new char[length];
                    }
                    // This loop advances its own index, making exactly one helper call per
                    // alphabet char.
                    for (int index = 0; index < length; index++) {
                        int loopStep = ifContext + 15;
                        elseContext = loopStep % 128;
                        int loopParity = loopStep % 2;
                        char encoded = alphabet[index];
                        char decoded;
                        try {
                            Object[] args = {(int) encoded};
                            // Helper methods are resolved reflectively and cached on first use
                            Object method = MethodRegistry.lookup(-1689325443);
                            if (method == null) {
                                int classIndex = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 4373;
                                int nameLength = TextUtils.indexOf("", '0', 0, 0) + 46;
                                char nameKey = (char) (TextUtils.indexOf("", "", 0, 0) + 29075);
                                byte zero = (byte) 0;
                                byte seed = (byte) zero;
                                method = MethodRegistry.resolve(classIndex, nameLength, nameKey, 1905239111, false,
                                        decodeString(zero, seed, (byte) seed), new Class[]{int.class});
                            }
                            // A null Character result throws NullPointerException on unboxing
                            // inside the try.
                            decoded = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break failure;
                        }
                        mapped[index] = decoded;
                    }
                    // From here on, alphabet refers to the mapped copy.
                    alphabet = mapped;
                }
                int keySeed = keyInt;
                int intValue;
                try {
                    Object[] args = {keySeed};
                    Object method = MethodRegistry.lookup(-1695856741);
                    if (method == null) {
                        int classIndex = 2074 - KeyEvent.getDeadChar(0, 0);
                        int nameLength = 88 - TextUtils.getTrimmedLength("");
                        char nameKey = (char) (TextUtils.indexOf("", '0', 0) + 64400);
                        byte zero = (byte) 0;
                        byte seed = (byte) zero;
                        method = MethodRegistry.resolve(classIndex, nameLength, nameKey, 1881805729, false,
                                decodeString(zero, seed, (byte) (seed + 2)), new Class[]{int.class});
                    }
                    // intValue is subtracted from every output char; for example, alphabet entry
                    // 200 with intValue 3 gives char 197.
                    intValue = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    error = thrown;
                    break failure;
                }
                if (reversed) {
                    range.length = value.length;
                    char[] cArr3 = new char[range.length];
                    range.index = 0;
                    while (range.index < range.length) {
                        // Bytes are signed, so value[...] + outM ranges from outM - 128 to outM +
                        // 127. Output index 0 reads the last byte; for example, with length 3 it
                        // reads value[2].
                        cArr3[range.index] = (char) (alphabet[value[range.length - 1 - range.index] + outM]
                                - intValue);
                        try {
                            Object[] args = new Object[2];
                            args[1] = range;
                            args[0] = range;
                            // range.index is not changed in this loop body; the helper that
                            // receives range twice advances it.
                            Object method = MethodRegistry.lookup(13928228);
                            if (method == null) {
                                int classIndex = (ViewConfiguration.getScrollBarSize() >> 8) + 3188;
                                int nameLength = Color.green(0) + 44;
                                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                char nameKey = (char) ((currentThreadTimeMillis < -1L ? -1
                                        : currentThreadTimeMillis == -1L ? 0 : 1) + 9567);
                                byte zero = (byte) 0;
                                byte seed = (byte) zero;
                                method = MethodRegistry.resolve(classIndex, nameLength, nameKey, -367668450, false,
                                        decodeString(zero, seed, (byte) (seed + 1)),
                                        new Class[]{Object.class, Object.class});
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break failure;
                        }
                    }
                    String decodedText = new String(cArr3);
                    int doneStep = ifContext + 105;
                    elseContext = doneStep % 128;
                    int doneParity = doneStep % 2;
                    message[0] = decodedText;
                    return;
                }
                if (!forwardMode) {
                    // A null out2 throws NullPointerException here.
                    range.length = out2.length;
                    char[] cArr5 = new char[range.length];
                    range.index = 0;
                    while (range.index < range.length) {
                        int loopStep = ifContext + 65;
                        elseContext = loopStep % 128;
                        int loopParity = loopStep % 2;
                        cArr5[range.index] = (char) (alphabet[out2[range.length - 1 - range.index] - outM]
                                - intValue);
                        // This path advances the index directly, with no helper call.
                        range.index++;
                    }
                    message[0] = new String(cArr5);
                    return;
                }
                int charStep = ifContext + 117;
                elseContext = charStep % 128;
                char[] cArr4;
                if (charStep % 2 == 0) {
                    range.length = charArray.length;
                    cArr4 = new char[range.length];
                    range.index = 1;
                } else {
                    range.length = charArray.length;
                    cArr4 = new char[range.length];
                    range.index = 0;
                }
                while (true) {
                    if (range.index >= range.length) {
                        message[0] = new String(cArr4);
                        return;
                    }
                    // Uses the chars of out minus outM as indexes, mirroring the int-array path.
                    cArr4[range.index] = (char) (alphabet[charArray[range.length - 1 - range.index] - outM]
                            - intValue);
                    try {
                        Object[] args = new Object[2];
                        args[1] = range;
                        args[0] = range;
                        Object method = MethodRegistry.lookup(13928228);
                        if (method == null) {
                            int classIndex = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 3188;
                            int nameLength = AndroidCharacter.getMirror('0') - 4;
                            char nameKey = (char) (9568 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                            byte zero = (byte) 0;
                            byte seed = (byte) zero;
                            method = MethodRegistry.resolve(classIndex, nameLength, nameKey, -367668450, false,
                                    decodeString(zero, seed, (byte) (seed + 1)),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                }
            }
            // Rethrows the helper's own exception when Method.invoke wrapped it, and otherwise the
            // throwable itself.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Output has 1 - 3*count bytes. The first is 116 - seed, and each later byte adds the next
     * debugKey byte, starting at index 4 - 3*keyOffset. Every call here passes count 0, so one
     * byte is returned and debugKey is not read.
     */
    private static String decodeString(short keyOffset, short count, short seed) {
        int keyIndex = 3 - keyOffset * 3;
        int scaled = count * 3;
        int value = 116 - seed;
        byte[] key = debugKey;
        byte[] out = new byte[1 - scaled];
        int last = 0 - scaled;
        int outIndex = -1;
        if (key == null) {
            value = keyIndex + last;
            outIndex = -1;
        }
        while (true) {
            outIndex++;
            out[outIndex] = (byte) value;
            keyIndex++;
            if (outIndex == last) {
                return new String(out, 0);
            }
            value = key[keyIndex] + value;
        }
    }

    static void initKeys() {
        debugKey = new byte[]{};
        debugMode = 219;
    }

    /**
     * The erased cast rethrows any throwable unchanged, including checked ones; the method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
