/*
 * Mutable holder pairing two indexes with two chars, with no behaviour of its own.
 */
package com.zenmebex.internal;

public class IndexedCharPair {
    public int firstIndex;
    public char firstChar;
    public int secondIndex;
    public char secondChar;
}
