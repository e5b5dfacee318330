package com.zenmebex.internal;

public class CounterState {
    public int index;
    public int count;
    public int limit;
}
