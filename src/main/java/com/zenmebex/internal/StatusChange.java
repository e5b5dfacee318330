package com.zenmebex.internal;

public class StatusChange {
    public int index;
    public int newStatus;
}
