package com.fenreren.soar.codegen;

/**
 * A slot of a method frame: its value kind (3 reference ... 11 long) and its index.
 */
public class StackSlot {

    public byte type;
    public int index;

    public StackSlot(byte type, int index) {
        this.type = type;
        this.index = index;
    }
}
