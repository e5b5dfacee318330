package com.zenmebex.internal;

import android.graphics.PointF;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Method;

public final class ErrorResponse {

    private static int accessTock;
    private static int decodeTick;
    private static int accessTick;
    private static int decodeTock;
    private static long decodeSeed;
    private static char[] encodedChars;
    private static byte[] nameTable = null;
    private static int nameTableKey = 0;
    private static byte[] lookupTable = null;
    private static int lookupTableKey = 0;

    @SerializedName("code")
    private final int code;
    @SerializedName("debug_info")
    private final Long debugInfo;

    static {
        initEncodedStringsA();
        decodeTick = 0;
        decodeTock = 1;
        initEncodedStringsB();
        accessTick = 0;
        accessTock = 1;
        encodedChars = new char[]{};
        decodeSeed = 4678205014717520314L;
    }

    public ErrorResponse(int code, Long debugInfo) {
        this.code = code;
        this.debugInfo = debugInfo;
    }

    public final int getCode() {
        int unused = 2 % 2;
        int next = accessTick + 9;
        int state = accessTock = next % 128;
        int parity = next % 2;
        int code = this.code;
        int after = state + 69;
        accessTick = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return code;
    }

    public final Long getDebugInfo() {
        int unused = 2 % 2;
        int next = accessTock + 101;
        accessTick = next % 128;
        int parity = next % 2;
        Long debugInfo = this.debugInfo;
        if (parity != 0) {
            int fault = 26 / 0;
        }
        return debugInfo;
    }

    // Decodes a string from encodedChars into out[0] through reflectively resolved helpers.
    private static void resolveMethodName(int length, char key, int offset, Object[] out) {
        try {
            int unused = 2 % 2;
            IndexHolder cursor = new IndexHolder();
            long[] decoded = new long[length];
            cursor.index = 0;
            int next = decodeTick + 113;
            decodeTock = next % 128;
            int parity = next % 2;
            Throwable e;
            decoding: while (true) {
                if (cursor.index >= length) {
                    char[] chars = new char[length];
                    cursor.index = 0;
                    while (cursor.index < length) {
                        chars[cursor.index] = (char) (int) decoded[cursor.index];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Object advance = ReflectionCache.cached(1429364011);
                            if (advance == null) {
                                int classIndex = TextUtils.indexOf("", '0', 0) + 4042;
                                float distance = PointF.length(0.0F, 0.0F);
                                int nameLength = 77 - (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1);
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                char nameKey = (char) ((degrees > 0.0 ? 1
                                        : degrees == 0.0 ? 0 : -1) + 52131);
                                byte base = (byte) lookupTable.length;
                                byte start = (byte) (base - 3);
                                advance = ReflectionCache.resolve(classIndex, nameLength, nameKey, -1074591471, false,
                                        decodeLookupName(base, start, (byte) start),
                                        new Class[]{Object.class, Object.class});
                            }
                            ((Method) advance).invoke(null, args);
                        } catch (Throwable thrown) {
                            e = thrown;
                            break decoding;
                        }
                        int step = decodeTock + 1;
                        decodeTick = step % 128;
                        int stepParity = step % 2;
                    }
                    out[0] = new String(chars);
                    return;
                }
                int step = decodeTick + 113;
                decodeTock = step % 128;
                if (step % 2 == 0) {
                    int position = cursor.index;
                    char encoded = encodedChars[offset * position];
                    Long mixed;
                    try {
                        Object[] args = {(int) encoded};
                        Object mix = ReflectionCache.cached(-572730255);
                        if (mix == null) {
                            int classIndex = 3188 - (ViewConfiguration.getScrollBarSize() >> 8);
                            int nameLength = 43 - ExpandableListView.getPackedPositionChild(0L);
                            char nameKey = (char) (TextUtils.indexOf("", '0', 0, 0) + 9569);
                            byte base = (byte) 2;
                            byte start = (byte) (base - 2);
                            mix = ReflectionCache.resolve(classIndex, nameLength, nameKey, 924680267, false,
                                    decodeLookupName(base, start, (byte) start), new Class[]{int.class});
                        }
                        mixed = (Long) ((Method) mix).invoke(null, args);
                        mixed.longValue();
                    } catch (Throwable thrown) {
                        e = thrown;
                        break;
                    }
                    long charIndex = position;
                    long seed = decodeSeed;
                    long value;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = seed;
                        args[1] = charIndex;
                        args[0] = mixed;
                        Object transform = ReflectionCache.cached(1318105616);
                        if (transform == null) {
                            float friction = ViewConfiguration.getScrollFriction();
                            int classIndex = 4119 - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1);
                            int nameLength = 46 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                            char nameKey = (char) (View.resolveSizeAndState(0, 0, 0) + 19123);
                            byte base = (byte) 0;
                            byte start = (byte) base;
                            transform = ReflectionCache.resolve(classIndex, nameLength, nameKey, -1538136534, false,
                                    decodeLookupName(base, start, (byte) start),
                                    new Class[]{long.class, long.class, long.class, int.class});
                        }
                        value = (Long) ((Method) transform).invoke(null, args);
                    } catch (Throwable thrown) {
                        e = thrown;
                        break;
                    }
                    decoded[position] = value;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object advance = ReflectionCache.cached(1429364011);
                        if (advance == null) {
                            int classIndex = 4041 - (android.os.Process.myTid() >> 22);
                            int nameLength = 77 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                            char nameKey = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 52131);
                            byte base = (byte) lookupTable.length;
                            byte start = (byte) (base - 3);
                            advance = ReflectionCache.resolve(classIndex, nameLength, nameKey, -1074591471, false,
                                    decodeLookupName(base, start, (byte) start),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) advance).invoke(null, args);
                        continue;
                    } catch (Throwable thrown) {
                        e = thrown;
                    }
                } else {
                    int position = cursor.index;
                    char encoded = encodedChars[offset + position];
                    Long mixed;
                    try {
                        Object[] args = {(int) encoded};
                        Object mix = ReflectionCache.cached(-572730255);
                        if (mix == null) {
                            int classIndex = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 3188;
                            int nameLength = 44 - View.MeasureSpec.makeMeasureSpec(0, 0);
                            char nameKey = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 9568);
                            byte base = (byte) 2;
                            byte start = (byte) (base - 2);
                            mix = ReflectionCache.resolve(classIndex, nameLength, nameKey, 924680267, false,
                                    decodeLookupName(base, start, (byte) start), new Class[]{int.class});
                        }
                        mixed = (Long) ((Method) mix).invoke(null, args);
                        mixed.longValue();
                    } catch (Throwable thrown) {
                        e = thrown;
                        break;
                    }
                    long charIndex = position;
                    long seed = decodeSeed;
                    long value;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = seed;
                        args[1] = charIndex;
                        args[0] = mixed;
                        Object transform = ReflectionCache.cached(1318105616);
                        if (transform == null) {
                            int classIndex = 4118 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                            int nameLength = 45 - TextUtils.lastIndexOf("", '0', 0);
                            char nameKey = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 19123);
                            byte base = (byte) 0;
                            byte start = (byte) base;
                            transform = ReflectionCache.resolve(classIndex, nameLength, nameKey, -1538136534, false,
                                    decodeLookupName(base, start, (byte) start),
                                    new Class[]{long.class, long.class, long.class, int.class});
                        }
                        value = (Long) ((Method) transform).invoke(null, args);
                    } catch (Throwable thrown) {
                        e = thrown;
                        break;
                    }
                    decoded[position] = value;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object advance = ReflectionCache.cached(1429364011);
                        if (advance == null) {
                            int classIndex = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 4041;
                            int nameLength = 77 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                            char nameKey = (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 52131);
                            byte base = (byte) lookupTable.length;
                            byte start = (byte) (base - 3);
                            advance = ReflectionCache.resolve(classIndex, nameLength, nameKey, -1074591471, false,
                                    decodeLookupName(base, start, (byte) start),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) advance).invoke(null, args);
                        continue;
                    } catch (Throwable thrown) {
                        e = thrown;
                    }
                }
                break;
            }
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    // Passes the combined value to the shared registry through reflectively resolved methods.
    public static void applyState(long low, long high) {
        try {
            int unused = 2 % 2;
            int next = accessTick + 81;
            accessTock = next % 128;
            int parity = next % 2;
            long combined = low ^ high << 32;
            Object registry = RuntimeRegistry.class.getField("getMediaSet").get(null);
            int after = accessTock + 65;
            accessTick = after % 128;
            int afterParity = after % 2;
            Throwable e;
            failed: {
                try {
                    Object[] args = {906};
                    byte base = (byte) (nameTable[4] - 1);
                    byte start = (byte) base;
                    Object[] name = new Object[1];
                    decodeTableName(base, start, (byte) start, name);
                    String methodName = (String) name[0];
                    Class[] types = {int.class};
                    Method method = RuntimeRegistry.class.getMethod(methodName, types);
                    method.setAccessible(true);
                    method.invoke(registry, args);
                } catch (Throwable thrown) {
                    e = thrown;
                    break failed;
                }
                Object target = RuntimeRegistry.class.getField("getMediaSet").get(null);
                try {
                    Object[] args = {combined};
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    int length = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 6;
                    char key = (char) (4122 - (ViewConfiguration.getTouchSlop() >> 8));
                    long laterThreadTime = SystemClock.currentThreadTimeMillis();
                    int offset = 1 - (laterThreadTime < -1L ? -1 : laterThreadTime == -1L ? 0 : 1);
                    Object[] name = new Object[1];
                    resolveMethodName(length, key, offset, name);
                    String methodName = ((String) name[0]).intern();
                    Class[] types = {long.class};
                    Method method = Long.class.getMethod(methodName, types);
                    method.setAccessible(true);
                    Object boxed = method.invoke(null, args);
                    Object[] callArgs = new Object[6];
                    callArgs[5] = null;
                    callArgs[4] = 4;
                    callArgs[3] = false;
                    callArgs[2] = boxed;
                    callArgs[1] = 206;
                    callArgs[0] = target;
                    int callLength = View.getDefaultSize(0, 0) + 24;
                    char callKey = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
                    int callOffset = 6 - TextUtils.lastIndexOf("", '0', 0);
                    Object[] callName = new Object[1];
                    resolveMethodName(callLength, callKey, callOffset, callName);
                    String callMethodName = ((String) callName[0]).intern();
                    Class[] callTypes = {RuntimeRegistry.class, int.class, Long.class, boolean.class, int.class,
                            Object.class};
                    Method callMethod = RuntimeRegistry.class.getMethod(callMethodName, callTypes);
                    callMethod.setAccessible(true);
                    callMethod.invoke(null, callArgs);
                    return;
                } catch (Throwable thrown) {
                    e = thrown;
                }
            }
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    // Builds a name from lookupTable by running differences.
    private static String decodeLookupName(short base, int offset, byte count) {
        int index = offset * 4 + 3;
        int last = count * 3;
        byte[] table = lookupTable;
        int value = 101 - base;
        byte[] result = new byte[last + 1];
        done: {
            int delta;
            int pos;
            if (table == null) {
                delta = last;
                pos = 0;
            } else {
                int current = 0;
                result[current] = (byte) value;
                pos = current + 1;
                if (current == last) {
                    break done;
                }
                delta = table[index];
            }
            while (true) {
                index++;
                value += -delta;
                int current = pos;
                result[current] = (byte) value;
                pos = current + 1;
                if (current == last) {
                    break;
                }
                delta = table[index];
            }
        }
        return new String(result, 0);
    }

    // Builds a name from nameTable by running sums into out[0].
    private static void decodeTableName(byte base, byte start, int seed, Object[] out) {
        byte[] table = nameTable;
        int value = seed * 2 + 103;
        int index = 4 - start * 2;
        int scaled = base * 3;
        byte[] result = new byte[11 - scaled];
        int last = 10 - scaled;
        int pos;
        if (table == null) {
            pos = 0;
            value = last + value - 3;
            index++;
        } else {
            pos = 0;
        }
        while (true) {
            result[pos] = (byte) value;
            if (pos == last) {
                out[0] = new String(result, 0);
                return;
            }
            pos++;
            value = value + table[index] - 3;
            index++;
        }
    }

    static void initEncodedStringsB() {
        nameTable = new byte[]{};
        nameTableKey = 204;
    }

    static void initEncodedStringsA() {
        lookupTable = new byte[]{};
        lookupTableKey = 117;
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
