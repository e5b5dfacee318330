package com.zenmebex.internal;

public class CountHolder {
    public int count;
}
