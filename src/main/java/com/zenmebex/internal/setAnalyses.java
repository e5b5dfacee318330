package com.zenmebex.internal;

public class setAnalyses {
    public static int getAnalyses = 9;

    // Stores the reflective handle of getAnalyses in the shared field table.
    public static void cacheField() {
        try {
            FieldCache.fields[0] = Class.forName("com.zenmebex.internal.setAnalyses").getDeclaredField("getAnalyses");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics erase the cast, so checked exceptions escape unwrapped; the return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
