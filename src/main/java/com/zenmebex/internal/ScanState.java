package com.zenmebex.internal;

/**
 * Plain public fields with no checks; callers set their meaning.
 */
public class ScanState {
    public int offset;
    public char padChar;
    public int length;
    public char separator;
    public int index;
    public int start;
    public int end;
}
