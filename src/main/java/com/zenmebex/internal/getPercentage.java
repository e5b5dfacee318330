package com.zenmebex.internal;

// Holds the static byte table setup, the counters that choose its key, the member lookup/resolve
// entry points (delegating to MethodCache), and the helper that rethrows a caught Throwable without declaring it.
public class getPercentage {
    private static byte[] encodedBytes = null;
    private static int dataKey;
    private static int counterA;
    private static int counterB;
    private static Object getPercentage;

    /**
     * Fills the byte table and picks its key from the parity of the advanced counter.
     */
    static void init() {
        try {
            int i = 2 % 2;
            counterA = (((counterB | 1) << 1) - (counterB ^ 1)) % 128;
            byte[] bArr = new byte[1296];
            System.arraycopy(""
                    .getBytes("ISO-8859-1"), 0, bArr, 0, 1296);
            encodedBytes = bArr;
            dataKey = counterA % 2 != 0 ? 67 : 14;
        }
        catch (Throwable rethrow) { throw rethrowUnchecked(rethrow); }
    }

    /** The member cached under id, or null (see MethodCache). */
    public static Object getAnalyses(int id) {
        return MethodCache.lookup(id);
    }

    /** Resolves the member of encoded name; it is hidden, so this throws NoSuchMethodException. */
    public static Object resolveMethod(int classIndex, int nameLength, char nameKey, int id, boolean isStatic,
                                       String name, Class<?>[] parameterTypes) {
        return MethodCache.resolve(classIndex, nameLength, nameKey, id, isStatic, name, parameterTypes);
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
