/*
 * Builds the message of this unchecked exception each time one is constructed. buildMessage passes
 * a length, a char key and a start offset to decodeMessage, which reads that many chars from
 * logLength and turns each one into a char through static helpers invoked by reflection.
 * decodeMessage runs two passes that share one LoopCounter: the first maps each source char and
 * mixes it with its position, keyValue and the char key into a long array, and the second narrows
 * those longs to chars. Helpers come from MethodRegistry by id, or are resolved with name parts
 * built by decodeString when absent. Any failure is unwrapped and rethrown undeclared through
 * sneakyThrow.
 */
package com.zenmebex.liveness.sdk.exceptions;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.zenmebex.internal.LoopCounter;
import com.zenmebex.internal.MethodRegistry;

import java.lang.reflect.Method;

public final class NoAnalysisException extends RuntimeException {
    /**
     * Key bytes read by decodeString; initKeys sets this to a non-null array in the static block,
     * so decodeString takes its non-null branch.
     */
    private static byte[] debugKey = null;
    private static int debugMode = 0;
    /**
     * ifContext and elseContext are advanced by fixed steps modulo 128 in decodeMessage, so each
     * stays within 0..127.
     */
    private static int ifContext;
    private static int elseContext;
    /**
     * Source chars for decodeMessage, indexed by its offset argument plus the current position.
     */
    private static char[] logLength;
    /**
     * Mixing key passed to the second helper for every position.
     */
    private static long keyValue;

    static {
        // initKeys runs first, so debugKey is set before any decoding can read it.
        initKeys();
        ifContext = 0;
        elseContext = 1;
        logLength = new char[]{};
        keyValue = 9101228180088298806L;
    }

    public NoAnalysisException() {
        // The message is decoded on every construction; buildMessage interns it so equal messages
        // share one String instance.
        super(buildMessage());
    }

    private static String buildMessage() {
        // Color.alpha(0) is 0, so 37 chars are decoded.
        int length = Color.alpha(0) + 37;
        // The shifted term is added to 2020 to form the char key, which reaches the mixing helper
        // as an int.
        char key = (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 2020);
        int offset = KeyEvent.keyCodeFromString("");
        // decodeMessage returns its result through this one-slot array.
        Object[] objArr = new Object[1];
        decodeMessage(length, key, offset, objArr);
        return ((String) objArr[0]).intern();
    }

    /**
     * Fills message[0] with enchant chars decoded from logLength, starting at index enchantType;
     * itemId is forwarded to the mixing helper. Neither loop body changes counter.index itself, so
     * both passes move forward only through the helper with id 1429364011, which receives the
     * counter.
     */
    private static void decodeMessage(int enchant, char itemId, int enchantType, Object[] message) {
        try {
            int parity = 2 % 2;
            LoopCounter counter = new LoopCounter();
            // One long per output char, filled by the first pass and narrowed by the second.
            long[] decoded = new long[enchant];
            counter.index = 0;
            Throwable error;
            while (true) {
                if (counter.index < enchant) {
                    int position = counter.index;
                    // If enchantType + position runs past the end of logLength, this throws
                    // ArrayIndexOutOfBoundsException, which the outer handler rethrows.
                    char encoded = logLength[enchantType + position];
                    Long mixed;
                    try {
                        Object[] args = {(int) encoded};
                        // Helper methods are resolved reflectively and cached on first use
                        Object method = MethodRegistry.lookup(-572730255);
                        if (method == null) {
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            // The sign term is -1, 0 or 1, so classIndex is 3188, 3189 or 3190.
                            int classIndex = 3189 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                            float minVolume = AudioTrack.getMinVolume();
                            int nameLength = 44 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                            char nameKey = (char) (9568 - Color.argb(0, 0, 0, 0));
                            byte zero = (byte) 0;
                            byte seed = (byte) (zero + 2);
                            // Every decodeString call in this file passes 0 as its third argument,
                            // so each returned name part is one char long.
                            method = MethodRegistry.resolve(classIndex, nameLength, nameKey, 924680267, false,
                                    decodeString(zero, seed, (byte) (seed - 2)), new Class[]{int.class});
                        }
                        // The null receiver means the resolved helper is static; a result that is
                        // not a Long fails the cast and is caught below.
                        mixed = (Long) ((Method) method).invoke(null, args);
                        // Unboxing here raises NullPointerException inside the try if the helper
                        // returned null.
                        mixed.longValue();
                    } catch (Throwable thrown) {
                        // Breaking out with error set jumps past both passes to the
                        // unwrap-and-rethrow steps.
                        error = thrown;
                        break;
                    }
                    long positionValue = position;
                    long key = keyValue;
                    long result;
                    try {
                        Object[] args = new Object[4];
                        // The arguments are the mapped value, the position, keyValue and the char
                        // key, matching the long, long, long, int signature resolved below.
                        args[3] = (int) itemId;
                        args[2] = key;
                        args[1] = positionValue;
                        args[0] = mixed;
                        Object method = MethodRegistry.lookup(1318105616);
                        if (method == null) {
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            int classIndex = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 4117;
                            int nameLength = 46 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            char nameKey = (char) (19123 - TextUtils.indexOf("", ""));
                            byte zero = (byte) 0;
                            byte seed = (byte) zero;
                            method = MethodRegistry.resolve(classIndex, nameLength, nameKey, -1538136534, false,
                                    decodeString(zero, seed, (byte) seed),
                                    new Class[]{long.class, long.class, long.class, int.class});
                        }
                        result = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    // Each result is stored at its own position, so output order follows source
                    // order.
                    decoded[position] = result;
                    try {
                        Object[] args = new Object[2];
                        // The counter goes in both slots; this call is what moves counter.index to
                        // the next position.
                        args[1] = counter;
                        args[0] = counter;
                        Object method = MethodRegistry.lookup(1429364011);
                        if (method == null) {
                            int classIndex = TextUtils.indexOf("", '0', 0, 0) + 4042;
                            int nameLength = TextUtils.indexOf("", '0', 0, 0) + 78;
                            char nameKey = (char) (52131 - (ViewConfiguration.getTouchSlop() >> 8));
                            byte zero = (byte) 0;
                            byte seed = (byte) (zero + 3);
                            method = MethodRegistry.resolve(classIndex, nameLength, nameKey, -1074591471, false,
                                    decodeString(zero, seed, (byte) (seed - 3)), new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    int loopStep = elseContext + 59;
                    // For example, elseContext 1 gives 60 here.
                    ifContext = loopStep % 128;
                    int loopParity = loopStep % 2;
                    continue;
                }
                // The second pass restarts the shared counter at 0.
                char[] chars = new char[enchant];
                counter.index = 0;
                int step = ifContext + 75;
                elseContext = step % 128;
                int stepParity = step % 2;
                while (true) {
                    if (counter.index >= enchant) {
                        // Reached only after every position has been narrowed.
                        message[0] = new String(chars);
                        return;
                    }
                    // Narrowing keeps the low 16 bits of each long; for example, 0x10041 becomes
                    // char 0x0041.
                    chars[counter.index] = (char) (int) decoded[counter.index];
                    try {
                        Object[] args = new Object[2];
                        args[1] = counter;
                        args[0] = counter;
                        Object method = MethodRegistry.lookup(1429364011);
                        if (method == null) {
                            float length = PointF.length(0.0F, 0.0F);
                            int classIndex = 4041 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            int nameLength = 78 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                            char nameKey = (char) (TextUtils.indexOf("", "", 0) + 52131);
                            byte zero = (byte) 0;
                            byte seed = (byte) (zero + 3);
                            method = MethodRegistry.resolve(classIndex, nameLength, nameKey, -1074591471, false,
                                    decodeString(zero, seed, (byte) (seed - 3)), new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                }
                break;
            }
            // Method.invoke wraps a helper's own exception in InvocationTargetException, so
            // rethrowing the cause surfaces the original; a throwable without a cause is rethrown
            // as it is.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            // Checked throwables pass through undeclared, so a caller can receive any Throwable
            // from this method.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Output has lengthFactor*3+1 bytes. The first byte is 101 - seed, and each later byte
     * subtracts the next debugKey byte from the running value, starting at index 4 - keyOffset*4.
     * With lengthFactor 0 the method returns after one byte and never reads debugKey.
     */
    private static String decodeString(short keyOffset, byte seed, byte lengthFactor) {
        int value = 101 - seed;
        int last = lengthFactor * 3;
        byte[] key = debugKey;
        int keyIndex = 3 - keyOffset * 4;
        byte[] out = new byte[last + 1];
        int outIndex;
        if (key == null) {
            value = -keyIndex + value;
            outIndex = 0;
        } else {
            outIndex = 0;
        }
        while (true) {
            keyIndex++;
            out[outIndex] = (byte) value;
            if (outIndex == last) {
                // With high byte 0, each byte becomes the char whose code is that byte read as
                // 0..255.
                return new String(out, 0);
            }
            outIndex++;
            value = -key[keyIndex] + value;
        }
    }

    /**
     * Called from the static initializer; a non-null debugKey selects decodeString's non-null
     * branch.
     */
    static void initKeys() {
        debugKey = new byte[]{};
        debugMode = 139;
    }

    /**
     * The cast to T is erased, so the original throwable is rethrown unchanged. The
     * RuntimeException return type only lets callers write throw sneakyThrow(...); the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
