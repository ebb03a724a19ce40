package com.fenreren.graphics.polygon;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.Memory;

import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.Window;

/**
 * Scanline filling of polygons, working on buffers in native memory.
 */
public class ScanlineCodec {

  public static final int PRECISION = 100000;

  private static final int TOLERANCE = (PRECISION >> 1);
  
  /**
   * Fills the polygon whose vertex coordinates (x, y pairs) are stored in
   * {@code vertices}.
   *
   * @param disp
   * @param win
   * @param vertices
   * @param coordinates number of coordinates stored in {@code vertices}
   * @param header work buffers created by {@link #createHeader(int, ImageHandle)}
   */
  public static void drawBlock(GraphicsEngine disp, Window win, ImageHandle vertices, int coordinates, Header header) {
          
    // Each vertex takes two ints, x then y. An odd trailing coordinate is ignored, and with no
    // vertex nothing is drawn.
    final int nbl = (coordinates) >> 1;
    if(nbl == 0) return;
    
    final int edge_table = header.getInt(Header.EDGE_TABLE_OFFSET);
    final int edge_ys = header.getInt(Header.EDGE_YS_OFFSET);
    
    int pinits = -1;

    final int points = vertices.getAddress();

    int ymax;
    // ymin and ymax start from vertex 0's y. The loop then reads each vertex's y exactly once as
    // y1.
    int ymin = ymax = readEntry(points, 1);

    // This walks the edges backwards. The first pass joins the last vertex to vertex 0, closing
    // the polygon, then each pass joins vertex k-1 to k.
    int index = nbl << 1;
    int pair = nbl;
    while(--pair >= 0) {
      int next = index;
      if(index == nbl << 1) {
        next = 0;
      }
      
      int y1 = readEntry(points, index - 1);
      int x1 = readEntry(points, index - 2);
      int x2 = readEntry(points, next);
      int y2 = readEntry(points, next + 1);
      index -= 2;

      if(ymin > y1)
        ymin = y1;
      if(ymax < y1)
        ymax = y1;

      // keep the end with the greater y first
      if(y2 > y1) {
        int tx = x1;
        int ty = y1;
        x1 = x2;
        y1 = y2;
        x2 = tx;
        y2 = ty;
      }
        
      // Horizontal edges are skipped. pinits ends as the index of the last stored edge, at most
      // vertex count minus 1, which the header capacity must cover.
      if((y1 - y2) != 0) {
        pinits++;
        LineCodec.encodeLine(bufferAt(edge_table, pinits), x1, y1, x2, y2);
        writeEntry(edge_ys, pinits, y1);
      }
    }
    
    // sort the edges by their starting y, moving the edge pointers along
    sortPairs(edge_ys, 0, pinits, edge_table);
    
    final int pactive_edges = header.getInt(Header.ACTIVE_TABLE_OFFSET);
    final int active_xs = header.getInt(Header.ACTIVE_XS_OFFSET);
    // Index of the last active edge, -1 while none is active.
    int nb_intcouple = -1;
    
    // Rows run from ymax down to ymin. Edges start at their larger y and are sorted ascending, so
    // they are taken from pinits downward as y falls.
    int row = ymax - ymin + 1;
    while(--row >= 0) {
      final int y = row + ymin;
      
      // Coordinates and slope update
      int pend = nb_intcouple + 1;
      // Walking from the last active edge down means a removal shifts only later entries, which
      // have already been visited.
      while(--pend >= 0) {
        
        BitBuffer yscan = bufferAt(pactive_edges, pend);
        // The count is decremented before decoding, and its new value decides whether the edge
        // still yields an x on this row.
        int active_edge = yscan.decrementCount();
        
        LineCodec.decodeLine(yscan);
        
        if(active_edge >= 0) {
          final int edge_coord = yscan.getInt(BitBuffer.RESULT_OFFSET);
          
          writeEntry(active_xs, pend, edge_coord);
          
          if(active_edge == 0) {
            final int upper = yscan.getInt(BitBuffer.END_OFFSET);
            final int lower = yscan.getInt(BitBuffer.START_OFFSET);
            // drop the edge now when a new edge starts at its end point (their spans on this line meet)
            for(int start = pinits; start >= 0 && readEntry(edge_ys, start) == y; start--) {
              final BitBuffer start_edge = bufferAt(edge_table, start);
              if(start_edge.getInt(BitBuffer.START_OFFSET) <= upper && start_edge.getInt(BitBuffer.END_OFFSET) >= lower) {
                active_edge--;
                break;
              }
            }
          }
        }
        
        // A removed edge shifts the later entries of both parallel arrays down by one so they stay
        // matched. A removed last entry only has its slot cleared.
        if(active_edge < 0) {
          if(pend == nb_intcouple) {
            writeEntry(pactive_edges, pend, 0);
          } else {
            moveEntries(pactive_edges, pend + 1, pactive_edges, pend, nb_intcouple - pend);
            moveEntries(active_xs, pend + 1, active_xs, pend, nb_intcouple - pend);
          }
          
          nb_intcouple--;
        }
      }
      
      // add the edges starting on this line
      for(; pinits >= 0 && readEntry(edge_ys, pinits) == y; pinits--) {
        // Active slots hold the edge node addresses, not copies, so decoding advances the edge's
        // own node.
        final int edge = readValue(edge_table, pinits);
        BitBuffer node = new BitBuffer(edge);
        nb_intcouple++;
        writeEntry(pactive_edges, nb_intcouple, edge);
        writeEntry(active_xs, nb_intcouple, node.getInt(BitBuffer.RESULT_OFFSET));
      }
      
      // sort the active edges by x
      sortPairs(active_xs, 0, nb_intcouple, pactive_edges);
      
      // draw the spans between coordinates of edges
      for(int i = nb_intcouple; --i >= 0; i--) {
        // Pairs are taken from the right, two at a time. With entries 0..3 the loop draws (2,3)
        // then (0,1), and with an odd count entry 0 is left unpaired. Each span covers both edges'
        // full x extent on the row.
        BitBuffer left = bufferAt(pactive_edges, i);
        BitBuffer right = bufferAt(pactive_edges, i + 1);
        final int start1 = left.getInt(BitBuffer.START_OFFSET);
        final int start2 = right.getInt(BitBuffer.START_OFFSET);
        final int xmin = start1 > start2 ? start2 : start1;
        final int end1 = left.getInt(BitBuffer.END_OFFSET);
        final int end2 = right.getInt(BitBuffer.END_OFFSET);
        disp.drawHLineAlgorithm(win, xmin, end1 > end2 ? end1 : end2, y, false);
      }
    }
  }

  private static void moveEntries(int src, int srcIndex, int dst, int dstIndex, int size) {
    // size counts entries and is converted to bytes.
    Memory.getInstance().copy(indexOf(src, srcIndex), indexOf(dst, dstIndex), toByteOffset(size));
  }
  
  private static BitBuffer  bufferAt(int base, int index) {
    // This reads the node address stored in the slot and wraps that address, not the slot itself.
    return new BitBuffer(readValue(base, index));
  }

  private static int readValue(int base, int index) {
    return readEntry(base, index);
  }

  private static int indexOf(int base, int index) {
    return base + toByteOffset(index);
  }


  /**
   * Adapt an index to a byte offset.
   *
   * @param index
   * @return the offset assuming that an int is 4 bytes on 4 bytes boundary
   */
  private static int toByteOffset(int index) {
    return index << 2;
  }
  
  private static int readEntry(int base, int index) {
    return  Memory.getInstance().readInt(indexOf(base, index));
  }

  private static void writeEntry(int base, int index, int val) {
    Memory.getInstance().writeInt(indexOf(base, index), val);
  }

  /**
   * Bubble sorts the ints of {@code a} between {@code from} and {@code to},
   * applying the same swaps to {@code c}.
   */
  private static void sortPairs(int a, int from, int to, int c) {

    int t, tc, i, s;
    
    // to is inclusive, so to below from, as with no stored edge, does nothing. Equal keys are
    // never swapped, so their order is kept.
    for(t = to + 1; --t > from;) {
      for(i = from - 1; ++i < t;) {
        
        int src = indexOf(a, i);
        int dst = indexOf(a, i + 1);
        
        if(Memory.getInstance().readInt(src) > Memory.getInstance().readInt(dst)) {
          s = Memory.getInstance().readInt(src);
          Memory.getInstance().writeInt(src, Memory.getInstance().readInt(dst));
          Memory.getInstance().writeInt(dst, s);

          src = indexOf(c, i);
          dst = indexOf(c, i + 1);

          tc = Memory.getInstance().readInt(src);
          Memory.getInstance().writeInt(src, Memory.getInstance().readInt(dst));
          Memory.getInstance().writeInt(dst, tc);
        }
      }
    }
  }
  
  /**
   * Lays out in {@code h} the work buffers for up to {@code nb_max_lines} edges.
   */
  public static Header createHeader(int nb_max_lines, ImageHandle h) {

    // The layout from h's address is: 40-byte edge nodes, 40-byte active nodes, four int tables of
    // nb_max_lines entries each, then the header. h needs 104 bytes per line plus the header, so
    // 10 lines put the header 1040 bytes in.
    int edge_nodes = h.getAddress();
    int active_nodes = edge_nodes + 40 * nb_max_lines;
    int edge_table = active_nodes + 40 * nb_max_lines;
    int active_table = edge_table + nb_max_lines * 4;
    int edge_ys = active_table + nb_max_lines * 4;
    int active_xs = edge_ys + nb_max_lines * 4;
    
    Header rc = new Header(active_xs + nb_max_lines * 4);
    
    rc.setInt(Header.EDGE_TABLE_OFFSET, edge_table);
    rc.setInt(Header.ACTIVE_TABLE_OFFSET, active_table);
    rc.setInt(Header.ACTIVE_XS_OFFSET, active_xs);
    rc.setInt(Header.EDGE_YS_OFFSET, edge_ys);
    rc.setInt(Header.HEADER_COUNT, nb_max_lines);
    
    // The two pointer tables are not zeroed, since the loop below fills every slot.
    int j = edge_nodes + 40 * nb_max_lines;
    while(--j >= edge_nodes) {
      Memory.getInstance().writeByte(j, (byte)0);
    }

    j = active_nodes + 40 * nb_max_lines;
    while(--j >= active_nodes) {
      Memory.getInstance().writeByte(j, (byte)0);
    }

    j = edge_ys + 4 * nb_max_lines;
    while(--j >= edge_ys) {
      Memory.getInstance().writeByte(j, (byte)0);
    }

    j = active_xs + 4 * nb_max_lines;
    while(--j >= active_xs) {
      Memory.getInstance().writeByte(j, (byte)0);
    }
    
    // each table slot points to its 40 bytes node
    int i2 = nb_max_lines;
    int edge_node = edge_nodes;
    int active_node = active_nodes;
    int edge_slot = edge_table;
    int active_slot = active_table;
    while(--i2 >= 0) {
      Memory.getInstance().writeInt(edge_slot, edge_node);
      Memory.getInstance().writeInt(active_slot, active_node);
      edge_node += 40;
      active_node += 40;
      edge_slot += 4;
      active_slot += 4;
    }
    return rc;
  }
}
