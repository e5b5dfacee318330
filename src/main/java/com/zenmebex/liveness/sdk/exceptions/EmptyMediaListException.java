/*
 * Rebuilds its fixed exception message at construction time by deciphering packed integers.
 * buildMessage passes the cipher words and the output length to decryptBlocks. decryptBlocks first
 * runs each entry of keySchedule through a reflectively resolved int-to-int method to get round
 * keys. Each pair of ints is split into two 32-bit halves and put through 16 rounds, then a final
 * swap and XOR with keys 16 and 17. Each round XORs the left half with a round key and combines it
 * through tableRound and a second reflective method. The four resulting chars are stored, a third
 * reflective method receiving the state runs, and the first outLength chars become the message.
 */
package com.zenmebex.liveness.sdk.exceptions;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.zenmebex.internal.BlockCipherState;
import com.zenmebex.internal.ReflectionCache;

import java.lang.reflect.Method;

public final class EmptyMediaListException extends RuntimeException {
    /**
     * Byte table used by buildString to form reflective member names; filled by init.
     */
    private static byte[] encodedBytes = null;
    private static int seed = 0;
    /**
     * cursor and step are rewritten as sums modulo 128 of non-negative values, so they stay in
     * 0..127.
     */
    private static int cursor;
    private static int step;
    /**
     * Encoded key material; decryptBlocks decodes it entry by entry on every call and never writes
     * the decoded keys back here, so each call starts from the same values.
     */
    private static int[] keySchedule;

    static {
        // init runs before the fields below are set, so encodedBytes exists before any name is
        // built.
        init();
        cursor = 0;
        step = 1;
        keySchedule = new int[]{};
    }

    public EmptyMediaListException() {
        super(buildMessage());
    }

    // Decodes the exception message.
    private static String buildMessage() {
        int[] blocks = {};
        // getMirror returns its argument for a character with no mirrored form, so '0' (48) gives
        // outLength 69.
        int outLength = AndroidCharacter.getMirror('0') + 21;
        Object[] result = new Object[1];
        decryptBlocks(blocks, outLength, result);
        // intern returns the canonical instance, so every exception shares one message String.
        return ((String) result[0]).intern();
    }

    // Decrypts pairs of ints with a 16-round cipher; the first outLength chars go to result[0].
    private static void decryptBlocks(int[] blocks, int outLength, Object[] result) {
        try {
            int ignored = 2 % 2;
            BlockCipherState state = new BlockCipherState();
            char[] block = new char[4];
            // Two chars per int, since each int packs a high and a low 16-bit half.
            char[] output = new char[blocks.length * 2];
            int[] keys = keySchedule;
            Throwable failure;
            decoding: {
                // A null keySchedule skips this decode and leaves keys null, so reading
                // keys.length below throws NullPointerException.
                if (keys != null) {
                    int keyCount = keys.length;
                    int[] decodedKeys = new int[keyCount];
                    for (int i = 0; i < keyCount; i++) {
                        int tick = cursor + 105;
                        step = tick % 128;
                        int tickParity = tick % 2;
                        int rawKey = keys[i];
                        int decodedKey;
                        try {
                            // Each raw key goes through the method under id 135063419, which takes
                            // one int and returns the decoded Integer.
                            Object[] args = {rawKey};
                            Object method = ReflectionCache.lookup(135063419);
                            if (method == null) {
                                int base = 1798 - (byte) KeyEvent.getModifierMetaStateMask();
                                int span = 85 - View.MeasureSpec.makeMeasureSpec(0, 0);
                                char tag = (char) (android.os.Process.myPid() >> 22);
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                method = ReflectionCache.resolveMember(base, span, tag, -489835711, false, buildString(first, second, (byte) second),
                                        new Class[]{int.class});
                            }
                            decodedKey = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            // A failure leaves the whole decoding block and reaches the cause
                            // handling at the end.
                            break decoding;
                        }
                        decodedKeys[i] = decodedKey;
                    }
                    keys = decodedKeys;
                }
                // roundKeys has as many entries as keySchedule; the rounds read indices up to 17,
                // so fewer than 18 keys make the block loop throw ArrayIndexOutOfBoundsException.
                int count = keys.length;
                int[] roundKeys = new int[count];
                // keySchedule is decoded a second time into source, and those values, not keys,
                // are the ones copied into roundKeys.
                int[] source = keySchedule;
                if (source != null) {
                    int sourceCount = source.length;
                    int[] decodedSource = new int[sourceCount];
                    int i = 0;
                    while (i < sourceCount) {
                        int tick = step + 97;
                        cursor = tick % 128;
                        if (tick % 2 != 0) {
                            int rawKey = source[i];
                            int decodedKey;
                            try {
                                Object[] args = {rawKey};
                                Object method = ReflectionCache.lookup(135063419);
                                if (method == null) {
                                    int base = 1798 - TextUtils.lastIndexOf("", '0', 0, 0);
                                    int span = (android.os.Process.myTid() >> 22) + 85;
                                    char tag = (char) Color.red(0);
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    method = ReflectionCache.resolveMember(base, span, tag, -489835711, false, buildString(first, second, (byte) second),
                                            new Class[]{int.class});
                                }
                                decodedKey = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decoding;
                            }
                            decodedSource[i] = decodedKey;
                        } else {
                            int rawKey = source[i];
                            int decodedKey;
                            try {
                                Object[] args = {rawKey};
                                Object method = ReflectionCache.lookup(135063419);
                                if (method == null) {
                                    // Color.blue(0) is 0, so base is 1799 on this branch.
                                    int base = 1799 - Color.blue(0);
                                    int span = KeyEvent.keyCodeFromString("") + 85;
                                    char tag = (char) TextUtils.getCapsMode("", 0, 0);
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    method = ReflectionCache.resolveMember(base, span, tag, -489835711, false, buildString(first, second, (byte) second),
                                            new Class[]{int.class});
                                }
                                decodedKey = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decoding;
                            }
                            decodedSource[i] = decodedKey;
                            i++;
                        }
                        int after = step + 97;
                        cursor = after % 128;
                        int afterParity = after % 2;
                    }
                    source = decodedSource;
                }
                // Both arrays come from keySchedule, so source has exactly count entries and the
                // copy fills roundKeys.
                System.arraycopy(source, 0, roundKeys, 0, count);
                state.blockIndex = 0;
                int startTick = cursor + 97;
                step = startTick % 128;
                int startParity = startTick % 2;
                blocksLoop: while (true) {
                    // The loop ends only when the block count is reached; blockIndex changes only
                    // through the method invoked at the end of each block.
                    if (state.blockIndex >= blocks.length) {
                        // Chars beyond outLength are dropped; outLength must not exceed
                        // output.length or the String constructor throws.
                        result[0] = new String(output, 0, outLength);
                        return;
                    }
                    int blockTick = step + 123;
                    cursor = blockTick % 128;
                    int blockParity = blockTick % 2;
                    // A block is two ints read as four chars, e.g. 0x00410042 gives block[0]
                    // 0x0041 and block[1] 0x0042; blockIndex + 1 is read too, so blockIndex must
                    // stay below blocks.length - 1.
                    block[0] = (char) (blocks[state.blockIndex] >> 16);
                    block[1] = (char) blocks[state.blockIndex];
                    block[2] = (char) (blocks[state.blockIndex + 1] >> 16);
                    block[3] = (char) blocks[state.blockIndex + 1];
                    // Chars are unsigned, so rebuilding each half from them gives back the
                    // original int bit pattern.
                    state.left = (block[0] << 16) + block[1];
                    state.right = (block[2] << 16) + block[3];
                    // transformKeys is applied to roundKeys before and after every block, and the
                    // array carries over between blocks, so each block sees the keys as the
                    // previous block left them; dropping either call changes the keys every later
                    // block uses.
                    BlockCipherState.transformKeys(roundKeys);
                    int round = 0;
                    while (round < 16) {
                        int roundTick = step + 87;
                        cursor = roundTick % 128;
                        if (roundTick % 2 != 0) {
                            state.left ^= roundKeys[round];
                            int mixed = BlockCipherState.tableRound(state.left);
                            int roundResult;
                            try {
                                Object[] args = new Object[4];
                                args[3] = state;
                                args[2] = state;
                                args[1] = mixed;
                                args[0] = state;
                                Object method = ReflectionCache.lookup(-1001374723);
                                if (method == null) {
                                    int base = 2470 - TextUtils.getTrimmedLength("");
                                    long realtime = SystemClock.elapsedRealtime();
                                    // A positive elapsedRealtime gives span 43, and the packed
                                    // child of position 0 is -1, so tag is 0; the other round
                                    // branch also derives base 2470 and tag 0.
                                    int span = (realtime < 0L ? -1 : realtime == 0L ? 0 : 1) + 42;
                                    char tag = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
                                    byte first = (byte) 1;
                                    byte second = (byte) (first - 1);
                                    method = ReflectionCache.resolveMember(base, span, tag, 781283271, false, buildString(first, second, (byte) second),
                                            new Class[]{Object.class, int.class, Object.class, Object.class});
                                }
                                roundResult = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break blocksLoop;
                            }
                            state.left = state.right;
                            state.right = roundResult;
                            round += 58;
                            continue;
                        }
                        // Round step: XOR with the round key, pass the result through tableRound,
                        // then let the method under id -1001374723 combine it with state; the
                        // halves swap, with the combined value as the new right half.
                        state.left ^= roundKeys[round];
                        int mixed = BlockCipherState.tableRound(state.left);
                        int roundResult;
                        try {
                            Object[] args = new Object[4];
                            args[3] = state;
                            args[2] = state;
                            args[1] = mixed;
                            args[0] = state;
                            Object method = ReflectionCache.lookup(-1001374723);
                            if (method == null) {
                                int base = 2470 - Color.green(0);
                                int span = 43 - TextUtils.getOffsetAfter("", 0);
                                long cpuTime = android.os.Process.getElapsedCpuTime();
                                // A positive CPU time makes tag 0.
                                char tag = (char) (1 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1));
                                byte first = (byte) 1;
                                byte second = (byte) (first - 1);
                                method = ReflectionCache.resolveMember(base, span, tag, 781283271, false, buildString(first, second, (byte) second),
                                        new Class[]{Object.class, int.class, Object.class, Object.class});
                            }
                            roundResult = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break blocksLoop;
                        }
                        state.left = state.right;
                        state.right = roundResult;
                        round++;
                    }
                    // The last round's swap is undone before the two closing XORs with
                    // roundKeys[16] and roundKeys[17].
                    int saved = state.left;
                    state.left = state.right;
                    state.right = saved;
                    state.right ^= roundKeys[16];
                    state.left ^= roundKeys[17];
                    int finalLeft = state.left;
                    int finalRight = state.right;
                    // The unsigned shift keeps the top half non-negative when splitting the result
                    // back into chars.
                    block[0] = (char) (state.left >>> 16);
                    block[1] = (char) state.left;
                    block[2] = (char) (state.right >>> 16);
                    block[3] = (char) state.right;
                    BlockCipherState.transformKeys(roundKeys);
                    // Output positions run from blockIndex * 2 to blockIndex * 2 + 3, which line
                    // up with the input ints only if blockIndex advances by 2 per block.
                    output[state.blockIndex * 2] = block[0];
                    output[state.blockIndex * 2 + 1] = block[1];
                    output[state.blockIndex * 2 + 2] = block[2];
                    output[state.blockIndex * 2 + 3] = block[3];
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        // The method under id -2063145078 receives state and is the only step that
                        // can move blockIndex forward.
                        Object method = ReflectionCache.lookup(-2063145078);
                        if (method == null) {
                            long realtimeNanos = SystemClock.elapsedRealtimeNanos();
                            // A positive elapsedRealtimeNanos gives base 1523, and
                            // PointF.length(0, 0) is 0, so span is 41.
                            int base = 1524 - (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1);
                            float pointLength = PointF.length(0.0F, 0.0F);
                            int span = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 41;
                            char tag = (char) (35846 - TextUtils.indexOf("", "", 0, 0));
                            byte first = (byte) 3;
                            byte second = (byte) (first - 3);
                            method = ReflectionCache.resolveMember(base, span, tag, 1875358640, false, buildString(first, second, (byte) second),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        failure = t;
                        break;
                    }
                    int endTick = step + 111;
                    cursor = endTick % 128;
                    if (endTick % 2 != 0) {
                        int trap = 5 % 4;
                    }
                }
            }
            // Reflective failures arrive wrapped in InvocationTargetException, so its cause, when
            // present, is rethrown instead of the wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow lets a checked Throwable escape even though no throws clause is declared.
            throw rethrow(undeclared);
        }
    }

    // Builds a member name from the encoded byte table.
    private static String buildString(byte base, short seedOffset, short seedLength) {
        byte[] table = encodedBytes;
        // Every call site passes a zero third argument, so last is 0, a single byte is written and
        // the table is never read.
        int last = seedLength * 3;
        int value = base + 67;
        int position = 3 - seedOffset * 2;
        byte[] out = new byte[last + 1];
        int index = -1;
        // Without a table, the start value is mirrored around last.
        if (table == null) {
            value = -value + last;
            index = -1;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == last) {
                // The legacy high-byte String constructor with high byte 0 maps each byte to the
                // char of the same unsigned value.
                return new String(out, 0);
            }
            position++;
            // Each further byte is the previous value minus the next table entry.
            value = -table[position] + value;
        }
    }

    static void init() {
        encodedBytes = new byte[]{};
        seed = 222;
    }

    /**
     * The erased cast throws the Throwable unchanged; the RuntimeException return type allows the
     * throw rethrow(x) form at call sites.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
