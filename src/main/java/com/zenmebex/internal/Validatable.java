/*
 * Contract for objects that can report whether they are currently valid.
 */
package com.zenmebex.internal;

public interface Validatable {

    boolean isValid();
}
