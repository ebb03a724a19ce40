/*
 * Gives typed access to one fixed-layout record in native memory, addressed either directly or
 * relative to an ImageHandle, through the MemoryStruct base. Int fields sit every 4 bytes from
 * offset 0 to 32, and single-byte fields follow from offset 36. Each helper reads one int field,
 * adjusts it and writes it back with setInt, returning what setInt returns.
 */
package com.fenreren.graphics.polygon;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.MemoryStruct;

/**
 * State of one polygon edge, stored in native memory.
 */
public class BitBuffer extends MemoryStruct {

  /**
   * Byte offsets from the start of the record; the int fields are 4 bytes apart, so each must keep
   * its 4-byte slot.
   */
  public static final int COUNT_OFFSET = 0;
  public static final int SLOPE_OFFSET = COUNT_OFFSET + 4;
  public static final int DX_OFFSET = COUNT_OFFSET + 8;
  public static final int DY_OFFSET = COUNT_OFFSET + 12;
  public static final int STEP_OFFSET = COUNT_OFFSET + 16;
  public static final int START_OFFSET = COUNT_OFFSET + 20;
  public static final int RESULT_OFFSET = COUNT_OFFSET + 24;
  public static final int END_OFFSET = COUNT_OFFSET + 28;
  public static final int COUNTER_OFFSET = COUNT_OFFSET + 32;
  /**
   * From here the offsets step by one, so these fields are single bytes, not ints.
   */
  public static final int FLAG_OFFSET = COUNT_OFFSET + 36;
  public static final int EXTRA_A_OFFSET = COUNT_OFFSET + 37;
  public static final int EXTRA_B_OFFSET = COUNT_OFFSET + 38;
  public static final int EXTRA_C_OFFSET = COUNT_OFFSET + 39;
  public static final int EXTRA_D_OFFSET = COUNT_OFFSET + 40;

  public BitBuffer(final char address) {
    super(address);
  }

  public BitBuffer(final int address) {
    super(address);
  }

  public BitBuffer(final ImageHandle host, final char offset) {
    super(host, offset);
  }

  public BitBuffer(final ImageHandle host, final int offset) {
    super(host, offset);
  }

  public int addToEndPos(int val) {
    return setInt(END_OFFSET, getInt(END_OFFSET) + val);
  }

  public int subtractFromSlope(int val) {
    return setInt(SLOPE_OFFSET, getInt(SLOPE_OFFSET) - val);
  }

  public int addToSlope(int val) {
    return setInt(SLOPE_OFFSET, getInt(SLOPE_OFFSET) + val);
  }

  public int advanceCounter(int val) {
    return setInt(COUNTER_OFFSET, getInt(COUNTER_OFFSET) + val);
  }

  /**
   * drawBlock in ScanlineCodec treats a negative result as the edge being finished and removes it
   * from the active table.
   */
  public int decrementCount()  {
    return setInt(COUNT_OFFSET, getInt(COUNT_OFFSET) - 1);
  }
}
