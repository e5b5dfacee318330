/*
 * Runs one numbered instruction per call to execute, against five parallel typed arrays (int,
 * long, float, double, Object) that are all indexed by the single stackTop counter, so what a slot
 * means depends on which array an instruction reads. The low slots act as an operand stack that
 * instructions push to and pop from. Fixed slots from index 13 upward are read and written
 * directly as named cells that keep values between instructions, so the stack must stay below them
 * or a push overwrites a cell. Callers pass inputs through public fields such as operand,
 * floatArg, longValue, doubleArg and rootObject, then read condition, objectResult, longResult and
 * floatResult after the call. Opcode 4 pops operand slots and aims readIndex at the first of them
 * so that opcodes 5, 7, 116 and 337 can read those slots in order, and opcode 185 empties the
 * object stack and restarts it with rootObject alone.
 */
package com.zenmebex.internal;

/**
 * Executes single opcodes against a set of typed operand stacks that share one stack pointer.
 * Returns 0 when the opcode was handled, or the opcode itself when it is not known here.
 */
public class StackInterpreter {
    /**
     * Index of the next free slot, shared by all five arrays: a push writes slot stackTop and then
     * increments it, and a pop decrements it and then reads. Nothing here checks bounds, so
     * dropping below 0 or passing 34 raises ArrayIndexOutOfBoundsException.
     */
    private int stackTop;

    /**
     * Cursor assigned only by opcode 4, which sets it to the new top after its pop. Opcodes 5, 7,
     * 116 and 337 each read the slot it names and then advance it, so the popped values are
     * consumed from the lowest slot upward.
     */
    private int readIndex;

    /**
     * Dispatches on opcode in one switch, and each handled case changes the shared arrays,
     * stackTop and the result fields in place. An unknown opcode reaches default before any array
     * or field is touched, so the caller can pass it elsewhere with the state unchanged.
     */
    public int execute(int opcode) {
        // Value that the comparison opcodes store into condition when their test fails; a passing
        // test stores 0 instead.
        int taken = 1;
        switch (opcode) {
            // Pushes rootObject. With stackTop 1 it lands in slot 1 and stackTop becomes 2; only
            // objectStack is written, so intStack at that slot keeps whatever it held before.
            case 1: {
                this.objectStack[this.stackTop++] = this.rootObject;
                return 0;
            }
            // Pushes int 0, writing the slot at stackTop before incrementing, as every
            // write-then-increment push here does.
            case 2: {
                this.intStack[this.stackTop++] = 0;
                return 0;
            }
            // Pushes int 1.
            case 3: {
                this.intStack[this.stackTop++] = 1;
                return 0;
            }
            // Drops operand slots at once and points readIndex at the first dropped slot, so later
            // reads by opcodes 5, 7, 116 and 337 walk the dropped values upward. For stackTop 6
            // and operand 2, stackTop and readIndex both become 4, and slots 4 and 5 keep their
            // contents until something overwrites them. A negative operand moves stackTop upward
            // instead.
            case 4: {
                this.stackTop -= this.operand;
                this.readIndex = this.stackTop;
                return 0;
            }
            // Copies the int at readIndex into condition as is, without mapping it to 0 or 1, and
            // advances readIndex; stackTop is not changed.
            case 5: {
                int cond = this.intStack[this.readIndex++];
                this.condition = cond;
                return 0;
            }
            // Copies the top object into scratch slot top, then sets stackTop back and moves that
            // copy into cell 29, clearing the scratch slot. The net effect is that cell 29 holds
            // the top object while the original stays on the stack at the same depth.
            case 6: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[29] = objTmp;
                return 0;
            }
            // Takes the object at readIndex into objectResult and clears that slot so the array
            // keeps no second reference; readIndex then names the next read-back slot.
            case 7: {
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.readIndex];
                objStack[this.readIndex++] = null;
                this.objectResult = objTmp;
                return 0;
            }
            // Pushes the object held in cell 29.
            case 8: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[29];
                return 0;
            }
            // Pushes int 0 as an index, pops it again, and replaces the top object with element 0
            // of that object cast to Object[]; an array {a, b} on top becomes a. The index is read
            // from intStack[stackTopRead] after the pop, which still holds the 0 just written. A
            // top that is not an Object[] raises ClassCastException.
            case 9: {
                int[] intStack = this.intStack;
                int stackTopRead = this.stackTop;
                this.stackTop++;
                intStack[stackTopRead] = 0;
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objReadTmp = objStack[stackTopRead - 1];
                objStack[stackTopRead - 1] = null;
                objStack[stackTopRead - 1] = ((Object[]) objReadTmp)[intStack[stackTopRead]];
                return 0;
            }
            // Pops the top object into cell 27, clearing the vacated stack slot.
            case 10: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[27] = objTmp;
                return 0;
            }
            // Duplicates the top object; the int entry of the new slot is not written.
            case 11: {
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop++] = objTmp;
                return 0;
            }
            // Pops the top object into cell 29.
            case 12: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[29] = objTmp;
                return 0;
            }
            // Object array load: with an Object[] at top-2 and an int index at top-1, pops the
            // index and replaces the array with array[index]. For stackTop 5, slot 3 supplies the
            // array, intStack[4] supplies the index, and stackTop ends at 4.
            case 13: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                Object[] objStack = this.objectStack;
                Object objReadTmp = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 2] = ((Object[]) objReadTmp)[this.intStack[index]];
                return 0;
            }
            // Pops the top object into cell 28.
            case 14: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[28] = objTmp;
                return 0;
            }
            // Pushes the object held in cell 13.
            case 15: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[13];
                return 0;
            }
            // Copies cell 14 into scratch slot top and moves it straight back into cell 14,
            // clearing the scratch slot; stackTop and cell 14 end as they started, and only slot
            // top is left null.
            case 16: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[14];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[14] = objTmp;
                return 0;
            }
            // Pops the top object into cell 13, then restores stackTop and nulls the slot below
            // the old top. The net effect is cell 13 = old top object, slot top-1 null, stackTop
            // unchanged.
            case 17: {
                Object[] objStack = this.objectStack;
                int read2 = this.stackTop;
                this.stackTop--;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[13] = objTmp;

                this.stackTop = read2;
                objStack[this.stackTop - 1] = null;
                return 0;
            }
            // Pops the top object into cell 16.
            case 18: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[16] = objTmp;
                return 0;
            }
            // Pops the top int into int cell 17.
            case 19: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[17] = intStack[this.stackTop];
                return 0;
            }
            // Pushes a null object.
            case 20: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = null;
                return 0;
            }
            // Pushes the operand field as an int, which lets a caller feed one value per call.
            case 21: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = this.operand;
                this.stackTop++;
                return 0;
            }
            // Pops the top object into cell 18.
            case 22: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[18] = objTmp;
                return 0;
            }
            // Pushes int 24.
            case 23: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 24;
                this.stackTop++;
                return 0;
            }
            // Pops two ints, a below and b on top, and sets condition to 0 when a >= b and to 1
            // otherwise; a 3 and b 5 gives 1. readIndexTmp keeps the old top so that b can be read
            // at readIndexTmp - 1 after both decrements; the readIndex field is not touched.
            case 24: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                this.stackTop--;
                this.condition = this.intStack[this.stackTop] >= this.intStack[readIndexTmp - 1] ? 0 : taken;
                return 0;
            }
            // Pushes int cell 15 and then the constant 16, raising stackTop by two.
            case 25: {
                int[] intStack = this.intStack;
                int[] intStack2 = this.intStack;
                intStack[this.stackTop] = intStack2[15];
                this.stackTop++;
                int[] intStack3 = this.intStack;
                intStack3[this.stackTop] = 16;
                this.stackTop++;
                return 0;
            }
            // Pops an int and sets condition to 0 when it is nonzero and to 1 when it is zero.
            case 26: {

                this.stackTop--;
                this.condition = this.intStack[this.stackTop] != 0 ? 0 : taken;
                return 0;
            }
            // Pops two ints and leaves their bitwise AND; 12 and 10 give 8.
            case 27: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] & intStack[index];
                return 0;
            }
            // Pushes int 57.
            case 28: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 57;
                this.stackTop++;
                return 0;
            }
            // Pushes int cell 17 and then two null objects, raising stackTop by three; the int
            // entries of the two null slots are not written.
            case 29: {
                int[] intStack = this.intStack;
                int[] intStack2 = this.intStack;
                intStack[this.stackTop] = intStack2[17];
                this.stackTop++;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;
                this.stackTop++;
                objStack[this.stackTop] = null;
                this.stackTop++;
                return 0;
            }
            // Moves the top object into objectResult and clears its slot, but leaves stackTop
            // where it was, unlike opcode 7, which reads at readIndex.
            case 30: {
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                this.objectResult = objTmp;
                return 0;
            }
            // Pops an object and sets condition to 0 when it is null and to 1 otherwise.
            case 31: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                this.condition = objTmp == null ? 0 : taken;
                return 0;
            }
            // Swaps the two top objects; the ints in those slots stay where they are.
            case 32: {
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                Object objTmp1 = objStack[this.stackTop - 2];
                objStack[this.stackTop - 2] = null;
                objStack[this.stackTop - 1] = objTmp1;
                objStack[this.stackTop - 2] = objTmp;
                return 0;
            }
            // Pops and discards the top object, clearing its slot.
            case 33: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;
                return 0;
            }
            // Copies the top object into cell 26 and leaves it on the stack: the object is popped,
            // stored, and then written back with stackTop restored.
            case 34: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[26] = objTmp;
                this.stackTop = top;
                objStack[index] = objTmp;
                return 0;
            }
            // Pops the top object into cell 19.
            case 35: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[19] = objTmp;
                return 0;
            }
            // Pops the top object into cell 20.
            case 36: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[20] = objTmp;
                return 0;
            }
            // Nulls the first free slot and then stores that slot's now-null value into cell 21,
            // so cell 21 ends null; stackTop is not changed.
            case 37: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[21] = objTmp;
                return 0;
            }
            // Pushes int 15.
            case 38: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 15;
                this.stackTop++;
                return 0;
            }
            // Pops two ints and leaves lower minus upper; 10 and 3 give 7, and the result wraps
            // around on int overflow.
            case 39: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                return 0;
            }
            // Narrows the top int to its unsigned 16-bit value, so -1 becomes 65535, and then
            // pushes int 1.
            case 40: {
                int[] intStack = this.intStack;
                intStack[this.stackTop - 1] = (char) intStack[this.stackTop - 1];
                int[] intStack1 = this.intStack;
                intStack1[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Turns objects A, B (B on top) into B, B, A and adds one slot: the first exchange
            // puts B under A with a copy of B on top, and the second exchange swaps the upper two.
            case 41: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                Object objTmp1 = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 1] = objTmp1;
                objStack[top - 2] = objTmp;
                Object objTmp2 = objStack[top];
                objStack[top] = null;
                Object objTmp3 = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp3;
                objStack[top - 1] = objTmp2;
                return 0;
            }
            // Moves the object at top-2 up into top-1, clearing top-2, and copies the int at top-1
            // down into top-2; stackTop does not change.
            case 42: {
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 2];
                objStack[this.stackTop - 2] = null;
                objStack[this.stackTop - 1] = objTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop - 2] = intStack[this.stackTop - 1];
                return 0;
            }
            // Object array store with the array at top-3, an int index at top-2 and the value
            // object at top-1. It writes array[index] = value and then puts cell 28 where the
            // array was, so stackTop ends at top-2. For stackTop 6, slot 3 holds the array and
            // stackTop ends at 4 with cell 28 in slot 3.
            case 43: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp;
                int index2 = this.intStack[top - 2];
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                array[index2] = objTmp1;
                this.stackTop = top - 2;
                objStack[index] = objStack[28];
                return 0;
            }
            // Pushes cell 27 and then int 1, which sets up an array and index for a following load
            // or store.
            case 44: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[27];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Duplicates the top object and then pushes int 0.
            case 45: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[this.stackTop - 1];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // The same array store as opcode 43, but stackTop stays at top-3 and nothing is pushed
            // afterward.
            case 46: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp;
                int index2 = this.intStack[top - 2];
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                array[index2] = objTmp1;
                return 0;
            }
            // Turns objects A, B into B, null, A: it swaps the pair, pushes a null, and then
            // exchanges that null with the object under it.
            case 47: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                Object objTmp1 = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 1] = objTmp1;
                objStack[top - 2] = objTmp;
                this.stackTop = top + 1;
                objStack[top] = null;
                Object objTmp2 = objStack[top];
                objStack[top] = null;
                Object objTmp3 = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp3;
                objStack[top - 1] = objTmp2;
                return 0;
            }
            // Pops the top object into cell 21, then restores stackTop and nulls the top slot, so
            // the depth is unchanged and that slot is left empty.
            case 48: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[21] = objTmp;
                this.stackTop = readIndexTmp;
                objStack[this.stackTop - 1] = null;
                return 0;
            }
            // Swaps the top two objects and then drops the new top, so the old top object stays in
            // slot top-2 and the old second object is discarded.
            case 49: {
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                Object objTmp1 = objStack[this.stackTop - 2];
                objStack[this.stackTop - 2] = null;
                objStack[this.stackTop - 1] = objTmp1;
                objStack[this.stackTop - 2] = objTmp;
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                objStack[readIndexTmp - 1] = null;

                return 0;
            }
            // Rearranges A, B into B, B, A as opcode 41 does and then pushes int 0; index is
            // top+1, the slot that receives the 0.
            case 50: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                Object objTmp1 = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 1] = objTmp1;
                objStack[top - 2] = objTmp;
                Object objTmp2 = objStack[top];
                objStack[top] = null;
                Object objTmp3 = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp3;
                objStack[top - 1] = objTmp2;
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 0;
                return 0;
            }
            // Moves the object at top-2 up into top-1 and copies int top-1 down into top-2. It
            // then stores that object into the Object[] at top-3 at that int index and puts cell
            // 28 in the array's slot, ending at stackTop top-2.
            case 51: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 1] = objTmp;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 1];
                int index = top - 3;
                this.stackTop = index;
                Object objTmp1 = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp1;
                int index2 = intStack[top - 2];
                Object objTmp2 = objStack[top - 1];
                objStack[top - 1] = null;
                array[index2] = objTmp2;
                this.stackTop = top - 2;
                objStack[index] = objStack[28];
                return 0;
            }
            // Pushes cell 29 and then int 0.
            case 52: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[29];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Rotates the top three objects so the top one goes to the bottom: A, B, C becomes C,
            // A, B. Slot top is used as scratch and cleared at the end, so the depth is unchanged.
            case 53: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                Object objTmp1 = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 1] = objTmp1;
                Object objTmp2 = objStack[top - 3];
                objStack[top - 3] = null;
                objStack[top - 2] = objTmp2;
                objStack[top - 3] = objTmp;
                this.stackTop = top;
                objStack[top] = null;
                return 0;
            }
            // Pops the top int into int cell 22.
            case 54: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[22] = intStack[this.stackTop];
                return 0;
            }
            // Pops the top object into cell 23.
            case 55: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[23] = objTmp;
                return 0;
            }
            // Pushes int 28.
            case 56: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 28;
                this.stackTop++;
                return 0;
            }
            // Pops two ints and sets condition to 0 when lower < upper and to 1 otherwise; 2 and 2
            // give 1.
            case 57: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                this.stackTop--;
                this.condition = this.intStack[this.stackTop] < this.intStack[readIndexTmp - 1] ? 0 : taken;
                return 0;
            }
            // Pushes cell 23 and then int 15.
            case 58: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[23];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 15;
                this.stackTop++;
                return 0;
            }
            // Pushes floatArg onto the float stack.
            case 59: {
                float[] floatStack = this.floatStack;
                floatStack[this.stackTop] = this.floatArg;
                this.stackTop++;
                return 0;
            }
            // Pushes float 0.
            case 60: {
                float[] floatStack = this.floatStack;
                floatStack[this.stackTop] = 0f;
                this.stackTop++;
                return 0;
            }
            // Pops two floats and leaves an int: 1 when lower > upper, 0 when they are equal, -1
            // otherwise. A NaN on either side fails both tests and gives -1.
            case 61: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                float[] floatStack = this.floatStack;
                float left = floatStack[top - 2];
                float right = floatStack[index];
                intStack[top - 2] = left > right ? 1 : left == right ? 0 : -1;
                return 0;
            }
            // Pushes ints 35, 0 and 0.
            case 62: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 35;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Adds the top two ints into one (5 and 2 give 7), then writes 20592 and 0 above it,
            // so stackTop ends one higher than it started.
            case 63: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 20592;
                this.stackTop = top + 1;
                intStack[top] = 0;
                return 0;
            }
            // Narrows the top int to its unsigned 16-bit value in place.
            case 64: {
                int[] intStack = this.intStack;
                intStack[this.stackTop - 1] = (char) intStack[this.stackTop - 1];
                return 0;
            }
            // Copies the top object under the one below it: A, B becomes B, A, B, with one more
            // slot.
            case 65: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                Object objTmp1 = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 1] = objTmp1;
                objStack[top - 2] = objTmp;
                return 0;
            }
            // The same shuffle and store as opcode 51 without pushing cell 28 afterward, so
            // stackTop ends at top-3.
            case 66: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 1] = objTmp;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 1];
                int index = top - 3;
                this.stackTop = index;
                Object objTmp1 = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp1;
                int index2 = intStack[top - 2];
                Object objTmp2 = objStack[top - 1];
                objStack[top - 1] = null;
                array[index2] = objTmp2;
                return 0;
            }
            // Pushes int 33; stackTop is raised first and the write then targets the slot just
            // claimed, the same slot a write-then-increment push would use.
            case 67: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 33;
                return 0;
            }
            // Pushes int 16.
            case 68: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 16;
                return 0;
            }
            // Pops the shift count and arithmetic-shifts the next int right. Java uses only the
            // low five bits of the count, so 32 shifts by 0, and -16 >> 2 gives -4.
            case 69: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] >> intStack[index];
                return 0;
            }
            // Pops two ints and leaves their sum, wrapping on overflow.
            case 70: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                return 0;
            }
            // Pushes int 17.
            case 71: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 17;
                return 0;
            }
            // Pushes int 48.
            case 72: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 48;
                this.stackTop++;
                return 0;
            }
            // Pops an int and sets condition to 0 when it is zero and to 1 otherwise.
            case 73: {

                this.stackTop--;
                this.condition = this.intStack[this.stackTop] == 0 ? 0 : taken;
                return 0;
            }
            // Pushes int 18.
            case 74: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 18;
                return 0;
            }
            // Pushes int 8.
            case 75: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 8;
                this.stackTop++;
                return 0;
            }
            // Shifts top-2 right by top-1, then adds that result to top-3, freeing two slots. For
            // 100, 64 and 4 the shift gives 4 and the result is 104.
            case 76: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] >> intStack[index];
                int index2 = this.stackTop = top - 2;
                intStack[top - 3] = intStack[top - 3] + intStack[index2];
                return 0;
            }
            // Pushes cell 29 and index 0, then pops the index and replaces the pushed object with
            // element 0 of it as an Object[]; the net effect is one push of cell 29's first
            // element.
            case 77: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[29];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 0;
                int index2 = this.stackTop = top + 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[top] = ((Object[]) objTmp)[intStack[index2]];
                return 0;
            }
            // Pushes cell 27.
            case 78: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[27];
                return 0;
            }
            // Pops the top object into cell 23 and puts cell 19 in its place, so the depth is
            // unchanged.
            case 79: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[23] = objTmp;
                this.stackTop++;
                objStack[this.stackTop - 1] = objStack[19];
                return 0;
            }
            // Swaps the top two objects and then pushes int 0.
            case 80: {
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                Object objTmp1 = objStack[this.stackTop - 2];
                objStack[this.stackTop - 2] = null;
                objStack[this.stackTop - 1] = objTmp1;
                objStack[this.stackTop - 2] = objTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Pushes int 19.
            case 81: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 19;
                return 0;
            }
            // Pushes ints 48 and 0.
            case 82: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 48;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Pushes int 7.
            case 83: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 7;
                return 0;
            }
            // Pushes cell 23.
            case 84: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[23];
                this.stackTop++;
                return 0;
            }
            // Pushes ints 11 and 1.
            case 85: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 11;
                this.stackTop++;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Pushes int 2.
            case 86: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 2;
                return 0;
            }
            // With object A and int x at top-2 and object B at top-1, adds one slot and leaves B
            // in top-2 and top-1 (A is overwritten), a null object in the new top, and x in the
            // int entries of top-1 and top.
            case 87: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                int[] intStack = this.intStack;
                intStack[top - 1] = intStack[top - 2];
                objStack[top - 2] = objTmp;
                intStack[top] = intStack[top - 1];
                Object objTmp1 = objStack[top];
                objStack[top] = null;
                objStack[top - 1] = objTmp1;
                return 0;
            }
            // With object A and int x at top-2 and object B at top-1, adds one slot and leaves B
            // at top-2, null at top-1 and B again at top, copying x into int top-1.
            case 88: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                int[] intStack = this.intStack;
                intStack[top - 1] = intStack[top - 2];
                objStack[top - 2] = objTmp;
                return 0;
            }
            // Copies int top-2 into top-1 and moves the object at top-1 down into top-2,
            // overwriting it and clearing top-1; the depth is unchanged.
            case 89: {
                int[] intStack = this.intStack;
                intStack[this.stackTop - 1] = intStack[this.stackTop - 2];
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                objStack[this.stackTop - 2] = objTmp;
                return 0;
            }
            // Pushes ints 18 and 0.
            case 90: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 18;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Adds the top two ints into one and then writes 1 above the sum, so the depth ends
            // where it started.
            case 91: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 1;
                return 0;
            }
            // Duplicates the top object and then pushes int 1.
            case 92: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[this.stackTop - 1];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Pops the top object into cell 23 and writes cell 20 into the same slot, so the depth
            // is unchanged.
            case 93: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[23] = objTmp;
                this.stackTop = readIndexTmp;
                objStack[this.stackTop - 1] = objStack[20];
                return 0;
            }
            // Pushes int 12.
            case 94: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 12;
                return 0;
            }
            // Pushes int 49.
            case 95: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 49;
                this.stackTop++;
                return 0;
            }
            // Pushes longValue onto the long stack, taking one shared slot.
            case 96: {
                long[] longStack = this.longStack;
                longStack[this.stackTop] = this.longValue;
                this.stackTop++;
                return 0;
            }
            // Pushes long 0.
            case 97: {
                long[] longStack = this.longStack;
                longStack[this.stackTop] = 0L;
                this.stackTop++;
                return 0;
            }
            // Pops two longs and leaves Long.compare(lower, upper) as an int, which is -1, 0 or 1.
            case 98: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                long[] longStack = this.longStack;
                intStack[top - 2] = Long.compare(longStack[top - 2], longStack[index]);
                return 0;
            }
            // Subtracts top from next, writes 9 above the difference and pushes 0, so stackTop
            // ends one higher.
            case 99: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                this.stackTop = top;
                intStack[index] = 9;
                this.stackTop = top + 1;
                intStack[top] = 0;
                return 0;
            }
            // Adds the top two ints and writes 29344 above the sum, so the depth is unchanged.
            case 100: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 29344;
                return 0;
            }
            // Subtracts and then narrows the result to its unsigned 16-bit value; 3 - 5 gives -2,
            // which becomes 65534.
            case 101: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                intStack[top - 2] = (char) intStack[top - 2];
                return 0;
            }
            // Pushes ints 37 and 0.
            case 102: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 37;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Pushes int 59.
            case 103: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 59;
                this.stackTop++;
                return 0;
            }
            // Pushes ints 0 and 0.
            case 104: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Subtracts top from next and writes 7 above the difference, so the depth is
            // unchanged.
            case 105: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                this.stackTop = top;
                intStack[index] = 7;
                return 0;
            }
            // Pushes cell 19.
            case 106: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[19];
                this.stackTop++;
                return 0;
            }
            // Pushes cell 14.
            case 107: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[14];
                this.stackTop++;
                return 0;
            }
            // Pops the top object into cell 14, restores the depth, and writes int cell 22 into
            // the same slot, whose object entry is left null.
            case 108: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[14] = objTmp;
                this.stackTop = readIndexTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop - 1] = intStack[22];
                return 0;
            }
            // Pushes int 65.
            case 109: {
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop - 1] = 65;
                return 0;
            }
            // Compares the top long with 0 in place: the 0 goes into scratch slot top, stackTop is
            // moved back, and slot top-1 receives Long.compare as an int, so -7 gives -1. The
            // depth is unchanged.
            case 110: {
                long[] longStack = this.longStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                longStack[top] = 0L;
                this.stackTop = top;
                int[] intStack = this.intStack;
                int index = top - 1;
                intStack[index] = Long.compare(longStack[top - 1], longStack[top]);
                return 0;
            }
            // Pushes ints 20, 0 and 0.
            case 111: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 20;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Shifts top-2 right by top-1, subtracts that from top-3, and narrows the result to an
            // unsigned 16-bit value, freeing two slots. For 10, 16 and 2 it leaves 10 - 4 = 6.
            case 112: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] >> intStack[index];
                int index2 = this.stackTop = top - 2;
                intStack[top - 3] = intStack[top - 3] - intStack[index2];
                intStack[top - 3] = (char) intStack[top - 3];
                return 0;
            }
            // Pushes cell 14 and then int 1.
            case 113: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[14];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Pushes int 87.
            case 114: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 87;
                return 0;
            }
            // Adds the top two ints into one, writes 1 in the next int slot, and pushes long 0 in
            // the slot after it, so stackTop ends one higher.
            case 115: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 1;
                long[] longStack = this.longStack;
                this.stackTop = top + 1;
                longStack[top] = 0L;
                return 0;
            }
            // Copies the long at readIndex into longResult and advances readIndex, in the same
            // read-back scheme opcode 4 sets up.
            case 116: {
                this.longResult = this.longStack[this.readIndex++];
                return 0;
            }
            // Shifts the top int right by 16 in place, using slot top as scratch for the count;
            // 196608 gives 3.
            case 117: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 16;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] >> intStack[top];
                return 0;
            }
            // Shifts top-2 right by top-1, subtracts the result from top-3, then writes 0 into
            // top-2 and keeps it, so the depth falls by one.
            case 118: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] >> intStack[index];
                int index2 = top - 2;
                this.stackTop = index2;
                intStack[top - 3] = intStack[top - 3] - intStack[index2];
                this.stackTop = top - 1;
                intStack[index2] = 0;
                return 0;
            }
            // Rearranges A, B into B, B, A as opcode 41 does and then pushes int 1.
            case 119: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                Object objTmp1 = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 1] = objTmp1;
                objStack[top - 2] = objTmp;
                Object objTmp2 = objStack[top];
                objStack[top] = null;
                Object objTmp3 = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp3;
                objStack[top - 1] = objTmp2;
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 1;
                return 0;
            }
            // Performs opcode 66's store with stackTop ending at top-2, then rearranges the two
            // objects below. With X at top-5 and Y at top-4 it leaves Y, X, Y in top-5 through
            // top-3.
            case 120: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 1] = objTmp;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 1];
                int index = top - 3;
                this.stackTop = index;
                Object objTmp1 = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp1;
                int index2 = intStack[top - 2];
                Object objTmp2 = objStack[top - 1];
                objStack[top - 1] = null;
                array[index2] = objTmp2;
                this.stackTop = top - 2;
                Object objTmp3 = objStack[top - 4];
                objStack[top - 4] = null;
                objStack[index] = objTmp3;
                Object objTmp4 = objStack[top - 5];
                objStack[top - 5] = null;
                objStack[top - 4] = objTmp4;
                objStack[top - 5] = objTmp3;
                return 0;
            }
            // Pushes int 31.
            case 121: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 31;
                return 0;
            }
            // Compares the two top longs, adds the -1/0/1 result to the int at top-3, then writes
            // 1 into top-2 and keeps it, so the depth falls by one.
            case 122: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                long[] longStack = this.longStack;
                intStack[top - 2] = Long.compare(longStack[top - 2], longStack[index]);
                int index2 = top - 2;
                this.stackTop = index2;
                intStack[top - 3] = intStack[top - 3] + intStack[index2];
                this.stackTop = top - 1;
                intStack[index2] = 1;
                return 0;
            }
            // Pushes cell 27 and then int 2.
            case 123: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[27];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 2;
                this.stackTop++;
                return 0;
            }
            // Stores into the Object[] at top-3 as opcode 46 does, then copies the object at top-4
            // into top-3 and writes int 1 into top-2, ending at stackTop top-1.
            case 124: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp;
                int[] intStack = this.intStack;
                int index2 = intStack[top - 2];
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                array[index2] = objTmp1;
                int index3 = this.stackTop = top - 2;
                objStack[index] = objStack[top - 4];
                this.stackTop = top - 1;
                intStack[index3] = 1;
                return 0;
            }
            // Copies the top object into cell 19 through scratch slot top, then pushes cell 14
            // into that slot, so stackTop ends one higher.
            case 125: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[19] = objTmp;
                this.stackTop = top + 1;
                objStack[top] = objStack[14];
                return 0;
            }
            // Pops the top object into cell 19 and writes cell 13 into the same slot.
            case 126: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[19] = objTmp;
                this.stackTop = top;
                objStack[index] = objStack[13];
                return 0;
            }
            // Pushes int 88.
            case 127: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 88;
                return 0;
            }
            // Adds the top two ints and writes 26 above the sum, so the depth is unchanged.
            case 128: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 26;
                return 0;
            }
            // Shifts the top int right by 16 and subtracts the result from the int below, freeing
            // one slot; 10 and 196608 give 10 - 3 = 7.
            case 129: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 16;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] >> intStack[top];
                int index = this.stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                return 0;
            }
            // Pushes int -1.
            case 130: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = -1;
                return 0;
            }
            // Pushes int 114.
            case 131: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 114;
                return 0;
            }
            // Pushes int 22.
            case 132: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 22;
                return 0;
            }
            // Pushes int 18 and then long 0, each taking its own shared slot.
            case 133: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 18;
                this.stackTop++;
                long[] longStack = this.longStack;
                longStack[this.stackTop] = 0L;
                this.stackTop++;
                return 0;
            }
            // Pops an object and sets condition to 0 when it is non-null and to 1 when it is null.
            case 134: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                this.condition = objTmp != null ? 0 : taken;
                return 0;
            }
            // Clears the top object and then puts stackTop back, so the depth is unchanged and the
            // top slot is left null. readIndexTmp only remembers the old top; the readIndex field
            // is not touched.
            case 135: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;
                this.stackTop = readIndexTmp;
                objStack[this.stackTop - 1] = null;
                return 0;
            }
            // Pops the top int into int cell 17, restores the depth, and nulls the object entry of
            // that slot.
            case 136: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[17] = intStack[this.stackTop];
                Object[] objStack = this.objectStack;
                this.stackTop = readIndexTmp;
                objStack[this.stackTop - 1] = null;
                return 0;
            }
            // Pushes int cell 22.
            case 137: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[22];
                return 0;
            }
            // Pushes int cell 15 and then int 1.
            case 138: {
                int[] intStack = this.intStack;
                int[] intStack2 = this.intStack;
                intStack[this.stackTop] = intStack2[15];
                this.stackTop++;
                intStack2 = this.intStack;
                intStack2[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Subtracts top from next and writes 19 above the difference, so the depth is
            // unchanged.
            case 139: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                this.stackTop = top;
                intStack[index] = 19;
                return 0;
            }
            // Shifts the top int right by 16 and adds the result to the int below, freeing one
            // slot.
            case 140: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 16;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] >> intStack[top];
                int index = this.stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                return 0;
            }
            // Pushes int 86.
            case 141: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 86;
                return 0;
            }
            // Pushes int 3.
            case 142: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 3;
                return 0;
            }
            // Compares the top long with 0 and subtracts the -1/0/1 result from the int below,
            // freeing one slot; 10 over long 5 gives 10 - 1 = 9.
            case 143: {
                long[] longStack = this.longStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                longStack[top] = 0L;
                this.stackTop = top;
                int[] intStack = this.intStack;
                intStack[top - 1] = Long.compare(longStack[top - 1], longStack[top]);
                int index = this.stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                return 0;
            }
            // Shifts the top int right by 16 in place and then pushes 15.
            case 144: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 16;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] >> intStack[top];
                this.stackTop = top + 1;
                intStack[top] = 15;
                return 0;
            }
            // Adds the top two ints and writes -1 above the sum, so the depth is unchanged.
            case 145: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = -1;
                return 0;
            }
            // Stores into the Object[] at top-3 as opcode 43 does and ends at top-2, then
            // rearranges the objects X at top-5 and Y at top-4 into Y, Y, X across top-5 through
            // top-3.
            case 146: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp;
                int index2 = this.intStack[top - 2];
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                array[index2] = objTmp1;
                this.stackTop = top - 2;
                Object objTmp2 = objStack[top - 4];
                objStack[top - 4] = null;
                objStack[index] = objTmp2;
                Object objTmp3 = objStack[top - 5];
                objStack[top - 5] = null;
                objStack[top - 4] = objTmp3;
                objStack[top - 5] = objTmp2;
                Object objTmp4 = objStack[top - 3];
                objStack[top - 3] = null;
                Object objTmp5 = objStack[top - 4];
                objStack[top - 4] = null;
                objStack[top - 3] = objTmp5;
                objStack[top - 4] = objTmp4;
                return 0;
            }
            // Inserts int 0 under the top object: the object moves up one slot, and both top-1 and
            // the new top get int 0.
            case 147: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 0;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                intStack[top - 1] = intStack[top];
                return 0;
            }
            // Pushes int 29.
            case 148: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 29;
                this.stackTop++;
                return 0;
            }
            // Compares the top float with 0.0 and adds the -1/0/1 result to the int below, freeing
            // one slot; NaN counts as -1.
            case 149: {
                float[] floatStack = this.floatStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                floatStack[top] = 0.0F;
                this.stackTop = top;
                int[] intStack = this.intStack;
                float left = floatStack[top - 1];
                float right = floatStack[top];
                intStack[top - 1] = left > right ? 1 : left == right ? 0 : -1;
                int index = this.stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                return 0;
            }
            // Pops the top object into cell 22.
            case 150: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[22] = objTmp;
                return 0;
            }
            // Pushes cell 22.
            case 151: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[22];
                return 0;
            }
            // Pushes int 50.
            case 152: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 50;
                this.stackTop++;
                return 0;
            }
            // Copies cell 19 into cell 18 through scratch slot top, which is left null; the depth
            // is unchanged.
            case 153: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[19];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[18] = objTmp;
                return 0;
            }
            // Pushes int cell 17.
            case 154: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[17];
                return 0;
            }
            // Pushes cell 21.
            case 155: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[21];
                return 0;
            }
            // Pushes cell 20.
            case 156: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[20];
                return 0;
            }
            // Pushes int 131.
            case 157: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 131;
                return 0;
            }
            // Pushes int 4.
            case 158: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 4;
                return 0;
            }
            // Compares the top long with 0 and adds the -1/0/1 result to the int below, freeing
            // one slot.
            case 159: {
                long[] longStack = this.longStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                longStack[top] = 0L;
                this.stackTop = top;
                int[] intStack = this.intStack;
                intStack[top - 1] = Long.compare(longStack[top - 1], longStack[top]);
                int index = this.stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                return 0;
            }
            // Adds the top two ints and narrows the sum to an unsigned 16-bit value; 65535 + 2
            // gives 1.
            case 160: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                intStack[top - 2] = (char) intStack[top - 2];
                return 0;
            }
            // Puts index 0 under the top object as opcode 147 does, then stores that object into
            // element 0 of the Object[] at top-2 and pops everything down to top-2.
            case 161: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 0;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                intStack[top - 1] = intStack[top];
                int index = top - 2;
                this.stackTop = index;
                Object objTmp1 = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp1;
                int index2 = intStack[top - 1];
                Object objTmp2 = objStack[top];
                objStack[top] = null;
                array[index2] = objTmp2;
                return 0;
            }
            // Inserts a null object under the top one, adding one slot.
            case 162: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = null;
                Object objTmp = objStack[top];
                objStack[top] = null;
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp1;
                objStack[top - 1] = objTmp;
                return 0;
            }
            // Pops the top object into cell 14, puts cell 19 in its slot, and then replaces it
            // with that Object[]'s length as an int, clearing the object entry; the depth is
            // unchanged.
            case 163: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[14] = objTmp;
                this.stackTop = top;
                objStack[index] = objStack[19];
                int[] intStack = this.intStack;
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                intStack[top - 1] = ((Object[]) objTmp1).length;
                return 0;
            }
            // Pops the top int into int cell 23.
            case 164: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[23] = intStack[this.stackTop];
                return 0;
            }
            // Pops the top int into int cell 24.
            case 165: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[24] = intStack[this.stackTop];
                return 0;
            }
            // Pushes int cell 24 and then int cell 23.
            case 166: {
                int[] intStack = this.intStack;
                int[] intStack2 = this.intStack;
                intStack[this.stackTop] = intStack2[24];
                this.stackTop++;
                intStack2 = this.intStack;
                intStack2[this.stackTop] = intStack2[23];
                this.stackTop++;
                return 0;
            }
            // Pushes cell 19 and then int cell 24, an array-and-index pair.
            case 167: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[19];
                this.stackTop++;
                int[] intStack = this.intStack;
                int[] intStack2 = this.intStack;
                intStack[this.stackTop] = intStack2[24];
                this.stackTop++;
                return 0;
            }
            // Pops the top object into cell 25.
            case 168: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[25] = objTmp;
                return 0;
            }
            // Pushes cell 25.
            case 169: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[25];
                return 0;
            }
            // Compares the two top longs and adds the -1/0/1 result to the int at top-3, freeing
            // two slots.
            case 170: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                long[] longStack = this.longStack;
                intStack[top - 2] = Long.compare(longStack[top - 2], longStack[index]);
                int index2 = this.stackTop = top - 2;
                intStack[top - 3] = intStack[top - 3] + intStack[index2];
                return 0;
            }
            // Pushes int 11.
            case 171: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 11;
                return 0;
            }
            // Swaps the two top objects and then pushes a null object.
            case 172: {
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                Object objTmp1 = objStack[this.stackTop - 2];
                objStack[this.stackTop - 2] = null;
                objStack[this.stackTop - 1] = objTmp1;
                objStack[this.stackTop - 2] = objTmp;
                objStack[this.stackTop] = null;
                this.stackTop++;
                return 0;
            }
            // Increments int cell 24 in place without touching the stack.
            case 173: {
                this.intStack[24]++;
                return 0;
            }
            // Copies the top object under the two below it: A, B, C becomes C, A, B, C, with one
            // more slot.
            case 174: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                Object objTmp1 = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 1] = objTmp1;
                Object objTmp2 = objStack[top - 3];
                objStack[top - 3] = null;
                objStack[top - 2] = objTmp2;
                objStack[top - 3] = objTmp;
                return 0;
            }
            // Pushes cell 21 and then cell 20.
            case 175: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[21];
                this.stackTop++;
                objStack[this.stackTop++] = this.objectStack[20];
                return 0;
            }
            // Subtracts top from next and writes 26 above the difference, so the depth is
            // unchanged.
            case 176: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                this.stackTop = top;
                intStack[index] = 26;
                return 0;
            }
            // Shifts top-2 right by top-1, narrows the result to an unsigned 16-bit value, and
            // writes 1 above it, so the depth is unchanged.
            case 177: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] >> intStack[index];
                intStack[top - 2] = (char) intStack[top - 2];
                this.stackTop = top;
                intStack[index] = 1;
                return 0;
            }
            // Pushes int 115.
            case 178: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 115;
                this.stackTop++;
                return 0;
            }
            // Pushes int 66.
            case 179: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 66;
                this.stackTop++;
                return 0;
            }
            // Pushes int cell 15 ANDed with 2 as one value; a cell 15 of 7 pushes 2.
            case 180: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = intStack[15];
                this.stackTop = top + 2;
                intStack[index] = 2;
                int index2 = this.stackTop = top + 1;
                int value = intStack[top];
                intStack[top] = intStack[index2] & value;
                return 0;
            }
            // Sets int cell 17 to 51 through scratch slot top; the depth is unchanged.
            case 181: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 51;
                this.stackTop = top;
                intStack[17] = intStack[top];
                return 0;
            }
            // Pushes cell 28.
            case 182: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[28];
                return 0;
            }
            // Pops the top object into cell 13.
            case 183: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[13] = objTmp;
                return 0;
            }
            // Pushes int cell 17 and then the objects in cells 18 and 16.
            case 184: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[17];
                this.stackTop++;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                objStack[this.stackTop] = objStack[16];
                this.stackTop++;
                return 0;
            }
            // Nulls every object slot below stackTop and restarts the stack with rootObject alone
            // at slot 0. Cells at or above the old top keep their objects, and the int, long,
            // float and double arrays are not cleared.
            case 185: {
                // Walks down from the highest occupied slot; with stackTop 3 it nulls slots 2, 1
                // and 0, and with stackTop 0 it does nothing.
                for (int i = this.stackTop - 1; i >= 0; i--) {
                    this.objectStack[i] = null;
                }
                this.stackTop = 1;
                this.objectStack[0] = this.rootObject;
                return 0;
            }
            // Copies the top object into cell 21 and leaves it on the stack.
            case 186: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[21] = objTmp;
                this.stackTop = top;
                objStack[index] = objTmp;
                return 0;
            }
            // Pops the top object into cell 15.
            case 187: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[15] = objTmp;
                return 0;
            }
            // Pushes cell 15.
            case 188: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[15];
                this.stackTop++;
                return 0;
            }
            // Pushes int 137.
            case 189: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 137;
                this.stackTop++;
                return 0;
            }
            // Compares the two top floats, subtracts the -1/0/1 result from the int at top-3, then
            // writes 5 into top-2 and keeps it, so the depth falls by one.
            case 190: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                float[] floatStack = this.floatStack;
                float left = floatStack[top - 2];
                float right = floatStack[index];
                intStack[top - 2] = left > right ? 1 : left == right ? 0 : -1;
                int index2 = top - 2;
                this.stackTop = index2;
                intStack[top - 3] = intStack[top - 3] - intStack[index2];
                this.stackTop = top - 1;
                intStack[index2] = 5;
                return 0;
            }
            // Pushes cells 13 and 15 as objects and then int cell 14.
            case 191: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[13];
                this.stackTop++;
                objStack[this.stackTop] = objStack[15];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[14];
                this.stackTop++;
                return 0;
            }
            // Copies the top object into cell 13 through a scratch slot; the depth is unchanged.
            case 192: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[13] = objTmp;
                return 0;
            }
            // Pops the top object into cell 16, restores the depth, and writes cell 13 into that
            // slot.
            case 193: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[16] = objTmp;
                this.stackTop = readIndexTmp;
                objStack[this.stackTop - 1] = objStack[13];
                return 0;
            }
            // Pops the top object into cell 17.
            case 194: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[17] = objTmp;
                return 0;
            }
            // Pops the top int into int cell 13.
            case 195: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[13] = intStack[this.stackTop];
                return 0;
            }
            // Duplicates the top object and then pushes ints 0 and 1.
            case 196: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[this.stackTop - 1];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Replaces the top int with a new int[] of that length in the same slot's object
            // entry; a negative length raises NegativeArraySizeException, and the int entry keeps
            // the length.
            case 197: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop - 1] = new int[this.intStack[this.stackTop - 1]];
                return 0;
            }
            // Duplicates the top object, then pushes int cell 13 and cell 17.
            case 198: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[this.stackTop - 1];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[13];
                this.stackTop++;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;
                return 0;
            }
            // Pops the top int into int cell 24 and then the next object into cell 23, in that
            // order.
            case 199: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[24] = intStack[this.stackTop];
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[23] = objTmp;
                return 0;
            }
            // Nulls the top object and writes cell 23 into that slot, so the depth is unchanged.
            case 200: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;
                this.stackTop = readIndexTmp;
                objStack[this.stackTop - 1] = objStack[23];
                return 0;
            }
            // Pushes int cell 24.
            case 201: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[24];
                return 0;
            }
            // Stores the top int into element 0 of the int[] below it and pops both. The pushed 0
            // is swapped under the value so that the index sits at top-1 and the value at top when
            // the store reads them.
            case 202: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 0;
                int swap = intStack[top];
                intStack[top] = intStack[top - 1];
                intStack[top - 1] = swap;
                int index = top - 2;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                ((int[]) objTmp)[intStack[top - 1]] = intStack[top];
                return 0;
            }
            // Inserts int 1 under the top object: the object moves up one slot, and both top-1 and
            // the new top get int 1.
            case 203: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 1;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                intStack[top - 1] = intStack[top];
                return 0;
            }
            // Pushes cell 16.
            case 204: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[16];
                this.stackTop++;
                return 0;
            }
            // Pops the top object into cell 17 and pushes int 2 into the freed slot, so the depth
            // is unchanged.
            case 205: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[17] = objTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 2;
                this.stackTop++;
                return 0;
            }
            // Pushes ints 0 and 1 and puts a new int[1] into the object entry of the slot holding
            // the 1, so that slot carries both a length and an array.
            case 206: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = 0;
                this.stackTop = top + 2;
                intStack[index] = 1;
                this.objectStack[top + 1] = new int[intStack[top + 1]];
                return 0;
            }
            // Stores into the Object[] at top-3 as opcode 43 does, copies the object at top-4 into
            // top-3, and then drops top-3 and nulls it, so stackTop ends at top-3.
            case 207: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp;
                int index2 = this.intStack[top - 2];
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                array[index2] = objTmp1;
                this.stackTop = top - 2;
                objStack[index] = objStack[top - 4];
                objStack[this.stackTop = top - 3] = null;
                return 0;
            }
            // Copies cell 17 into cell 25 through a scratch slot; the depth is unchanged.
            case 208: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[17];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[25] = objTmp;
                return 0;
            }
            // Writes cell 23 into scratch slot top and clears it again, so the only lasting effect
            // is that slot being null.
            case 209: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[23];
                this.stackTop = top;
                objStack[top] = null;
                return 0;
            }
            // Shuffles the object and int down as opcode 42 does and then pushes int 0.
            case 210: {
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 2];
                objStack[this.stackTop - 2] = null;
                objStack[this.stackTop - 1] = objTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop - 2] = intStack[this.stackTop - 1];
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Copies int top-2 into top-1, moves the top object down into top-2, then pushes 0 and
            // swaps the top two ints, so top-1 ends with 0 and the new top holds the copied int.
            case 211: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                intStack[top - 1] = intStack[top - 2];
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top - 2] = objTmp;
                this.stackTop = top + 1;
                intStack[top] = 0;
                int swap = intStack[top];
                intStack[top] = intStack[top - 1];
                intStack[top - 1] = swap;
                return 0;
            }
            // Int array store with the int[] at top-3, the index at top-2 and the value at top-1;
            // all three are popped.
            case 212: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                int[] intArray = (int[]) objTmp;
                int[] intStack = this.intStack;
                intArray[intStack[top - 2]] = intStack[top - 1];
                return 0;
            }
            // Like opcode 161 but uses index 1: it stores the top object into element 1 of the
            // Object[] beneath it and pops both.
            case 213: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 1;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                intStack[top - 1] = intStack[top];
                int index = top - 2;
                this.stackTop = index;
                Object objTmp1 = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp1;
                int index2 = intStack[top - 1];
                Object objTmp2 = objStack[top];
                objStack[top] = null;
                array[index2] = objTmp2;
                return 0;
            }
            // Pushes int cell 14 and then int 32.
            case 214: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[14];
                this.stackTop++;
                intStack[this.stackTop] = 32;
                this.stackTop++;
                return 0;
            }
            // Stores into the Object[] at top-3 as opcode 43 does, then copies the object at top-4
            // into top-3, ending at stackTop top-2.
            case 215: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp;
                int index2 = this.intStack[top - 2];
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                array[index2] = objTmp1;
                this.stackTop = top - 2;
                objStack[index] = objStack[top - 4];
                return 0;
            }
            // Replaces the top object with a copy of the one below it and then pushes int 58.
            case 216: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;
                this.stackTop++;
                objStack[this.stackTop - 1] = objStack[this.stackTop - 2];
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 58;
                this.stackTop++;
                return 0;
            }
            // Pops the top int into int cell 24, then copies the object now on top into cell 23
            // and leaves it on the stack; the depth falls by one.
            case 217: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[24] = intStack[index];
                int index2 = top - 2;
                this.stackTop = index2;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index2];
                objStack[index2] = null;
                objStack[23] = objTmp;
                this.stackTop = top - 1;
                objStack[index2] = objTmp;
                return 0;
            }
            // Pushes cell 23 and int cell 24, then moves the object up one slot and copies the int
            // down, so both slots carry int cell 24 while the lower object entry is null.
            case 218: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[23];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = intStack[24];
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[top + 1] = objTmp;
                intStack[top] = intStack[top + 1];
                return 0;
            }
            // Pushes cell 23, cell 25 and then int 1, an array, a value and an index.
            case 219: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[23];
                this.stackTop++;
                objStack[this.stackTop] = objStack[25];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Replaces the top int with a new int[] of that length and stores it into the Object[]
            // at top-3 at the index held at top-2, popping all three.
            case 220: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int[] intStack = this.intStack;
                objStack[top - 1] = new int[intStack[top - 1]];
                int index = top - 3;
                this.stackTop = index;
                Object objTmp = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp;
                int index2 = intStack[top - 2];
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                array[index2] = objTmp1;
                return 0;
            }
            // Copies the top object into scratch slot top and clears it, so only that slot
            // changes.
            case 221: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                this.stackTop = top;
                objStack[top] = null;
                return 0;
            }
            // Pushes int 0, then pushes cell 17 and pops it into cell 25, so the net effect is one
            // push of 0 and cell 25 = cell 17.
            case 222: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = 0;
                Object[] objStack = this.objectStack;
                this.stackTop = top + 2;
                objStack[index] = objStack[17];
                int index2 = top + 1;
                this.stackTop = index2;
                Object objTmp = objStack[index2];
                objStack[index2] = null;
                objStack[25] = objTmp;
                return 0;
            }
            // Copies the top object into cell 23 and then drops it, nulling its slot.
            case 223: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[23] = objTmp;
                this.stackTop = top;
                objStack[index] = objTmp;
                objStack[this.stackTop = top - 1] = null;
                return 0;
            }
            // Pushes int cell 24 under the top object: the object moves up one slot and both top-1
            // and the new top get that int.
            case 224: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[24];
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                intStack[top - 1] = intStack[top];
                return 0;
            }
            // Copies int top-2 into top-1, moves the top object down into top-2, and pushes int 0.
            case 225: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                intStack[top - 1] = intStack[top - 2];
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top - 2] = objTmp;
                this.stackTop = top + 1;
                intStack[top] = 0;
                return 0;
            }
            // Swaps the top two ints and then does an int[] store with the array at top-3, so the
            // value that was on top becomes the index and the one below it becomes the stored
            // value, the reverse of opcode 212.
            case 226: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int swap = intStack[top - 1];
                intStack[top - 1] = intStack[top - 2];
                intStack[top - 2] = swap;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                ((int[]) objTmp)[intStack[top - 2]] = intStack[top - 1];
                return 0;
            }
            // Pushes cell 25 and then int 1.
            case 227: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[25];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Pushes cell 16 twice.
            case 228: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[16];
                this.stackTop++;
                objStack[this.stackTop] = objStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            // Subtracts 2 from the top int in place.
            case 229: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 2;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] - intStack[top];
                return 0;
            }
            // Pops the top int into int cell 18.
            case 230: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[18] = intStack[this.stackTop];
                return 0;
            }
            // Subtracts top from next and pops the difference into int cell 19, freeing two slots.
            case 231: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                intStack[19] = intStack[this.stackTop = top - 2];
                return 0;
            }
            // Pushes int cell 19.
            case 232: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[19];
                return 0;
            }
            // Pops an int and sets condition to 0 when it is negative and to 1 otherwise.
            case 233: {

                this.stackTop--;
                this.condition = this.intStack[this.stackTop] < 0 ? 0 : taken;
                return 0;
            }
            // Pushes cell 17.
            case 234: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[17];
                return 0;
            }
            // Pushes cell 22 and then int 0.
            case 235: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[22];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Pushes element 0 of the Object[] in cell 22, using the pushed index 0 and then
            // popping it.
            case 236: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[22];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 0;
                int index2 = this.stackTop = top + 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[top] = ((Object[]) objTmp)[intStack[index2]];
                return 0;
            }
            // Pops the top object into cell 17, puts cell 16 in its place, and pushes int cell 19.
            case 237: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[17] = objTmp;
                this.stackTop = top;
                objStack[index] = objStack[16];
                int[] intStack = this.intStack;
                this.stackTop = top + 1;
                intStack[top] = intStack[19];
                return 0;
            }
            // Subtracts top from next and writes 1 above the difference, so the depth is
            // unchanged.
            case 238: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                this.stackTop = top;
                intStack[index] = 1;
                return 0;
            }
            // Copies the top object into cell 22 through a scratch slot; the depth is unchanged.
            case 239: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[22] = objTmp;
                return 0;
            }
            // Pushes int cell 14.
            case 240: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[14];
                return 0;
            }
            // ANDs the top int with 64 in place; 100 gives 64.
            case 241: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 64;
                this.stackTop = top;
                int value = intStack[top - 1];
                intStack[top - 1] = intStack[top] & value;
                return 0;
            }
            // Pushes int 34.
            case 242: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 34;
                return 0;
            }
            // Writes, clears and rewrites scratch slot top, so the net effect is a duplicate of
            // the top object.
            case 243: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                this.stackTop = top;
                objStack[top] = null;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                return 0;
            }
            // Pushes int 12, then sets cell 25 to cell 17 through a scratch slot, leaving one net
            // push.
            case 244: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = 12;
                Object[] objStack = this.objectStack;
                this.stackTop = top + 2;
                objStack[index] = objStack[17];
                int index2 = top + 1;
                this.stackTop = index2;
                Object objTmp = objStack[index2];
                objStack[index2] = null;
                objStack[25] = objTmp;
                return 0;
            }
            // Does opcode 226's swapped int[] store and then puts cell 23 where the array was,
            // ending at stackTop top-2.
            case 245: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int swap = intStack[top - 1];
                intStack[top - 1] = intStack[top - 2];
                intStack[top - 2] = swap;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                ((int[]) objTmp)[intStack[top - 2]] = intStack[top - 1];
                this.stackTop = top - 2;
                objStack[index] = objStack[23];
                return 0;
            }
            // Pushes cell 25 and int 1, then moves the object up one slot and copies the int down,
            // so both slots carry int 1.
            case 246: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[25];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[top + 1] = objTmp;
                intStack[top] = intStack[top + 1];
                return 0;
            }
            // Pushes int 1 with a new int[1] in the same slot, then stores that array into the
            // Object[] at top-2 at the index held at top-1, popping to top-2.
            case 247: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 1;
                Object[] objStack = this.objectStack;
                objStack[top] = new int[intStack[top]];
                int index = top - 2;
                this.stackTop = index;
                Object objTmp = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp;
                int index2 = intStack[top - 1];
                Object objTmp1 = objStack[top];
                objStack[top] = null;
                array[index2] = objTmp1;
                return 0;
            }
            // Pushes int 11, then sets cell 25 to cell 17 through a scratch slot.
            case 248: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = 11;
                Object[] objStack = this.objectStack;
                this.stackTop = top + 2;
                objStack[index] = objStack[17];
                int index2 = top + 1;
                this.stackTop = index2;
                Object objTmp = objStack[index2];
                objStack[index2] = null;
                objStack[25] = objTmp;
                return 0;
            }
            // Copies the top object into cell 23 and leaves it on the stack.
            case 249: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[23] = objTmp;
                this.stackTop = top;
                objStack[index] = objTmp;
                return 0;
            }
            // Pushes int cell 24 under the top object as opcode 224 does, then pushes int 0.
            case 250: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = intStack[24];
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                intStack[top - 1] = intStack[top];
                this.stackTop = top + 2;
                intStack[index] = 0;
                return 0;
            }
            // Int array store as in opcode 212, then puts cell 23 where the array was, ending at
            // stackTop top-2.
            case 251: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                int[] intArray = (int[]) objTmp;
                int[] intStack = this.intStack;
                intArray[intStack[top - 2]] = intStack[top - 1];
                this.stackTop = top - 2;
                objStack[index] = objStack[23];
                return 0;
            }
            // Pops the top object into cell 17 and pushes int cell 18 into the freed slot.
            case 252: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[17] = objTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[18];
                this.stackTop++;
                return 0;
            }
            // Duplicates the top object and then pushes int 11.
            case 253: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[this.stackTop - 1];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 11;
                this.stackTop++;
                return 0;
            }
            // Copies cell 17 into cell 25 through a scratch slot, then pops the top int into int
            // cell 24, freeing one slot.
            case 254: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[17];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[25] = objTmp;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[24] = intStack[index];
                return 0;
            }
            // Creates and stores an int[] as opcode 220 does, then copies the object at top-4 into
            // top-3, ending at stackTop top-2.
            case 255: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int[] intStack = this.intStack;
                objStack[top - 1] = new int[intStack[top - 1]];
                int index = top - 3;
                this.stackTop = index;
                Object objTmp = objStack[index];
                objStack[index] = null;
                Object[] array = (Object[]) objTmp;
                int index2 = intStack[top - 2];
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                array[index2] = objTmp1;
                this.stackTop = top - 2;
                objStack[index] = objStack[top - 4];
                return 0;
            }
            // Pushes int 10, then sets cell 25 to cell 17 through a scratch slot.
            case 256: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = 10;
                Object[] objStack = this.objectStack;
                this.stackTop = top + 2;
                objStack[index] = objStack[17];
                int index2 = top + 1;
                this.stackTop = index2;
                Object objTmp = objStack[index2];
                objStack[index2] = null;
                objStack[25] = objTmp;
                return 0;
            }
            // Pushes cell 20 and then ints 143 and 0.
            case 257: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[20];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 143;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Adds the top two ints, writes 24 above the sum and pushes 0, so stackTop ends one
            // higher.
            case 258: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 24;
                this.stackTop = top + 1;
                intStack[top] = 0;
                return 0;
            }
            // Compares the top float with 0.0 in place, leaving 1, 0 or -1 in that slot's int
            // entry.
            case 259: {
                float[] floatStack = this.floatStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                floatStack[top] = 0.0F;
                this.stackTop = top;
                int[] intStack = this.intStack;
                int index = top - 1;
                float left = floatStack[top - 1];
                float right = floatStack[top];
                intStack[index] = left > right ? 1 : left == right ? 0 : -1;
                return 0;
            }
            // Adds the top two ints and writes long 0 into the slot above the sum, so the depth is
            // unchanged.
            case 260: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                long[] longStack = this.longStack;
                this.stackTop = top;
                longStack[index] = 0L;
                return 0;
            }
            // Pushes cell 17 and then cell 15.
            case 261: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;
                objStack[this.stackTop] = objStack[15];
                this.stackTop++;
                return 0;
            }
            // Compares the two top longs, subtracts the -1/0/1 result from the int at top-3, then
            // writes 1 into top-2 and keeps it, so the depth falls by one.
            case 262: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                long[] longStack = this.longStack;
                intStack[top - 2] = Long.compare(longStack[top - 2], longStack[index]);
                int index2 = top - 2;
                this.stackTop = index2;
                intStack[top - 3] = intStack[top - 3] - intStack[index2];
                this.stackTop = top - 1;
                intStack[index2] = 1;
                return 0;
            }
            // Copies the top int into int cell 17 through a scratch slot; the depth is unchanged.
            case 263: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                this.stackTop = top;
                intStack[17] = intStack[top];
                return 0;
            }
            // Pops the top object into cell 17 and then the next int into int cell 13.
            case 264: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[17] = objTmp;
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[13] = intStack[this.stackTop];
                return 0;
            }
            // Duplicates the top object and then pushes int cell 13.
            case 265: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[this.stackTop - 1];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[13];
                this.stackTop++;
                return 0;
            }
            // Copies cell 20 into cell 17 through a scratch slot; the depth is unchanged.
            case 266: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[20];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[17] = objTmp;
                return 0;
            }
            // Decrements int cell 19 in place.
            case 267: {
                this.intStack[19]--;
                return 0;
            }
            // Pushes ints 0 and 1.
            case 268: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Replaces the top object with a copy of the one below it and pushes int 56, in the
            // same way as opcode 216.
            case 269: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;
                this.stackTop = readIndexTmp;
                objStack[this.stackTop - 1] = objStack[this.stackTop - 2];
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 56;
                this.stackTop++;
                return 0;
            }
            // Replaces the top object with cell 23 and then pushes int cell 24, an array-and-index
            // pair.
            case 270: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;

                this.stackTop = readIndexTmp;
                objStack[this.stackTop - 1] = objStack[23];
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[24];
                this.stackTop++;

                return 0;
            }
            // Pushes cell 23 and then cell 25.
            case 271: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[23];
                this.stackTop++;
                objStack[this.stackTop] = objStack[25];
                this.stackTop++;
                return 0;
            }
            // Pushes int 1 with a new int[1] in the object entry of the same slot.
            case 272: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 1;
                this.objectStack[top] = new int[intStack[top]];
                return 0;
            }
            // Pushes int 0, then pushes a null and pops it into cell 25, so cell 25 ends null.
            case 273: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = 0;
                Object[] objStack = this.objectStack;
                this.stackTop = top + 2;
                objStack[index] = null;
                int index2 = top + 1;
                this.stackTop = index2;
                Object objTmp = objStack[index2];
                objStack[index2] = null;
                objStack[25] = objTmp;
                return 0;
            }
            // Swaps the top two ints; the objects stay in place.
            case 274: {
                int[] intStack = this.intStack;
                int intTmp = intStack[this.stackTop - 1];
                intStack[this.stackTop - 1] = intStack[this.stackTop - 2];
                intStack[this.stackTop - 2] = intTmp;
                return 0;
            }
            // Reduces the top int modulo 2 in place, then pops that slot and nulls its object
            // entry, so the depth falls by one and the remainder stays only in the freed int
            // entry.
            case 275: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 2;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                int index = this.stackTop = top - 1;
                this.objectStack[index] = null;
                return 0;
            }
            // Pushes 2 and 2 and then reduces them with %, so the net effect is one pushed int
            // equal to 2 % 2, which is 0.
            case 276: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = 2;
                this.stackTop = top + 2;
                intStack[index] = 2;
                int index2 = this.stackTop = top + 1;
                intStack[top] %= intStack[index2];
                return 0;
            }
            // Adds 103 to the top int in place.
            case 277: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 103;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Duplicates the top int and then pushes 128.
            case 278: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[this.stackTop - 1];
                this.stackTop++;
                intStack[this.stackTop] = 128;
                this.stackTop++;
                return 0;
            }
            // Pops the divisor and leaves the remainder, whose sign follows the dividend, so -7 %
            // 3 gives -1; a zero divisor raises ArithmeticException.
            case 279: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] % intStack[index];
                return 0;
            }
            // Pushes int 21.
            case 280: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 21;
                return 0;
            }
            // Adds the top two ints and writes the sum again in the slot above, so the sum appears
            // twice and the depth is unchanged.
            case 281: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = intStack[top - 2];
                return 0;
            }
            // Reduces the top int modulo 128 in place; 300 gives 44.
            case 282: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 128;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            // Adds 7 to the top int and duplicates the result.
            case 283: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 7;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Reduces the top int modulo 2 in place.
            case 284: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 2;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] % intStack[top];
                return 0;
            }
            // Pushes int 25.
            case 285: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 25;
                return 0;
            }
            // Pushes int 128.
            case 286: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 128;
                return 0;
            }
            // Pushes int 5.
            case 287: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 5;
                return 0;
            }
            // Pushes int 43.
            case 288: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 43;
                return 0;
            }
            // Adds 27 to the top int in place.
            case 289: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 27;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Duplicates the top int.
            case 290: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[this.stackTop - 1];
                this.stackTop++;
                return 0;

            }
            // Pops an int straight into condition with no mapping to 0 or 1.
            case 291: {
                this.condition = this.intStack[--this.stackTop];
                return 0;
            }
            // Pushes int 81.
            case 292: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 81;
                return 0;
            }
            // Pushes int 99.
            case 293: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 99;
                return 0;
            }
            // Pushes int 91.
            case 294: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 91;
                return 0;
            }
            // Copies the top object into cell 23 through a scratch slot; the depth is unchanged.
            case 295: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[23] = objTmp;
                return 0;
            }
            // Pushes cell 23 and then int 0.
            case 296: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[23];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;

                return 0;
            }
            // Arithmetic-shifts the top int right by 8 in place.
            case 297: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 8;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] >> intStack[top];
                return 0;
            }
            // Adds the top two ints and writes 0 above the sum, so the depth is unchanged.
            case 298: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 0;
                return 0;
            }
            // Pushes int cell 15.
            case 299: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[15];
                return 0;
            }
            // Pops the top int into int cell 13 and pushes 2 into the freed slot.
            case 300: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[13] = intStack[this.stackTop];
                intStack[this.stackTop] = 2;
                this.stackTop++;
                return 0;
            }
            // Replaces the top object with a copy of the one below it.
            case 301: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                objStack[index] = null;
                this.stackTop = top;
                objStack[index] = objStack[top - 2];
                return 0;
            }
            // Pushes int cell 13.
            case 302: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[13];
                return 0;
            }
            // Copies cell 18 into cell 26 through a scratch slot, then pops the top int into int
            // cell 25.
            case 303: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[18];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[26] = objTmp;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[25] = intStack[index];
                return 0;
            }
            // Pops the top object into cell 24.
            case 304: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[24] = objTmp;
                return 0;
            }
            // Writes cell 24 into slot top, clears it, and writes it again, so the net effect is
            // one push of cell 24.
            case 305: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[24];
                this.stackTop = top;
                objStack[top] = null;
                this.stackTop = top + 1;
                objStack[top] = objStack[24];
                return 0;
            }
            // Pushes int cell 25 under the top object, giving both slots that int, and then pushes
            // int 0.
            case 306: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = intStack[25];
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp;
                intStack[top - 1] = intStack[top];
                this.stackTop = top + 2;
                intStack[index] = 0;
                return 0;
            }
            // Int array store as in opcode 212, then puts cell 24 where the array was, ending at
            // stackTop top-2.
            case 307: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                int[] intArray = (int[]) objTmp;
                int[] intStack = this.intStack;
                intArray[intStack[top - 2]] = intStack[top - 1];
                this.stackTop = top - 2;
                objStack[index] = objStack[24];
                return 0;
            }
            // Pushes cell 26.
            case 308: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[26];
                return 0;
            }
            // Pops the top object into cell 18 and pushes int 2 into the freed slot.
            case 309: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[18] = objTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 2;
                this.stackTop++;
                return 0;
            }
            // Duplicates the top object, then pushes int 0 and cell 18.
            case 310: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[this.stackTop - 1];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                return 0;
            }
            // Pops the top object into cell 26 and then the next int into int cell 25.
            case 311: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[26] = objTmp;
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[25] = intStack[this.stackTop];
                return 0;
            }
            // Copies the top object into cell 24 and leaves it on the stack.
            case 312: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[24] = objTmp;
                this.stackTop = top;
                objStack[index] = objTmp;
                return 0;
            }
            // Pushes cell 24 and then int cell 25.
            case 313: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[24];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[25];
                this.stackTop++;

                return 0;
            }
            // Shuffles the object and int down as opcode 42 does, then replaces the object at
            // top-1 with its element 0, read as an Object[], using slot top as a scratch index;
            // the depth is unchanged.
            case 314: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                objStack[top - 1] = objTmp;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 1];
                this.stackTop = top + 1;
                intStack[top] = 0;
                this.stackTop = top;
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top - 1] = ((Object[]) objTmp1)[intStack[top]];
                return 0;
            }
            // Pushes cell 24.
            case 315: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[24];
                return 0;
            }
            // Pushes cell 26 and then int 1.
            case 316: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[26];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Pushes int 32.
            case 317: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 32;
                return 0;
            }
            // Pushes int 58.
            case 318: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 58;
                return 0;
            }
            // Nulls the top object and writes cell 24 into that slot, so the depth is unchanged.
            case 319: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;
                this.stackTop = readIndexTmp;
                objStack[this.stackTop - 1] = objStack[24];
                return 0;
            }
            // Pushes int cell 25.
            case 320: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[25];
                return 0;
            }
            // Pushes cell 24 and then cell 26.
            case 321: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[24];
                this.stackTop++;
                objStack[this.stackTop] = objStack[26];
                this.stackTop++;
                return 0;
            }
            // Pushes cell 18.
            case 322: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[18];
                return 0;
            }

            // Pops the top object into cell 26.
            case 323: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[26] = objTmp;
                return 0;
            }
            // Pops the top int into int cell 25.
            case 324: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[25] = intStack[this.stackTop];
                return 0;
            }
            // Copies the top object into cell 24 and then drops it, nulling its slot.
            case 325: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[24] = objTmp;
                this.stackTop = top;
                objStack[index] = objTmp;
                objStack[this.stackTop = top - 1] = null;
                return 0;
            }
            // Pushes cell 17 twice.
            case 326: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;
                objStack[this.stackTop] = objStack[this.stackTop - 1];
                this.stackTop++;
                return 0;
            }
            // Pops the top int into int cell 19.
            case 327: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[19] = intStack[this.stackTop];
                return 0;
            }
            // Subtracts 1 from the top int and pops the result into int cell 20, freeing one slot.
            case 328: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 1;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] - intStack[top];
                intStack[20] = intStack[this.stackTop = top - 1];
                return 0;
            }
            // Pushes int cell 20.
            case 329: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[20];
                return 0;
            }
            // Pushes ints 30 and 0.
            case 330: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 30;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Pushes int 30.
            case 331: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 30;
                return 0;
            }
            // Pushes int 1, a null object and int 1; the middle slot gets only the null, and its
            // int entry keeps its old value.
            case 332: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;
                this.stackTop++;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Pushes element 0 of the Object[] in cell 23, using the pushed index 0 and then
            // popping it.
            case 333: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[23];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 0;
                int index2 = this.stackTop = top + 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[top] = ((Object[]) objTmp)[intStack[index2]];
                return 0;
            }
            // Pushes ints 23 and 0.
            case 334: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 23;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Pushes int cell 15 ANDed with 64 as one value.
            case 335: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = intStack[15];
                this.stackTop = top + 2;
                intStack[index] = 64;
                int index2 = this.stackTop = top + 1;
                int value = intStack[top];
                intStack[top] = intStack[index2] & value;
                return 0;
            }
            // Pushes int 12 and then cell 18.
            case 336: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 12;
                this.stackTop++;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                return 0;
            }
            // Copies the float at readIndex into floatResult and advances readIndex, in the same
            // read-back scheme opcode 4 sets up.
            case 337: {
                this.floatResult = this.floatStack[this.readIndex++];
                return 0;
            }
            // Pushes two float zeros.
            case 338: {
                float[] floatStack = this.floatStack;
                floatStack[this.stackTop] = 0f;
                this.stackTop++;
                floatStack[this.stackTop] = 0f;
                this.stackTop++;
                return 0;
            }
            // Pushes int 35.
            case 339: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 35;
                return 0;
            }
            // Pushes int 11 and then cell 18.
            case 340: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 11;
                this.stackTop++;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                return 0;
            }
            // Pops into cell 26, int cell 25 and cell 24 in that order, reading an object, int,
            // object triple from the top down.
            case 341: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[26] = objTmp;
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[25] = intStack[this.stackTop];
                this.stackTop--;
                objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[24] = objTmp;
                return 0;
            }
            // Replaces the top object with cell 24 and then pushes int cell 25.
            case 342: {
                int readIndexTmp = this.stackTop;

                this.stackTop--;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;
                this.stackTop = readIndexTmp;
                objStack[this.stackTop - 1] = objStack[24];
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[25];
                this.stackTop++;
                return 0;
            }
            // Inserts int 0 under the top int.
            case 343: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 0;
                int swap = intStack[top];
                intStack[top] = intStack[top - 1];
                intStack[top - 1] = swap;
                return 0;
            }
            // Int array store as in opcode 212, then puts cells 24 and 26 into the two lowest
            // freed slots, ending at stackTop top-1.
            case 344: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                int[] intArray = (int[]) objTmp;
                int[] intStack = this.intStack;
                intArray[intStack[top - 2]] = intStack[top - 1];
                int index2 = this.stackTop = top - 2;
                objStack[index] = objStack[24];
                this.stackTop = top - 1;
                objStack[index2] = objStack[26];
                return 0;
            }
            // Pushes int 10.
            case 345: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 10;
                return 0;
            }
            // Pushes cells 24 and 26 and then int 1.
            case 346: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[24];
                this.stackTop++;
                objStack[this.stackTop] = objStack[26];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Pushes int 143.
            case 347: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 143;
                return 0;
            }
            // Adds the top two ints and writes 24 above the sum, so the depth is unchanged.
            case 348: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 24;
                return 0;
            }
            // Pushes cells 18, 16 and 17.
            case 349: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                objStack[this.stackTop] = objStack[16];
                this.stackTop++;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;

                return 0;
            }
            // Subtracts 1 from the top int in place.
            case 350: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 1;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] - intStack[top];
                return 0;
            }
            // Compares the two top floats and subtracts the -1/0/1 result from the int at top-3,
            // freeing two slots.
            case 351: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                float[] floatStack = this.floatStack;
                float left = floatStack[top - 2];
                float right = floatStack[index];
                intStack[top - 2] = left > right ? 1 : left == right ? 0 : -1;
                int index2 = this.stackTop = top - 2;
                intStack[top - 3] = intStack[top - 3] - intStack[index2];
                return 0;
            }
            // Copies the top int into int cell 18 through a scratch slot; the depth is unchanged.
            case 352: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                this.stackTop = top;
                intStack[18] = intStack[top];
                return 0;
            }
            // Pushes int cell 18.
            case 353: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[18];
                return 0;
            }
            // Copies cell 21 into cell 18 through a scratch slot and decrements int cell 20.
            case 354: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[21];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[18] = objTmp;
                this.intStack[20]--;
                return 0;
            }
            // ANDs the top int with 8 in place.
            case 355: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 8;
                this.stackTop = top;
                int value = intStack[top - 1];
                intStack[top - 1] = intStack[top] & value;
                return 0;
            }
            // Pushes int 56.
            case 356: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 56;
                return 0;
            }
            // Copies cell 18 into cell 26 through a scratch slot; the depth is unchanged.
            case 357: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[18];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[26] = objTmp;
                return 0;
            }
            // Pops the top int into int cell 25 and then the next object into cell 24.
            case 358: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[25] = intStack[this.stackTop];
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[24] = objTmp;
                return 0;
            }
            // Leaves the remainder of top-2 by top-1 and then pops that result and nulls its
            // object entry, freeing two slots.
            case 359: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] % intStack[index];
                int index2 = this.stackTop = top - 2;
                this.objectStack[index2] = null;
                return 0;
            }
            // Adds 121 to the top int and duplicates the result.
            case 360: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 121;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Pushes int 83.
            case 361: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 83;
                return 0;
            }
            // Pushes int 13.
            case 362: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 13;
                return 0;
            }
            // Adds 109 to the top int in place.
            case 363: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 109;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Pushes the top int modulo 128 as a new value, keeping the original below it; 300
            // pushes 44.
            case 364: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                this.stackTop = top + 2;
                intStack[index] = 128;
                int index2 = this.stackTop = top + 1;
                intStack[top] %= intStack[index2];
                return 0;
            }
            // Adds 73 to the top int in place.
            case 365: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 73;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Pops the top object into cell 14.
            case 366: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[14] = objTmp;
                return 0;
            }
            // Pushes element 0 of the Object[] in cell 14.
            case 367: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[14];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 0;
                int index2 = this.stackTop = top + 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[top] = ((Object[]) objTmp)[intStack[index2]];
                return 0;
            }
            // Pushes int 166.
            case 368: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 166;
                return 0;

            }
            // Pushes doubleArg onto the double stack.
            case 369: {
                this.doubleStack[this.stackTop++] = this.doubleArg;
                return 0;
            }
            // Pushes ints 2137 and 0.
            case 370: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 2137;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Compares the top double with 0.0 and subtracts the -1/0/1 result from the int below,
            // freeing one slot; NaN counts as -1.
            case 371: {
                double[] doubleStack = this.doubleStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                doubleStack[top] = 0.0;
                this.stackTop = top;
                int[] intStack = this.intStack;
                double left = doubleStack[top - 1];
                double right = doubleStack[top];
                intStack[top - 1] = left > right ? 1 : left == right ? 0 : -1;
                int index = this.stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                return 0;
            }
            // Shifts the top int right by 8 and subtracts the result from the int below, freeing
            // one slot.
            case 372: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 8;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] >> intStack[top];
                int index = this.stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                return 0;
            }
            // Copies the top object into cell 14 through a scratch slot; the depth is unchanged.
            case 373: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[14] = objTmp;
                return 0;
            }
            // Pops the top object into cell 13 and pushes ints 173 and 0 from the freed slot
            // upward.
            case 374: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[13] = objTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 173;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Pushes ints 11 and 0.
            case 375: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 11;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Subtracts top from next and writes -1 above the difference, so the depth is
            // unchanged.
            case 376: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                this.stackTop = top;
                intStack[index] = -1;
                return 0;
            }
            // Adds the top two ints, narrows the sum to an unsigned 16-bit value, and writes 1
            // above it.
            case 377: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                intStack[top - 2] = (char) intStack[top - 2];
                this.stackTop = top;
                intStack[index] = 1;
                return 0;
            }
            // Pushes ints 0 and 184.
            case 378: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                intStack[this.stackTop] = 184;
                this.stackTop++;

                return 0;
            }
            // Pushes ints 3 and 0.
            case 379: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 3;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;

                return 0;
            }
            // Compares the top double with 0.0 and narrows the -1/0/1 result to an unsigned 16-bit
            // value in place, so -1 becomes 65535.
            case 380: {
                double[] doubleStack = this.doubleStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                doubleStack[top] = 0.0;
                this.stackTop = top;
                int[] intStack = this.intStack;
                double left = doubleStack[top - 1];
                double right = doubleStack[top];
                intStack[top - 1] = left > right ? 1 : left == right ? 0 : -1;
                intStack[top - 1] = (char) intStack[top - 1];
                return 0;
            }
            // Pushes ints 1 and 187.
            case 381: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                intStack[this.stackTop] = 187;
                this.stackTop++;

                return 0;
            }
            // Subtracts top from next and writes 9 above the difference, so the depth is
            // unchanged.
            case 382: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                this.stackTop = top;
                intStack[index] = 9;
                return 0;
            }
            // Subtracts, narrows the difference to an unsigned 16-bit value, and writes 1 above
            // it.
            case 383: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                intStack[top - 2] = (char) intStack[top - 2];
                this.stackTop = top;
                intStack[index] = 1;
                return 0;
            }
            // Pushes int 195.
            case 384: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 195;
                return 0;
            }
            // Pushes int 10197.
            case 385: {

                this.stackTop++;
                this.intStack[this.stackTop - 1] = 10197;
                return 0;
            }
            // Copies the top int into condition without popping it, so the value stays available
            // to the next opcode.
            case 386: {

                this.condition = this.intStack[this.stackTop - 1];
                return 0;
            }
            // Adds 89 to the top int in place.
            case 387: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 89;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Pushes int 117.
            case 388: {

                this.stackTop++;
                this.intStack[this.stackTop - 1] = 117;
                return 0;
            }
            // Pops the top object into cell 14 and writes cell 13 into that slot.
            case 389: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[14] = objTmp;
                this.stackTop = top;
                objStack[index] = objStack[13];
                return 0;
            }
            // Pushes int 208.
            case 390: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 208;
                return 0;
            }
            // Shifts top-2 right by top-1 and subtracts the result from top-3, freeing two slots.
            case 391: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] >> intStack[index];
                int index2 = this.stackTop = top - 2;
                intStack[top - 3] = intStack[top - 3] - intStack[index2];
                return 0;
            }
            // Pushes int 19576.
            case 392: {

                this.stackTop++;
                this.intStack[this.stackTop - 1] = 19576;
                return 0;
            }
            // Copies the top object into cell 18 through a scratch slot; the depth is unchanged.
            case 393: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[18] = objTmp;
                return 0;
            }
            // Replaces the top Object[] with its length and pops that length into int cell 15,
            // nulling the object entry.
            case 394: {
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                intStack[this.stackTop - 1] = (((Object[]) objTmp).length);
                this.stackTop--;
                intStack[15] = intStack[this.stackTop];
                return 0;
            }
            // Pops the top int into int cell 16.
            case 395: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[16] = intStack[this.stackTop];
                return 0;
            }
            // Pushes int cell 16.
            case 396: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[16];
                return 0;
            }
            // Pushes int 209.
            case 397: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 209;
                return 0;
            }
            // Pushes ints 1 and 0.
            case 398: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Adds the top two ints and writes 7593 above the sum, so the depth is unchanged.
            case 399: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 7593;
                return 0;
            }
            // Copies the top object into cell 17 through a scratch slot; the depth is unchanged.
            case 400: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[17] = objTmp;
                return 0;
            }
            // Pops two ints and sets condition to 0 when they differ and to 1 when they are equal.
            // The first decrement drops the upper value, the pre-decrement in the left index drops
            // the lower one, and the upper is then read at stackTop + 1 because Java evaluates the
            // left operand first.
            case 401: {
                this.stackTop--;
                this.condition = this.intStack[--this.stackTop] != this.intStack[this.stackTop + 1] ? 0 : taken;

                return 0;
            }
            // Replaces the top Object[] with its length as an int and pushes 2.
            case 402: {
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                intStack[this.stackTop - 1] = (((Object[]) objTmp).length);
                intStack[this.stackTop] = 2;
                this.stackTop++;
                return 0;
            }
            // Pushes cells 14 and 17 and then int 0.
            case 403: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[14];
                this.stackTop++;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Pushes element 1 of the Object[] in cell 17.
            case 404: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[17];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 1;
                int index2 = this.stackTop = top + 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[top] = ((Object[]) objTmp)[intStack[index2]];
                return 0;
            }
            // Increments int cell 16 in place.
            case 405: {
                this.intStack[16]++;
                return 0;
            }
            // Pushes int 67.
            case 406: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 67;
                return 0;
            }
            // Adds the top two ints, writes the sum again above it, and then pushes 128, so
            // stackTop ends one higher.
            case 407: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = intStack[top - 2];
                this.stackTop = top + 1;
                intStack[top] = 128;
                return 0;
            }
            // Pushes int 69.
            case 408: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 69;
                return 0;
            }
            // Pushes int 210.
            case 409: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 210;
                return 0;
            }
            // Adds the top two ints and writes 124 above the sum, so the depth is unchanged.
            case 410: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 124;
                return 0;
            }
            // Adds the top two ints and writes 0 and 0 above the sum, so stackTop ends one higher.
            case 411: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 0;
                this.stackTop = top + 1;
                intStack[top] = 0;
                return 0;
            }
            // Pushes int 334.
            case 412: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 334;
                return 0;
            }
            // Pushes int 216.
            case 413: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 216;
                return 0;
            }
            // Pushes int 256.
            case 414: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 256;
                return 0;
            }
            // Pushes int 14.
            case 415: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 14;
                return 0;
            }
            // Pushes cell 14 and then int cell 16, an array-and-index pair.
            case 416: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[14];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[16];
                this.stackTop++;
                return 0;
            }
            // Pushes cell 17 and then int 0.
            case 417: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Pushes element 0 of the Object[] in cell 17.
            case 418: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[17];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 0;
                int index2 = this.stackTop = top + 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[top] = ((Object[]) objTmp)[intStack[index2]];
                return 0;
            }
            // Adds 111 to the top int in place.
            case 419: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 111;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Adds 105 to the top int and duplicates the result.
            case 420: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 105;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Pushes int 61.
            case 421: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 61;
                return 0;
            }
            // Pushes int 75.
            case 422: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 75;
                return 0;
            }
            // Copies the top object into cell 17, leaves it on the stack, and pushes cell 13 above
            // it.
            case 423: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[17] = objTmp;
                this.stackTop = top;
                objStack[index] = objTmp;
                this.stackTop = top + 1;
                objStack[top] = objStack[13];
                return 0;
            }
            // Pushes int 52.
            case 424: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 52;
                return 0;
            }
            // Pushes int cell 16 and then int 4.
            case 425: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[16];
                this.stackTop++;
                intStack[this.stackTop] = 4;
                this.stackTop++;
                return 0;
            }
            // Pushes int 53.
            case 426: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 53;
                return 0;
            }
            // Nulls the top object, writes int cell 16 into that slot, and pushes 4.
            case 427: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                this.objectStack[index] = null;
                int[] intStack = this.intStack;
                this.stackTop = top;
                intStack[index] = intStack[16];
                this.stackTop = top + 1;
                intStack[top] = 4;
                return 0;
            }
            // Pushes cell 17 and then cell 18.
            case 428: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                return 0;
            }
            // Pushes int 54.
            case 429: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 54;
                return 0;
            }
            // Pushes int 55.
            case 430: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 55;
                return 0;
            }
            // Pushes cell 18 and then int 4.
            case 431: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 4;
                this.stackTop++;
                return 0;
            }
            // Pops the top object into cell 13 and writes cell 14 into that slot.
            case 432: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[13] = objTmp;
                this.stackTop = top;
                objStack[index] = objStack[14];
                return 0;
            }
            // Nulls the top object and writes int cell 16 into the same slot, so the depth is
            // unchanged.
            case 433: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                this.objectStack[index] = null;
                int[] intStack = this.intStack;
                this.stackTop = top;
                intStack[index] = intStack[16];
                return 0;
            }
            // Pops two ints and sets condition to 0 when they are equal and to 1 when they differ,
            // with the same evaluation order as opcode 401.
            case 434: {
                this.stackTop--;
                this.condition = this.intStack[--this.stackTop] == this.intStack[this.stackTop + 1] ? 0 : taken;

                return 0;
            }
            // Pops the top int into int cell 14.
            case 435: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[14] = intStack[this.stackTop];
                return 0;
            }
            // Pushes cell 18 and then int 0.
            case 436: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Pushes int cell 16 and then 128.
            case 437: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[16];
                this.stackTop++;
                intStack[this.stackTop] = 128;
                this.stackTop++;
                return 0;
            }
            // Pushes int 60.
            case 438: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 60;
                return 0;
            }
            // Pushes cell 15 and then int cell 16.
            case 439: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[15];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[16];
                this.stackTop++;
                return 0;
            }
            // Pops the top int into int cell 15.
            case 440: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[15] = intStack[this.stackTop];
                return 0;
            }
            // Pushes int 0 and then cell 18.
            case 441: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                return 0;
            }
            // Pushes cell 18 and then int 6.
            case 442: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 6;
                this.stackTop++;
                return 0;

            }
            // ANDs the top int with 4 in place.
            case 443: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 4;
                this.stackTop = top;
                int value = intStack[top - 1];
                intStack[top - 1] = intStack[top] & value;
                return 0;
            }
            // Sets int cell 18 to 0 through a scratch slot and then pushes 0.
            case 444: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 0;
                this.stackTop = top;
                intStack[18] = intStack[top];
                this.stackTop = top + 1;
                intStack[top] = 0;
                return 0;
            }
            // Pushes int cell 19 and then the length of the Object[] in cell 15 as an int,
            // clearing the object entry used to read it.
            case 445: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = intStack[19];
                Object[] objStack = this.objectStack;
                this.stackTop = top + 2;
                objStack[index] = objStack[15];
                Object objTmp = objStack[top + 1];
                objStack[top + 1] = null;
                intStack[top + 1] = ((Object[]) objTmp).length;
                return 0;
            }
            // Pushes element cell-19 of the Object[] in cell 15, so int cell 19 acts as the index.
            case 446: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[15];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = intStack[19];
                int index2 = this.stackTop = top + 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[top] = ((Object[]) objTmp)[intStack[index2]];
                return 0;
            }
            // Pops the top object into cell 21.
            case 447: {

                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[21] = objTmp;
                return 0;
            }
            // Pushes int cell 16 ANDed with 4 as one value.
            case 448: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = intStack[16];
                this.stackTop = top + 2;
                intStack[index] = 4;
                int index2 = this.stackTop = top + 1;
                int value = intStack[top];
                intStack[top] = intStack[index2] & value;
                return 0;
            }
            // Pushes int 704.
            case 449: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 704;
                return 0;
            }
            // Copies the top object into cell 22 and pushes int 1 above it.
            case 450: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[22] = objTmp;
                int[] intStack = this.intStack;
                this.stackTop = top + 1;
                intStack[top] = 1;
                return 0;
            }
            // Pops the top object into cell 23, writes cell 22 into that slot, and pushes int 2.
            case 451: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[23] = objTmp;
                this.stackTop = top;
                objStack[index] = objStack[22];
                int[] intStack = this.intStack;
                this.stackTop = top + 1;
                intStack[top] = 2;
                return 0;
            }
            // Pushes int 36.
            case 452: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 36;
                return 0;
            }
            // Pushes int 37.
            case 453: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 37;
                return 0;
            }
            // Moves the top int into int cell 18 and writes cell 23 into that slot's object entry,
            // so the depth is unchanged.
            case 454: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[18] = intStack[index];
                Object[] objStack = this.objectStack;
                this.stackTop = top;
                objStack[index] = objStack[23];
                return 0;
            }
            // Pushes int 20.
            case 455: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 20;
                return 0;
            }
            // Pushes int 709.
            case 456: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 709;
                return 0;
            }
            // Pushes cell 21 and then cell 22.
            case 457: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[21];
                this.stackTop++;
                objStack[this.stackTop] = objStack[22];
                this.stackTop++;
                return 0;
            }
            // Copies the top int into int cell 23 through a scratch slot; the depth is unchanged.
            case 458: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                this.stackTop = top;
                intStack[23] = intStack[top];
                return 0;
            }
            // Pushes int cell 23.
            case 459: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[23];
                return 0;
            }
            // Increments int cell 19 in place.
            case 460: {
                this.intStack[19]++;
                return 0;
            }
            // Pushes ints 2 and 2.
            case 461: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 2;
                this.stackTop++;
                intStack[this.stackTop] = 2;
                this.stackTop++;
                return 0;
            }
            // Adds 97 to the top int in place.
            case 462: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 97;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Pushes int cell 16 ANDed with 25335 as one value.
            case 463: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = intStack[16];
                this.stackTop = top + 2;
                intStack[index] = 25335;
                int index2 = this.stackTop = top + 1;
                int value = intStack[top];
                intStack[top] = intStack[index2] & value;
                return 0;
            }
            // Adds 33 to the top int and duplicates the result.
            case 464: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 33;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Pushes int 123.
            case 465: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 123;
                return 0;
            }
            // Pushes int 3.
            case 466: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 3;
                return 0;
            }
            // Replaces the top int[] with its length, then pops it and nulls the slot, so the
            // depth falls by one and the length stays only in the freed int entry.
            case 467: {
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objReadTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                intStack[this.stackTop - 1] = (((int[]) objReadTmp).length);
                this.stackTop--;
                objStack[this.stackTop] = null;
                return 0;
            }
            // Adds 55 to the top int and duplicates the result.
            case 468: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 55;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Pushes int 76.
            case 469: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 76;
                return 0;
            }
            // Pushes int 82.
            case 470: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 82;
                return 0;
            }
            // Pushes int 68.
            case 471: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 68;
                return 0;
            }
            // Pushes cell 18 and then cell 13.
            case 472: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                objStack[this.stackTop] = objStack[13];
                this.stackTop++;
                return 0;
            }
            // Nulls the top object, writes int cell 17 into that slot, and pushes 4.
            case 473: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                this.objectStack[index] = null;
                int[] intStack = this.intStack;
                this.stackTop = top;
                intStack[index] = intStack[17];
                this.stackTop = top + 1;
                intStack[top] = 4;
                return 0;
            }
            // Pushes int cell 17 and then int 4.
            case 474: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[17];
                this.stackTop++;
                intStack[this.stackTop] = 4;
                this.stackTop++;
                return 0;

            }
            // Pushes cell 18 and then cell 19.
            case 475: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[18];
                this.stackTop++;
                objStack[this.stackTop] = objStack[19];
                this.stackTop++;
                return 0;
            }
            // Pushes int cell 17 ANDed with 4 as one value.
            case 476: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = intStack[17];
                this.stackTop = top + 2;
                intStack[index] = 4;
                int index2 = this.stackTop = top + 1;
                int value = intStack[top];
                intStack[top] = intStack[index2] & value;
                return 0;
            }
            // Pushes cell 19 and then int 4.
            case 477: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[19];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 4;
                this.stackTop++;
                return 0;
            }
            // Moves the top int into int cell 14 and writes cell 19 into that slot's object entry,
            // so the depth is unchanged.
            case 478: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[14] = intStack[index];
                Object[] objStack = this.objectStack;
                this.stackTop = top;
                objStack[index] = objStack[19];
                return 0;
            }
            // Pushes int cell 17 and then 128.
            case 479: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[17];
                this.stackTop++;
                intStack[this.stackTop] = 128;
                this.stackTop++;
                return 0;
            }
            // Copies the top int into int cell 15 through a scratch slot; the depth is unchanged.
            case 480: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                this.stackTop = top;
                intStack[15] = intStack[top];
                return 0;
            }
            // Pushes cell 19 and then int 7.
            case 481: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[19];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 7;
                this.stackTop++;
                return 0;
            }
            // Duplicates the top object, then pushes int 1 and cell 19.
            case 482: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[this.stackTop - 1];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                objStack[this.stackTop] = objStack[19];
                this.stackTop++;
                return 0;
            }
            // Pushes int 6.
            case 483: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 6;
                return 0;
            }
            // Nulls the top object and writes int cell 17 into the same slot, so the depth is
            // unchanged.
            case 484: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                this.objectStack[index] = null;
                int[] intStack = this.intStack;
                this.stackTop = top;
                intStack[index] = intStack[17];
                return 0;
            }
            // Sets int cell 19 to 0 through a scratch slot and then pushes 0.
            case 485: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 0;
                this.stackTop = top;
                intStack[19] = intStack[top];
                this.stackTop = top + 1;
                intStack[top] = 0;
                return 0;
            }
            // Pops the top int into int cell 20.
            case 486: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[20] = intStack[this.stackTop];
                return 0;
            }
            // Pushes int cell 20 and then cell 15.
            case 487: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[20];
                this.stackTop++;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[15];
                this.stackTop++;
                return 0;
            }
            // Replaces the top Object[] with its length as an int, clearing the object entry; the
            // depth is unchanged.
            case 488: {
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                intStack[this.stackTop - 1] = (((Object[]) objTmp).length);

                return 0;
            }
            // Pops the top object into cell 24 and writes cell 23 into that slot.
            case 489: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[24] = objTmp;
                this.stackTop = top;
                objStack[index] = objStack[23];
                return 0;
            }
            // Pushes int cell 13 and then int 2.
            case 490: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[13];
                this.stackTop++;
                intStack[this.stackTop] = 2;
                this.stackTop++;
                return 0;
            }
            // Pushes cell 23 and then int cell 17.
            case 491: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[23];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[17];
                this.stackTop++;

                return 0;
            }
            // Copies the top int into int cell 24 through a scratch slot; the depth is unchanged.
            case 492: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                this.stackTop = top;
                intStack[24] = intStack[top];
                return 0;
            }
            // Pushes cell 16 and then cell 23.
            case 493: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[16];
                this.stackTop++;
                objStack[this.stackTop] = objStack[23];
                this.stackTop++;
                return 0;
            }
            // Increments int cell 20 in place.
            case 494: {
                this.intStack[20]++;
                return 0;
            }
            // Adds 43 to the top int and duplicates the result.
            case 495: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 43;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Adds 61 to the top int in place.
            case 496: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 61;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Pushes int 95.
            case 497: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 95;
                return 0;
            }
            // Pops the top object into cell 23 and pushes int 1 into the freed slot.
            case 498: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[23] = objTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                return 0;
            }
            // Pops the top object into cell 24, writes cell 23 into that slot, and pushes int 5.
            case 499: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[24] = objTmp;
                this.stackTop = top;
                objStack[index] = objStack[23];
                int[] intStack = this.intStack;
                this.stackTop = top + 1;
                intStack[top] = 5;
                return 0;
            }
            // Pushes int 47.
            case 500: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 47;
                return 0;
            }
            // Pushes int 85.
            case 501: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 85;
                return 0;
            }
            // Pushes int 23.
            case 502: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 23;
                return 0;
            }
            // Adds 31 to the top int in place.
            case 503: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 31;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Pushes int 1.
            case 504: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 1;
                return 0;
            }
            // Pushes int 77.
            case 505: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 77;
                return 0;
            }
            // Pushes int 9.
            case 506: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 9;
                return 0;
            }
            // Pushes int 39.
            case 507: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 39;
                return 0;
            }

            // Pushes int 38.
            case 508: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 38;
                return 0;
            }
            // Pushes int 40.
            case 509: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 40;
                return 0;
            }
            // Pushes int 41.
            case 510: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 41;
                return 0;
            }
            // Adds 45 to the top int in place.
            case 511: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 45;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Copies the top object into cell 17 and leaves it on the stack.
            case 512: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[17] = objTmp;
                this.stackTop = top;
                objStack[index] = objTmp;
                return 0;
            }
            // Pushes cell 13 and then cell 17.
            case 513: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[13];
                this.stackTop++;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;
                return 0;
            }
            // ORs the top two ints and pops the result into int cell 15, freeing two slots; 4 and
            // 1 store 5.
            case 514: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                int value = intStack[top - 2];
                intStack[top - 2] = intStack[index] | value;
                intStack[15] = intStack[this.stackTop = top - 2];
                return 0;
            }
            // Pushes int cell 16 and then 550.
            case 515: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[16];
                this.stackTop++;
                intStack[this.stackTop] = 550;
                this.stackTop++;
                return 0;
            }
            // ORs the top two ints and pops the result into int cell 16, freeing two slots.
            case 516: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                int value = intStack[top - 2];
                intStack[top - 2] = intStack[index] | value;
                intStack[16] = intStack[this.stackTop = top - 2];
                return 0;
            }
            // Pushes int 42.
            case 517: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 42;
                return 0;
            }
            // Nulls the top object and writes int 44 into the same slot, so the depth is
            // unchanged.
            case 518: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = null;
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop - 1] = 44;

                return 0;
            }
            // Adds 93 to the top int and duplicates the result.
            case 519: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 93;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Adds 19 to the top int and duplicates the result.
            case 520: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 19;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Replaces the top int[] with its length as an int, clearing the object entry.
            case 521: {
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objReadTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                intStack[this.stackTop - 1] = (((int[]) objReadTmp).length);
                return 0;
            }
            // Pushes int 4.
            case 522: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 4;
                return 0;
            }
            // Pushes int 98.
            case 523: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 98;
                return 0;
            }
            // Replaces the top Object[] with its length, then pops it and nulls the slot, so the
            // depth falls by one.
            case 524: {
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objReadTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                intStack[this.stackTop - 1] = (((Object[]) objReadTmp).length);
                this.stackTop--;
                objStack[this.stackTop] = null;
                return 0;
            }
            // Sets int cell 15 to 0 through a scratch slot; the depth is unchanged.
            case 525: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 0;
                this.stackTop = top;
                intStack[15] = intStack[top];
                return 0;
            }
            // Pops an int and sets condition to 0 when it is positive and to 1 when it is zero or
            // negative.
            case 526: {
                int index = --this.stackTop;
                this.condition = this.intStack[index] > 0 ? 0 : taken;
                return 0;
            }
            // Replaces the top Object[] with its element at index int cell 15 and then pushes int
            // 564, so stackTop ends one higher.
            case 527: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[15];
                this.stackTop = top;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top - 1] = ((Object[]) objTmp)[intStack[top]];
                this.stackTop = top + 1;
                intStack[top] = 564;
                return 0;
            }
            // Adds the top two ints and shifts the sum right by 6, freeing one slot; 100 and 28
            // give 128 >> 6 = 2.
            case 528: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                this.stackTop = top;
                intStack[index] = 6;
                int index2 = this.stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] >> intStack[index2];
                return 0;
            }
            // Pushes int 4960.
            case 529: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 4960;
                return 0;
            }
            // Pushes element 0 of the Object[] in cell 20.
            case 530: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[20];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 0;
                int index2 = this.stackTop = top + 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[top] = ((Object[]) objTmp)[intStack[index2]];
                return 0;
            }
            // Pops the top object into cell 16 and replaces the object below it with that
            // Object[]'s length as an int; the depth falls by one.
            case 531: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[16] = objTmp;
                int[] intStack = this.intStack;
                Object objTmp1 = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((Object[]) objTmp1).length;
                return 0;
            }
            // Pops the top int into int cell 17 and sets int cell 18 to 0 through the freed slot;
            // the depth falls by one.
            case 532: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[17] = intStack[index];
                this.stackTop = top;
                intStack[index] = 0;
                intStack[18] = intStack[this.stackTop = top - 1];
                return 0;
            }
            // Pushes int cell 18 and then int cell 17.
            case 533: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[18];
                this.stackTop++;
                intStack[this.stackTop] = intStack[17];
                this.stackTop++;
                return 0;
            }
            // Pushes element cell-18 of the Object[] in cell 16, so int cell 18 acts as the index.
            case 534: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[16];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = intStack[18];
                int index2 = this.stackTop = top + 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[top] = ((Object[]) objTmp)[intStack[index2]];
                return 0;
            }
            // Pops the top object into cell 19, writes cell 14 into that slot, and pushes cell 19
            // above it.
            case 535: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[19] = objTmp;
                this.stackTop = top;
                objStack[index] = objStack[14];
                this.stackTop = top + 1;
                objStack[top] = objStack[19];
                return 0;
            }
            // Pops and nulls the top object, then increments int cell 18.
            case 536: {
                int index = --this.stackTop;
                this.objectStack[index] = null;
                this.intStack[18]++;
                return 0;
            }
            // Increments int cell 15 in place.
            case 537: {
                this.intStack[15]++;
                return 0;
            }
            // Adds 67 to the top int and duplicates the result.
            case 538: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 67;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Pushes int 27.
            case 539: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 27;
                return 0;
            }
            // Replaces the top int with a new char[] of that length and duplicates it; the new
            // slot's int entry is not written, and a negative length raises
            // NegativeArraySizeException.
            case 540: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                objStack[top - 1] = new char[this.intStack[top - 1]];
                this.stackTop = top + 1;
                objStack[top] = objStack[top - 1];
                return 0;
            }
            // Pushes int 16383.
            case 541: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 16383;
                return 0;
            }
            // Swaps the top two objects and pushes 16383 twice.
            case 542: {
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                Object objTmp1 = objStack[this.stackTop - 2];
                objStack[this.stackTop - 2] = null;
                objStack[this.stackTop - 1] = objTmp1;
                objStack[this.stackTop - 2] = objTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 16383;
                this.stackTop++;
                intStack[this.stackTop] = 16383;
                this.stackTop++;
                return 0;
            }
            // Swaps the top two objects and pushes 32766 and 12576.
            case 543: {
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop - 1];
                objStack[this.stackTop - 1] = null;
                Object objTmp1 = objStack[this.stackTop - 2];
                objStack[this.stackTop - 2] = null;
                objStack[this.stackTop - 1] = objTmp1;
                objStack[this.stackTop - 2] = objTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 32766;
                this.stackTop++;
                intStack[this.stackTop] = 12576;
                this.stackTop++;
                return 0;
            }
            // Copies cell 16 into cell 34, the last slot of the arrays, through a scratch slot.
            case 544: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[16];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[34] = objTmp;
                return 0;
            }
            // Sets int cell 28 to int cell 14 through a scratch slot and then pushes cell 15.
            case 545: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[14];
                this.stackTop = top;
                intStack[28] = intStack[top];
                Object[] objStack = this.objectStack;
                this.stackTop = top + 1;
                objStack[top] = objStack[15];
                return 0;
            }
            // Pops the top object into cell 17 and writes cell 27 into that slot.
            case 546: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[17] = objTmp;
                this.stackTop = top;
                objStack[index] = objStack[27];
                return 0;
            }
            // Int array load with the int[] at top-2 and the index at top-1. The loaded value is
            // popped into int cell 18 and cell 27 is written into the array's slot, so the depth
            // falls by one.
            case 547: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((int[]) objTmp)[intStack[index]];
                int index2 = top - 2;
                this.stackTop = index2;
                intStack[18] = intStack[index2];
                this.stackTop = top - 1;
                objStack[index2] = objStack[27];
                return 0;
            }
            // Reads element 1 of the top int[] into int cell 19 and pops it, so the depth falls by
            // one.
            case 548: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 1;
                this.stackTop = top;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                intStack[top - 1] = ((int[]) objTmp)[intStack[top]];
                intStack[19] = intStack[this.stackTop = top - 1];
                return 0;
            }
            // Int array load with the int[] at top-2 and the index at top-1, popping the loaded
            // value into int cell 20, which frees two slots.
            case 549: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((int[]) objTmp)[intStack[index]];
                intStack[20] = intStack[this.stackTop = top - 2];
                return 0;
            }
            // Pushes cell 27 and then int 3.
            case 550: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[27];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 3;
                this.stackTop++;

                return 0;
            }
            // Int array load: replaces the int[] at top-2 with its element at the index held at
            // top-1, freeing one slot.
            case 551: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((int[]) objTmp)[intStack[index]];
                return 0;
            }
            // Pops the top int into int cell 21.
            case 552: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[21] = intStack[this.stackTop];
                return 0;
            }
            // Pops the top object into cell 30.
            case 553: {
                this.stackTop -= 1;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[30] = objTmp;
                return 0;
            }
            // Stores the length of the char[] in cell 30 into int cell 33 through a scratch slot;
            // the depth is unchanged.
            case 554: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[30];
                int[] intStack = this.intStack;
                Object objTmp = objStack[top];
                objStack[top] = null;
                intStack[top] = ((char[]) objTmp).length;
                this.stackTop = top;
                intStack[33] = intStack[top];
                return 0;
            }
            // Pushes int cell 33.
            case 555: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[33];
                return 0;
            }
            // Replaces the top int with a new char[] of that length in the object entry of the
            // same slot.
            case 556: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop - 1] = new char[this.intStack[this.stackTop - 1]];
                return 0;
            }
            // Pops the top object into cell 31 and pushes int 0 into the freed slot.
            case 557: {
                this.stackTop--;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[this.stackTop];
                objStack[this.stackTop] = null;
                objStack[31] = objTmp;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                return 0;
            }
            // Pops the top int into int cell 32.
            case 558: {
                this.stackTop--;
                int[] intStack = this.intStack;
                intStack[32] = intStack[this.stackTop];
                return 0;
            }
            // Pushes int cell 32 and then int cell 33, which a following comparison can use as an
            // index and its bound.
            case 559: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[32];
                this.stackTop++;
                intStack[this.stackTop] = intStack[33];
                this.stackTop++;
                return 0;
            }
            // Pushes cell 31 and then int cell 32.
            case 560: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[31];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[32];
                this.stackTop++;
                return 0;
            }
            // Pushes cell 30.
            case 561: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[30];
                return 0;
            }
            // Pushes int cell 32.
            case 562: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[32];
                return 0;
            }
            // Char array load: replaces the char[] at top-2 with its element at the index held at
            // top-1, zero-extended, so a char of 65535 gives int 65535.
            case 563: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((char[]) objTmp)[intStack[index]];
                return 0;
            }
            // Widens the top int into the long entry of the same slot with sign extension; the int
            // entry is left as it was.
            case 564: {
                long[] longStack = this.longStack;
                longStack[this.stackTop - 1] = this.intStack[this.stackTop - 1];
                return 0;
            }
            // Subtracts the top long from the next one and also narrows the result into that
            // slot's int entry, freeing one slot; the int keeps only the low 32 bits.
            case 565: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                long[] longStack = this.longStack;
                longStack[top - 2] = longStack[top - 2] - longStack[index];
                this.intStack[top - 2] = (int) longStack[top - 2];
                return 0;
            }
            // Char array store with the char[] at top-3, the index at top-2 and the value at
            // top-1, narrowed to a char. Int cell 32 and int 1 are then written into the two
            // lowest freed slots, ending at stackTop top-1.
            case 566: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                char[] chars = (char[]) objTmp;
                int[] intStack = this.intStack;
                chars[intStack[top - 2]] = (char) intStack[top - 1];
                int index2 = this.stackTop = top - 2;
                intStack[index] = intStack[32];
                this.stackTop = top - 1;
                intStack[index2] = 1;
                return 0;
            }
            // Adds the top two ints and pops the sum into int cell 32, freeing two slots.
            case 567: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                intStack[32] = intStack[this.stackTop = top - 2];
                return 0;
            }
            // Pushes cell 31.
            case 568: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop++] = objStack[31];
                return 0;
            }
            // Pushes int cell 19 with a new char[] of that length in the object entry of the same
            // slot.
            case 569: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[19];
                this.objectStack[top] = new char[intStack[top]];
                return 0;
            }
            // Pushes cell 22 and then int cell 18.
            case 570: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[22];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[18];
                this.stackTop++;
                return 0;
            }
            // Pops two objects and sets condition to 0 when both are the same reference and to 1
            // otherwise; equals is not called.
            case 571: {
                int top = this.stackTop;
                int index = top - 2;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                this.condition = objTmp == objTmp1 ? 0 : taken;
                return 0;
            }
            // Pops the top object into cell 24 and sets int cell 25 to 0 through the freed slot.
            case 572: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[24] = objTmp;
                int[] intStack = this.intStack;
                this.stackTop = top;
                intStack[index] = 0;
                intStack[25] = intStack[this.stackTop = top - 1];
                return 0;
            }
            // Byte array load with sign extension, so a byte of -1 gives int -1; it then writes 1
            // into the slot above, so the depth is unchanged.
            case 573: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((byte[]) objTmp)[intStack[index]];
                this.stackTop = top;
                intStack[index] = 1;
                return 0;
            }
            // Multiplies the top int by 2 in place.
            case 574: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 2;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] * intStack[top];
                return 0;
            }
            // Subtracts int cell 25 from the top int in place.
            case 575: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[25];
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] - intStack[top];
                return 0;
            }
            // Narrows the value to a char and stores it into the char[] at top-3 at the index held
            // at top-2, popping all three.
            case 576: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                intStack[top - 1] = (char) intStack[top - 1];
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                ((char[]) objTmp)[intStack[top - 2]] = (char) intStack[top - 1];
                return 0;
            }
            // Pushes cell 24 and then cell 17.
            case 577: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[24];
                this.stackTop++;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;


                return 0;
            }
            // Pushes cell 23 and then cell 17.
            case 578: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[23];
                this.stackTop++;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;

                return 0;
            }
            // Multiplies the top two ints and subtracts int cell 25 from the product, freeing one
            // slot; 3 and 4 with cell 25 = 2 give 10.
            case 579: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] * intStack[index];
                this.stackTop = top;
                intStack[index] = intStack[25];
                int index2 = this.stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[index2];
                return 0;
            }
            // Char array load with the char[] at top-2 and the index at top-1, popping the
            // zero-extended value into int cell 25, which frees two slots.
            case 580: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((char[]) objTmp)[intStack[index]];
                intStack[25] = intStack[this.stackTop = top - 2];
                return 0;
            }
            // Copies cell 24 into cell 23 through a scratch slot; the depth is unchanged.
            case 581: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[24];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[23] = objTmp;
                return 0;
            }
            // Pops an int and sets condition to 0 when it is zero or negative and to 1 when it is
            // positive.
            case 582: {
                int index = --this.stackTop;
                this.condition = this.intStack[index] <= 0 ? 0 : taken;
                return 0;
            }
            // Pushes int cell 21.
            case 583: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[21];
                return 0;
            }
            // Creates a new char[] whose length is int cell 19 and stores it in cell 24 through a
            // scratch slot; the depth is unchanged.
            case 584: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[19];
                Object[] objStack = this.objectStack;
                objStack[top] = new char[intStack[top]];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[24] = objTmp;
                return 0;
            }
            // Pushes int 0 and then int cell 19.
            case 585: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                intStack[this.stackTop] = intStack[19];
                this.stackTop++;
                return 0;
            }
            // Pushes int 0 and then cell 23.
            case 586: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[23];
                this.stackTop++;
                return 0;
            }
            // Pushes int cell 19 minus int cell 21 as one value.
            case 587: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = intStack[19];
                this.stackTop = top + 2;
                intStack[index] = intStack[21];
                int index2 = this.stackTop = top + 1;
                intStack[top] -= intStack[index2];
                return 0;
            }
            // Pushes int 0 and then int cells 19 and 21.
            case 588: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                intStack[this.stackTop] = intStack[19];
                this.stackTop++;
                intStack[this.stackTop] = intStack[21];
                this.stackTop++;
                return 0;
            }
            // Pushes int cell 28.
            case 589: {
                int[] intStack = this.intStack;
                intStack[this.stackTop++] = intStack[28];
                return 0;
            }
            // Pushes int cell 19 and then cell 17.
            case 590: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[19];
                this.stackTop++;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;
                return 0;
            }
            // Subtracts top from next and then subtracts 1 more, freeing one slot; 10 and 3 give
            // 6.
            case 591: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                this.stackTop = top;
                intStack[index] = 1;
                int index2 = this.stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] - intStack[index2];
                return 0;
            }
            // Copies one char between arrays: it loads src[i] from the char[] at top-2 and index
            // at top-1, then stores it into the char[] at top-4 at the index held at top-3,
            // popping all four.
            case 592: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((char[]) objTmp)[intStack[index]];
                int index2 = top - 4;
                this.stackTop = index2;
                Object objTmp1 = objStack[index2];
                objStack[index2] = null;
                ((char[]) objTmp1)[intStack[top - 3]] = (char) intStack[top - 2];
                return 0;
            }
            // Adds 1 to the top int in place.
            case 593: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 1;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Char array store as in opcode 659, then puts cell 17 where the array was, ending at
            // stackTop top-2.
            case 594: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                char[] chars = (char[]) objTmp;
                int[] intStack = this.intStack;
                chars[intStack[top - 2]] = (char) intStack[top - 1];
                this.stackTop = top - 2;
                objStack[index] = objStack[17];
                return 0;
            }
            // Inserts cell 34 under the top object, adding one slot.
            case 595: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[34];
                Object objTmp = objStack[top];
                objStack[top] = null;
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp1;
                objStack[top - 1] = objTmp;
                return 0;
            }
            // Copies cell 16 into cell 29 through a scratch slot; the depth is unchanged.
            case 596: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[16];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[29] = objTmp;
                return 0;
            }
            // Copies int cell 14 into int cell 22 through a scratch slot; the depth is unchanged.
            case 597: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[14];
                this.stackTop = top;
                intStack[22] = intStack[top];
                return 0;
            }
            // Copies int cell 15 into int cell 23 through a scratch slot; the depth is unchanged.
            case 598: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[15];
                this.stackTop = top;
                intStack[23] = intStack[top];
                return 0;
            }
            // Replaces the top int with a new long[] of that length in the object entry of the
            // same slot.
            case 599: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop - 1] = new long[this.intStack[this.stackTop - 1]];
                return 0;
            }
            // Pushes int cell 21 plus int cell 19 as one value.
            case 600: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = intStack[21];
                this.stackTop = top + 2;
                intStack[index] = intStack[19];
                int index2 = this.stackTop = top + 1;
                intStack[top] += intStack[index2];
                return 0;
            }
            // Sets int cell 25 to 3 through a scratch slot and then pushes int cell 24.
            case 601: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 3;
                this.stackTop = top;
                intStack[25] = intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[24];
                return 0;
            }
            // Unsigned-shifts the top int right by int cell 25 and then pushes int cell 24; -8 >>>
            // 28 gives 15.
            case 602: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[25];
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] >>> intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[24];
                return 0;
            }
            // Pushes int 16 and then int cell 25.
            case 603: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 16;
                this.stackTop++;
                intStack[this.stackTop] = intStack[25];
                this.stackTop++;
                return 0;
            }
            // Shifts top-2 left by top-1 and ORs the result into top-3, freeing two slots; 1, 3
            // and 4 give 48 | 1 = 49.
            case 604: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] << intStack[index];
                int index2 = this.stackTop = top - 2;
                intStack[top - 3] = intStack[top - 3] | intStack[index2];
                return 0;
            }
            // Narrows the top int to an unsigned 16-bit value, copies it into the long entry of
            // the same slot, and pushes int cell 19.
            case 605: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                intStack[top - 1] = (char) intStack[top - 1];
                this.longStack[top - 1] = intStack[top - 1];
                this.stackTop = top + 1;
                intStack[top] = intStack[19];
                return 0;
            }
            // Pops the top long into long cell 26 and sets int cell 28 to 19 through the freed
            // slot; the depth falls by one.
            case 606: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                long[] longStack = this.longStack;
                longStack[26] = longStack[index];
                int[] intStack = this.intStack;
                this.stackTop = top;
                intStack[index] = 19;
                intStack[28] = intStack[this.stackTop = top - 1];
                return 0;
            }
            // Pushes long cell 26 and then int cell 28.
            case 607: {
                long[] longStack = this.longStack;
                longStack[this.stackTop] = longStack[26];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[28];
                this.stackTop++;
                return 0;
            }
            // Unsigned-shifts the long at top-2 right by the int at top-1, freeing one slot; only
            // the low six bits of the count are used.
            case 608: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                long[] longStack = this.longStack;
                longStack[top - 2] = longStack[top - 2] >>> this.intStack[index];
                return 0;
            }
            // Pushes long cell 26 and then ints 64 and cell 28.
            case 609: {
                long[] longStack = this.longStack;
                longStack[this.stackTop] = longStack[26];
                this.stackTop++;
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 64;
                this.stackTop++;
                intStack[this.stackTop] = intStack[28];
                this.stackTop++;
                return 0;
            }
            // With long a at top-4, long b at top-3 and ints c and d above them, leaves a | (b <<
            // (c - d)) at top-4, freeing three slots. For a 0, b 1, c 64 and d 60 it gives 1 << 4
            // = 16.
            case 610: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                int index2 = this.stackTop = top - 2;
                long[] longStack = this.longStack;
                longStack[top - 3] = longStack[top - 3] << intStack[index2];
                int index3 = this.stackTop = top - 3;
                long currentLong = longStack[top - 4];
                longStack[top - 4] = longStack[index3] | currentLong;
                return 0;
            }
            // Multiplies the top two longs and XORs the product into the long at top-3, freeing
            // two slots.
            case 611: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                long[] longStack = this.longStack;
                longStack[top - 2] = longStack[top - 2] * longStack[index];
                int index2 = this.stackTop = top - 2;
                long currentLong = longStack[top - 3];
                longStack[top - 3] = longStack[index2] ^ currentLong;
                return 0;
            }
            // XORs the top long with int cell 23, widened with sign extension, using slot top as
            // scratch; the depth is unchanged.
            case 612: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[23];
                long[] longStack = this.longStack;
                longStack[top] = intStack[top];
                this.stackTop = top;
                longStack[top - 1] = longStack[top - 1] ^ longStack[top];
                return 0;
            }
            // Long array store with the long[] at top-3, the index in int top-2 and the value in
            // long top-1, popping all three.
            case 613: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                ((long[]) objTmp)[this.intStack[top - 2]] = this.longStack[top - 1];
                return 0;
            }
            // Pushes the length of the long[] in cell 18 as an int together with a new char[] of
            // that length in the same slot.
            case 614: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[18];
                int[] intStack = this.intStack;
                Object objTmp = objStack[top];
                objStack[top] = null;
                intStack[top] = ((long[]) objTmp).length;
                objStack[top] = new char[intStack[top]];
                return 0;
            }
            // Long array load: replaces the long[] at top-2 with its element at the int index held
            // at top-1, putting the value in the long entry.
            case 615: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                long[] longStack = this.longStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                longStack[top - 2] = ((long[]) objTmp)[this.intStack[index]];
                return 0;
            }
            // Narrows the top long into the int entry of the same slot, keeping its low 32 bits.
            case 616: {
                int[] intStack = this.intStack;
                intStack[this.stackTop - 1] = (int) this.longStack[this.stackTop - 1];
                return 0;
            }
            // Narrows the value and stores it into the char[] at top-3 at the index held at top-2,
            // then puts cell 17 where the array was, ending at stackTop top-2.
            case 617: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                intStack[top - 1] = (char) intStack[top - 1];
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                ((char[]) objTmp)[intStack[top - 2]] = (char) intStack[top - 1];
                this.stackTop = top - 2;
                objStack[index] = objStack[17];
                return 0;
            }
            // Inserts cell 29 under the top object and then pushes int 0, so stackTop ends two
            // higher.
            case 618: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[29];
                Object objTmp = objStack[top];
                objStack[top] = null;
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp1;
                objStack[top - 1] = objTmp;
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 0;
                return 0;
            }
            // Adds 81 to the top int and duplicates the result.
            case 619: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 81;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Pushes int 107.
            case 620: {
                this.stackTop++;
                this.intStack[this.stackTop - 1] = 107;
                return 0;
            }
            // Pushes ints 2 and 3.
            case 621: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 2;
                this.stackTop++;
                intStack[this.stackTop] = 3;
                this.stackTop++;
                return 0;
            }
            // Divides top-2 by top-1, truncating toward zero (-7 / 2 gives -3), then pops the
            // quotient and nulls its object entry, freeing two slots. A zero divisor raises
            // ArithmeticException.
            case 622: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] / intStack[index];
                int index2 = this.stackTop = top - 2;
                this.objectStack[index2] = null;
                return 0;
            }
            // Adds 85 to the top int and duplicates the result.
            case 623: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 85;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                this.stackTop = top + 1;
                intStack[top] = intStack[top - 1];
                return 0;
            }
            // Copies cell 15 into cell 24 through a scratch slot and then pushes cell 13.
            case 624: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[15];
                this.stackTop = top;
                Object objTmp = objStack[top];
                objStack[top] = null;
                objStack[24] = objTmp;
                this.stackTop = top + 1;
                objStack[top] = objStack[13];
                return 0;
            }
            // Copies the top object into cell 13 and then pops it into cell 22, so both cells
            // receive it and the depth falls by one.
            case 625: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                objStack[13] = objTmp;
                this.stackTop = top;
                objStack[index] = objTmp;
                int index2 = top - 1;
                this.stackTop = index2;
                Object objTmp1 = objStack[index2];
                objStack[index2] = null;
                objStack[22] = objTmp1;
                return 0;
            }
            // Replaces the top char[] with a new char[] of the same length and pops that new array
            // into cell 17, so the depth falls by one.
            case 626: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                intStack[top - 1] = ((char[]) objTmp).length;
                objStack[top - 1] = new char[intStack[top - 1]];
                int index = top - 1;
                this.stackTop = index;
                Object objTmp1 = objStack[index];
                objStack[index] = null;
                objStack[17] = objTmp1;
                return 0;
            }
            // Pushes int 2 with a new char[2] in the same slot.
            case 627: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 2;
                this.objectStack[top] = new char[intStack[top]];
                return 0;
            }
            // Pushes the length of the char[] in cell 22 as an int.
            case 628: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objStack[top] = objStack[22];
                int[] intStack = this.intStack;
                Object objTmp = objStack[top];
                objStack[top] = null;
                intStack[top] = ((char[]) objTmp).length;
                return 0;
            }
            // Pushes int 0 and then cells 22 and 16.
            case 629: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 0;
                this.stackTop++;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[22];
                this.stackTop++;
                objStack[this.stackTop] = objStack[16];
                this.stackTop++;

                return 0;
            }
            // Copies one char between arrays as opcode 592 does, then puts cell 18 where the
            // target array was, ending at stackTop top-3.
            case 630: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((char[]) objTmp)[intStack[index]];
                int index2 = top - 4;
                this.stackTop = index2;
                Object objTmp1 = objStack[index2];
                objStack[index2] = null;
                ((char[]) objTmp1)[intStack[top - 3]] = (char) intStack[top - 2];
                this.stackTop = top - 3;
                objStack[index2] = objStack[18];
                return 0;
            }
            // Pushes int 1 and then cells 22 and 16.
            case 631: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = 1;
                this.stackTop++;
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[22];
                this.stackTop++;
                objStack[this.stackTop] = objStack[16];
                this.stackTop++;

                return 0;
            }
            // Pops the top int into int cell 19 and sets int cell 20 to 0 through the freed slot.
            case 632: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[19] = intStack[index];
                this.stackTop = top;
                intStack[index] = 0;
                intStack[20] = intStack[this.stackTop = top - 1];
                return 0;
            }
            // Pushes int cell 20 and then 16.
            case 633: {
                int[] intStack = this.intStack;
                intStack[this.stackTop] = intStack[20];
                this.stackTop++;
                intStack[this.stackTop] = 16;
                this.stackTop++;

                return 0;
            }
            // Adds three slots: int 1, then a copy of the object at top-1, then int 1 again; the
            // object entry of the first slot and the int entry of the second are not written.
            case 634: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                intStack[top] = 1;
                Object[] objStack = this.objectStack;
                this.stackTop = top + 3;
                intStack[top + 2] = intStack[top];
                objStack[index] = objStack[top - 1];
                return 0;
            }
            // Char array load into top-2, then puts cell 18 in the index slot and pushes int 0, so
            // stackTop ends one higher.
            case 635: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((char[]) objTmp)[intStack[index]];
                this.stackTop = top;
                objStack[index] = objStack[18];
                this.stackTop = top + 1;
                intStack[top] = 0;
                return 0;
            }
            // Adds int cell 19 to the top int in place.
            case 636: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = intStack[19];
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Pushes element 0 of the char[] in cell 18, zero-extended to int.
            case 637: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[18];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 0;
                int index2 = this.stackTop = top + 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                intStack[top] = ((char[]) objTmp)[intStack[index2]];
                return 0;
            }
            // Shifts the top int left by 4 in place; 3 gives 48.
            case 638: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 4;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] << intStack[top];
                return 0;
            }
            // Adds the top two longs, freeing one slot.
            case 639: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                long[] longStack = this.longStack;
                longStack[top - 2] = longStack[top - 2] + longStack[index];
                return 0;
            }
            // Narrows the top int to an unsigned 16-bit value and adds it to the int below; -1 and
            // 10 give 65535 + 10 = 65545.
            case 640: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                intStack[top - 1] = (char) intStack[top - 1];
                int index = this.stackTop = top - 1;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                return 0;
            }
            // XORs the top two ints, puts cell 18 in the freed slot, and pushes 0, so stackTop
            // ends one higher.
            case 641: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] ^ intStack[index];
                Object[] objStack = this.objectStack;
                this.stackTop = top;
                objStack[index] = objStack[18];
                this.stackTop = top + 1;
                intStack[top] = 0;
                return 0;
            }
            // Unsigned-shifts top-2 right by top-1, freeing one slot.
            case 642: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] >>> intStack[index];
                return 0;
            }
            // Adds the top two longs and also narrows the sum into the int entry, freeing one
            // slot.
            case 643: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                long[] longStack = this.longStack;
                longStack[top - 2] = longStack[top - 2] + longStack[index];
                this.intStack[top - 2] = (int) longStack[top - 2];
                return 0;
            }
            // XORs the top two ints, freeing one slot.
            case 644: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] ^ intStack[index];
                return 0;
            }
            // Subtracts, narrows the difference to a char, and stores it into the char[] at top-4
            // at the index held at top-3, popping all four.
            case 645: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] - intStack[index];
                intStack[top - 2] = (char) intStack[top - 2];
                int index2 = top - 4;
                this.stackTop = index2;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index2];
                objStack[index2] = null;
                ((char[]) objTmp)[intStack[top - 3]] = (char) intStack[top - 2];
                return 0;
            }
            // Duplicates an array-and-index pair: the object at top-2 and the int at top-1 are
            // pushed again, raising stackTop by two.
            case 646: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 2;
                int[] intStack = this.intStack;
                intStack[top + 1] = intStack[top - 1];
                objStack[top] = objStack[top - 2];
                return 0;
            }
            // Char array load into top-2, then writes cell 18 into the index slot, so the depth is
            // unchanged.
            case 647: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((char[]) objTmp)[intStack[index]];
                this.stackTop = top;
                objStack[index] = objStack[18];
                return 0;
            }
            // Char array load into top-2, then writes int cell 19 into the index slot, so the
            // depth is unchanged.
            case 648: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 2];
                objStack[top - 2] = null;
                intStack[top - 2] = ((char[]) objTmp)[intStack[index]];
                this.stackTop = top;
                intStack[index] = intStack[19];
                return 0;
            }
            // Adds the top two ints, puts cell 18 in the freed slot, and pushes 1, so stackTop
            // ends one higher.
            case 649: {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                Object[] objStack = this.objectStack;
                this.stackTop = top;
                objStack[index] = objStack[18];
                this.stackTop = top + 1;
                intStack[top] = 1;
                return 0;
            }
            // Adds the top two longs, narrows the sum to int, and then narrows it to an unsigned
            // 16-bit value, freeing one slot.
            case 650: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                long[] longStack = this.longStack;
                longStack[top - 2] = longStack[top - 2] + longStack[index];
                int[] intStack = this.intStack;
                intStack[top - 2] = (int) longStack[top - 2];
                intStack[top - 2] = (char) intStack[top - 2];
                return 0;
            }
            // Adds the top two ints and XORs the sum into top-3, freeing two slots.
            case 651: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                int index2 = this.stackTop = top - 2;
                intStack[top - 3] = intStack[top - 3] ^ intStack[index2];
                return 0;
            }
            // Pushes element 1 of the char[] in cell 18, zero-extended to int.
            case 652: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[18];
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 1;
                int index2 = this.stackTop = top + 1;
                Object objTmp = objStack[top];
                objStack[top] = null;
                intStack[top] = ((char[]) objTmp)[intStack[index2]];
                return 0;
            }
            // Unsigned-shifts the top int right by 5 in place; -1 gives 134217727.
            case 653: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 5;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] >>> intStack[top];
                return 0;
            }
            // Adds the top two ints, XORs the sum into the third, and subtracts that from the
            // fourth, freeing three slots; 100, 6, 1 and 2 give 100 - (6 ^ 3) = 95.
            case 654: {
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int[] intStack = this.intStack;
                intStack[top - 2] = intStack[top - 2] + intStack[index];
                int index2 = this.stackTop = top - 2;
                int currentInt = intStack[top - 3];
                intStack[top - 3] = intStack[index2] ^ currentInt;
                int index3 = this.stackTop = top - 3;
                intStack[top - 4] = intStack[top - 4] - intStack[index3];
                return 0;
            }
            // Char array store as in opcode 659, then writes int cell 19 where the array was,
            // ending at stackTop top-2.
            case 655: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                char[] chars = (char[]) objTmp;
                int[] intStack = this.intStack;
                chars[intStack[top - 2]] = (char) intStack[top - 1];
                this.stackTop = top - 2;
                intStack[index] = intStack[19];
                return 0;
            }
            // Pops the top int into int cell 19 and increments int cell 20.
            case 656: {
                int index = --this.stackTop;
                int[] intStack = this.intStack;
                intStack[19] = intStack[index];
                intStack[20]++;
                return 0;
            }
            // Pushes cell 17 and then cell 16.
            case 657: {
                Object[] objStack = this.objectStack;
                objStack[this.stackTop] = objStack[17];
                this.stackTop++;
                objStack[this.stackTop] = objStack[16];
                this.stackTop++;
                return 0;
            }
            // Replaces the top char[] with its element 0, zero-extended, using slot top as a
            // scratch index.
            case 658: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 0;
                this.stackTop = top;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[top - 1];
                objStack[top - 1] = null;
                intStack[top - 1] = ((char[]) objTmp)[intStack[top]];
                return 0;
            }
            // Char array store with the char[] at top-3, the index at top-2 and the value at
            // top-1, narrowed to a char; all three are popped.
            case 659: {
                int top = this.stackTop;
                int index = top - 3;
                this.stackTop = index;
                Object[] objStack = this.objectStack;
                Object objTmp = objStack[index];
                objStack[index] = null;
                char[] chars = (char[]) objTmp;
                int[] intStack = this.intStack;
                chars[intStack[top - 2]] = (char) intStack[top - 1];
                return 0;
            }
            // Reads element 1 of the top char[] and stores it into the char[] at top-3 at the
            // index held at top-2, popping all three.
            case 660: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 1;
                this.stackTop = top;
                Object[] objStack = this.objectStack;
                Object currentObj = objStack[top - 1];
                objStack[top - 1] = null;
                intStack[top - 1] = ((char[]) currentObj)[intStack[top]];
                int index = top - 3;
                this.stackTop = index;
                Object objTmp1 = objStack[index];
                objStack[index] = null;
                ((char[]) objTmp1)[intStack[top - 2]] = (char) intStack[top - 1];
                return 0;
            }
            // Adds 2 to the top int in place.
            case 661: {
                int[] intStack = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                intStack[top] = 2;
                this.stackTop = top;
                intStack[top - 1] = intStack[top - 1] + intStack[top];
                return 0;
            }
            // Inserts cell 24 under the top object and then pushes int 0, so stackTop ends two
            // higher.
            case 662: {
                Object[] objStack = this.objectStack;
                int top = this.stackTop;
                int index = this.stackTop = top + 1;
                objStack[top] = objStack[24];
                Object objTmp = objStack[top];
                objStack[top] = null;
                Object objTmp1 = objStack[top - 1];
                objStack[top - 1] = null;
                objStack[top] = objTmp1;
                objStack[top - 1] = objTmp;
                int[] intStack = this.intStack;
                this.stackTop = top + 2;
                intStack[index] = 0;
                return 0;
            }
            // Unknown opcodes leave every array and field as they were.
            default:
                return opcode;
        }
    }

    /**
     * Int entries of the 35 shared slots; fixed indices from 13 upward also serve as int cells (13
     * to 25, 28, 32 and 33) that opcodes read and write directly.
     */
    private final int[] intStack = new int[35];
    /**
     * Long entries of the shared slots; index 26 also serves as a long cell for opcodes 606, 607
     * and 609.
     */
    private final long[] longStack = new long[35];
    /**
     * Float entries of the shared slots, used only as stack values and for the float comparisons.
     */
    private final float[] floatStack = new float[35];
    /**
     * Double entries of the shared slots, written by opcode 369 and the comparisons against 0.0.
     */
    private final double[] doubleStack = new double[35];
    /**
     * Object entries of the shared slots; fixed indices 13 to 31 and 34 serve as object cells, and
     * popped slots are nulled so the array does not keep stale references.
     */
    private final Object[] objectStack = new Object[35];

    /**
     * Set by opcodes 7 and 30 from the stack for the caller to read after execute.
     */
    public Object objectResult;
    /**
     * Set by opcode 116 from the slot at readIndex.
     */
    public long longResult;
    /**
     * Input pushed onto the long stack by opcode 96.
     */
    public long longValue;
    /**
     * Set by opcode 337 from the slot at readIndex.
     */
    public float floatResult;
    /**
     * Input pushed onto the float stack by opcode 59.
     */
    public float floatArg;
    /**
     * Outcome of the test opcodes, 0 when the test holds and 1 when it does not; opcodes 5, 291
     * and 386 instead store a raw int from the stack.
     */
    public int condition;
    /**
     * Input pushed onto the double stack by opcode 369.
     */
    public double doubleArg;
    /**
     * Input read by opcode 4 as the number of slots to drop and by opcode 21 as an int to push.
     */
    public int operand;
    /**
     * Object pushed by opcode 1 and placed at slot 0 by the reset in opcode 185.
     */
    public Object rootObject;
}
