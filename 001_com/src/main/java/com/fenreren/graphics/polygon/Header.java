/*
 * Views the block that ScanlineCodec.createHeader places just after its work tables. Offset 0
 * holds the maximum edge count, and the next four int slots hold the addresses of the edge table,
 * active table, active x list and edge y list.
 */
package com.fenreren.graphics.polygon;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.MemoryStruct;

public class Header extends MemoryStruct {

  public static final int HEADER_COUNT = 0;
public static final int EDGE_TABLE_OFFSET = HEADER_COUNT + 4;
public static final int ACTIVE_TABLE_OFFSET = HEADER_COUNT + 8;
public static final int ACTIVE_XS_OFFSET = HEADER_COUNT + 12;
public static final int EDGE_YS_OFFSET = HEADER_COUNT + 16;
public static final int HEADER_OFFSET_F = HEADER_COUNT + 20;

public Header(final char address) {super(address); }
public Header(final int address) { super(address);  }

public Header(final ImageHandle host, final char offset) { super(host, offset); }
public Header(final ImageHandle host, final int offset) { super(host, offset); }
  
}
