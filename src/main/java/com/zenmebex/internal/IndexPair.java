/*
 * Mutable holder for two int values, with no behaviour of its own.
 */
package com.zenmebex.internal;

public class IndexPair {

    public int first;

    public int second;
}
