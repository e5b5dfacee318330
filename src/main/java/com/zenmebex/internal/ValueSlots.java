/*
 * Stores values in five parallel typed arrays indexed by the same slot number; the constructors
 * write only indices 13 to 17, and the public fields stay at Java defaults until callers assign
 * them.
 */
package com.zenmebex.internal;

// Holds typed value slots; the constructors fill slots starting at index 13.
public class ValueSlots {
    /**
     * Each array has 35 entries (indices 0 to 34); writing a slot in one array leaves that index
     * in the others at 0 or null.
     */
    private final int[] intValues = new int[35];
    private final long[] longValues = new long[35];
    private final float[] floatValues = new float[35];
    private final double[] doubleValues = new double[35];
    private final Object[] objectValues = new Object[35];
    private int state = 0;
    /**
     * Starts at -1, a value no array index can take.
     */
    private int lastIndex = -1;

    public int kind;
    public int operand;
    public long timestamp;
    public Object folderId;
    public float weight;
    public float ratio;
    public double threshold;
    public long limit;
    public Object payload;

    public ValueSlots() {}

    public ValueSlots(Object obj13) {
        this.objectValues[13] = obj13;
    }

    public ValueSlots(Object obj13, Object obj14) {
        this.objectValues[13] = obj13;
        this.objectValues[14] = obj14;
    }

    /**
     * For new ValueSlots(x, 5) Java picks this over the two-Object form, because an int argument
     * matches without boxing; 5 goes to intValues[14] and objectValues[14] stays null.
     */
    public ValueSlots(Object obj13, int int14) {
        this.objectValues[13] = obj13;
        this.intValues[14] = int14;
    }

    public ValueSlots(Object obj13, Object obj14, int int15) {
        this.objectValues[13] = obj13;
        this.objectValues[14] = obj14;
        this.intValues[15] = int15;
    }

    public ValueSlots(Object obj13, int int14, Object obj15) {
        this.objectValues[13] = obj13;
        this.intValues[14] = int14;
        this.objectValues[15] = obj15;
    }

    public ValueSlots(Object obj13, int int14, Object obj15, Object obj16) {
        this.objectValues[13] = obj13;
        this.intValues[14] = int14;
        this.objectValues[15] = obj15;
        this.objectValues[16] = obj16;
    }

    /**
     * A call like (1, 2, 3, "x") matches here without boxing, so the ints land in
     * intValues[13..15].
     */
    public ValueSlots(int int13, int int14, int int15, Object obj16) {
        this.intValues[13] = int13;
        this.intValues[14] = int14;
        this.intValues[15] = int15;
        this.objectValues[16] = obj16;
    }

    public ValueSlots(Object obj13, Object obj14, Object obj15, int int16) {
        this.objectValues[13] = obj13;
        this.objectValues[14] = obj14;
        this.objectValues[15] = obj15;
        this.intValues[16] = int16;
    }

    /**
     * Fills the most slots, objectValues[13..16] and intValues[17].
     */
    public ValueSlots(Object obj13, Object obj14, Object obj15, Object obj16, int int17) {
        this.objectValues[13] = obj13;
        this.objectValues[14] = obj14;
        this.objectValues[15] = obj15;
        this.objectValues[16] = obj16;
        this.intValues[17] = int17;
    }
}
