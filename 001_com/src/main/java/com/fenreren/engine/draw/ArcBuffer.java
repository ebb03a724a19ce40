package com.fenreren.engine.draw;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.MemoryBlock;

/**
 * Six 4-byte fields: two centre offsets, two angles and two fill values. SIZE is the byte length
 * of one record.
 */
public class ArcBuffer extends MemoryBlock {

  public static final int OFFSET_X = 0;
  public static final int OFFSET_Y = 4;
  /** offset of the first stored angle */
  public static final int START_ANGLE = 8;
  /** offset of the second stored angle */
  public static final int END_ANGLE = 12;
  /** offset of the first fill value */
  public static final int FILL_START = 16;
  /** offset of the second fill value */
  public static final int FILL_END = 20;
  public static final int SIZE = 24;

  public ArcBuffer(char pB) {
    super(pB);
  }

  public ArcBuffer(int pB) {
    super(pB);
  }

  public ArcBuffer(ImageHandle pB, char opB) {
    super(pB, opB);
  }

  public ArcBuffer(ImageHandle pB, int opB) {
    super(pB, opB);
  }

  public static void setArc(
      ArcBuffer arc, int width, int height, float startAngle, float arcAngle, int cc, int oc) {
    // Angle convertion and coordinates alignment
    float startAngleDie = startAngle;
    float endAngleInt;

    // Init offsets
    arc.setInt(OFFSET_X, width >> 1);
    arc.setInt(OFFSET_Y, height >> 1);

    // Angles clipping
    if (arcAngle >= 360.0f || arcAngle <= -360.0f) {
      // Any full turn in either direction becomes 0 and 360, which both normalize to 0.
      arcAngle = 360.0f;
      startAngleDie = 0;
      // Set filling area
      arc.setInt(FILL_START, oc);
      arc.setInt(FILL_END, cc);
    }
    // Direct or reverse filling
    else if (arcAngle > 0) {
      // Positive sweep: start 30 with sweep 60 stores START_ANGLE 90 and END_ANGLE 30, so the
      // first angle is the far end.
      arcAngle += startAngle;
      endAngleInt = startAngleDie;
      startAngleDie = arcAngle;
      arcAngle = endAngleInt;
      // Set filling area
      arc.setInt(FILL_START, oc);
      arc.setInt(FILL_END, cc);
    } else {
      // Negative sweep keeps the start first: start 30 with sweep -60 stores 30 and 330, and the
      // fill values are swapped.
      endAngleInt = startAngleDie;
      arcAngle += startAngle;
      startAngleDie = endAngleInt;
      // Set filling area
      arc.setInt(FILL_START, cc);
      arc.setInt(FILL_END, oc);
    }

    // Recalibrate angles to the correct quadrant
    startAngleDie = normalizeAngle(startAngleDie);
    arcAngle = normalizeAngle(arcAngle);

    // Updates values
    arc.setFloat(START_ANGLE, startAngleDie);
    arc.setFloat(END_ANGLE, arcAngle);
  }

  private static float normalizeAngle(float fold) {
    // Java % keeps the sign of the dividend: -30 % 360 is -30, which is lifted to 330. 720 gives
    // 0.
    float fnew = fold % 360;
    if (fnew < 0) {
      fnew += 360;
    }
    return fnew;
  }
}
