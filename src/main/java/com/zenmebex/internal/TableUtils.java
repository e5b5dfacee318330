package com.zenmebex.internal;

public class TableUtils {
    public int state1;
    public int offset;
    public int count;

    public static void reverse(int[] arr) {
        // Reverses the order of the integers of the given array in place.
        for (int i= 0; i < arr.length / 2; i++) {
            // An odd middle element stays put; empty arrays are untouched.
            final int temp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = temp;
        }
    }

    public static int tableRound(int state) {
        // Combines the four table lookups as ((t0 + t1) ^ t2) + t3.
        TableSet tbs = TableSet.current;
        // Using >>> and & 255 keeps each index within 0..255, even when state is negative.
        return (tbs.tables[0][state >>> 24 & 255] +
                tbs.tables[1][state >>> 16 & 255] ^
                tbs.tables[2][state >>> 8 & 255]) +
                tbs.tables[3][state & 255];
    }
}
