/*
 * Steps one polygon edge by one scanline at a time using Bresenham error arithmetic, with all edge
 * state held in a BitBuffer. encodeLine must run first: it computes the deltas, the direction and
 * the first scanline's span, and each decodeLine call reads that state back and advances it by one
 * scanline. For shallow edges (dx > dy) a scanline covers a run of x positions stored as
 * START..END; for steep edges x moves at most one step per call. RESULT holds the span's midpoint
 * scaled by ScanlineCodec.PRECISION.
 */
package com.fenreren.graphics.polygon;

/**
 * Incremental stepping of the polygon edges, one scanline at a time.
 */
public class LineCodec {

  /**
   * Initializes the edge state in {@code obj} for the segment going from
   * (p1, p2) to (p3, p4).
   */
  public static void encodeLine(BitBuffer obj, final int p1, final  int p2, final int p3, final int p4) {
    
    boolean swaped;
    int cycle;
    int dx = p3 - p1;
    // dy is p2 - p4, so it is positive only when the first point has the larger second coordinate;
    // it is also stored as COUNT.
    int dy = p2 - p4;
    
    obj.setInt(BitBuffer.COUNT_OFFSET, dy);
    
    // A negative dx is folded to its magnitude with cycle = -1, so the stepping loops compare only
    // non-negative values and x moves leftwards.
    if(dx < 0) {
      swaped = true;
      dx = -dx;
      cycle = -1;
    } else {
      swaped = false;
      cycle = 1;
    }
    
    int da;
    if(dx > dy) {
      // Shallow example, (0,3) to (10,0): dx=10, dy=3, da starts at 5; step 1 gives da=8, step 2
      // gives 11 >= 10, so da becomes 1 and the first span is x 0..1.
      da = dx >> 1;
      
      int x = p1;
      
      obj.setInt(BitBuffer.COUNTER_OFFSET, 1);
      
      // bresenham algorithm
      while(obj.getInt(BitBuffer.COUNTER_OFFSET) <= dx) {
        x += cycle;
        da += dy;
        if(da >= dx) {
          da -= dx;
          break;
        }
        obj.advanceCounter(1);
      }
      
      if(swaped) {
        obj.setInt(BitBuffer.END_OFFSET, p1);
        obj.setInt(BitBuffer.START_OFFSET, x - cycle);
      } else {
        obj.setInt(BitBuffer.START_OFFSET, p1);
        obj.setInt(BitBuffer.END_OFFSET, x - cycle);
      }
      
      // Subtraction binds tighter than the shift, so this is START + (END-START)/2 rounded down,
      // then scaled; the example gives 0.
      obj.setInt(BitBuffer.RESULT_OFFSET, (obj.getInt(BitBuffer.START_OFFSET) + (obj.getInt(BitBuffer.END_OFFSET) - obj.getInt(BitBuffer.START_OFFSET) >> 1)) * ScanlineCodec.PRECISION);
    } else {

      da = (dy >> 1);
      obj.setInt(BitBuffer.START_OFFSET, obj.setInt(BitBuffer.END_OFFSET, p1));
      obj.setInt(BitBuffer.RESULT_OFFSET, p1 * ScanlineCodec.PRECISION);
    }
    
    obj.setInt(BitBuffer.DX_OFFSET, dx);
    obj.setInt(BitBuffer.DY_OFFSET, dy);
    obj.setInt(BitBuffer.SLOPE_OFFSET, da);
    obj.setInt(BitBuffer.STEP_OFFSET, cycle);
    obj.setBoolean(BitBuffer.FLAG_OFFSET, swaped);
  }

  /**
   * Advances the edge state in {@code obj} by one scanline.
   */
  public static void decodeLine(BitBuffer obj)  {

    int dx = obj.getInt(BitBuffer.DX_OFFSET);
    int dy = obj.getInt(BitBuffer.DY_OFFSET);
    int cycle = obj.getInt(BitBuffer.STEP_OFFSET);
    
    if(dx > dy) {
      boolean swaped = obj.getBoolean(BitBuffer.FLAG_OFFSET);
      int result;
      
      if(swaped) {
        result = obj.getInt(BitBuffer.START_OFFSET);
        obj.setInt(BitBuffer.END_OFFSET, result + cycle);
      } else  {
        result = obj.getInt(BitBuffer.END_OFFSET);
        obj.setInt(BitBuffer.START_OFFSET, result + cycle);
      }
      
      // The counter carries over from earlier calls, so the walk stops once dx positions have been
      // consumed in total.
      while(obj.getInt(BitBuffer.COUNTER_OFFSET) <= dx) {
        obj.advanceCounter(1);
        result += cycle;
        obj.addToSlope(dy);
        if(obj.getInt(BitBuffer.SLOPE_OFFSET) >= dx) {
          obj.subtractFromSlope(dx);
          break;
        }
      }
      
      if(swaped) {
        obj.setInt(BitBuffer.START_OFFSET, result);
      } else {
        obj.setInt(BitBuffer.END_OFFSET, result);
      }
      
      obj.setInt(BitBuffer.RESULT_OFFSET, (obj.getInt(BitBuffer.START_OFFSET) + (obj.getInt(BitBuffer.END_OFFSET) - obj.getInt(BitBuffer.START_OFFSET) >> 1)) * ScanlineCodec.PRECISION);
      return;
    }
    
    // Steep case: the error grows by dx each scanline, and x moves one cycle step only when the
    // error reaches dy.
    obj.addToSlope(dx);
    if(obj.getInt(BitBuffer.SLOPE_OFFSET) >= dy) {
      obj.subtractFromSlope(dy);
      obj.setInt(BitBuffer.START_OFFSET, obj.addToEndPos(cycle));
      obj.setInt(BitBuffer.RESULT_OFFSET, obj.getInt(BitBuffer.START_OFFSET) * ScanlineCodec.PRECISION);
    }
  }
  
}
