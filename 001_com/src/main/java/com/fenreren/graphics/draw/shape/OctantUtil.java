package com.fenreren.graphics.draw.shape;

/**
 * Utility class for octants. Octants are eight sectors of 45 degrees around the center of a
 * circle, numbered from 0 to 7. A mask holds 3 bits for each octant.
 */
public class OctantUtil
{
	// for hit tests masks, each segments has 3 bits
	private static final int SEGMENT_OCTANT_FIRST = 3; 
	
	private static final int SEGMENT_OCTANT_LAST = 7;

	/**
	 * Mask for solid octants, octant bits are 100.
	 */
	private static final int OCTANT_MASK_4 = 4; 

	/**
	 * Mask for dashed octants, octant bits are 010.
	 */
	private static final int OCTANT_MASK_2 = 2; 

	/**
	 * Mask for empty octants, octant bits are 000.
	 */
	private static final int OCTANT_MASK_0 = 0;

	private OctantUtil()
	{
	}

	/**
	 * Returns a bit mask for which octants the specified arc (angles) covers. The octants that the
	 * arcs actually start on will be dashed.
	 * 
	 * @param startAngle
	 *            integer value of arcs start angle in degrees
	 * @param sweepLength
	 *            integer value of the end angle in degrees, 0 standing for 360
	 * @return bit mask for all of the octants of the arc
	 */
	public static final int octantMask(int startAngle, int sweepLength)		 
	{
		int mask = OCTANT_MASK_0;
		int startOctant = startAngle / 45; // initial
		if(sweepLength == 0)
			sweepLength = 360;
		int endOctant = (sweepLength + 44) / 45 - 1; // final
		boolean sameOctant = (startOctant == endOctant);
		boolean startDashed = crossesBoundary(startOctant, startAngle, sweepLength, true, sameOctant);
		boolean endDashed = crossesBoundary(endOctant, startAngle, sweepLength, false, sameOctant);

		if (startOctant < endOctant)
		{

			// Easiest case, the mask is just a string of 4's covering the arc.
			for (int i = startOctant; i <= endOctant; i++) 
			{
				mask += (OCTANT_MASK_4 << (i * SEGMENT_OCTANT_FIRST));
			}
		}
		else if (startOctant > endOctant)
		{
			// Second case, start and end have gone past the 0 boundary
			for (int i = startOctant; i <= endOctant + 8; i++) 
			{
				mask += (OCTANT_MASK_4 << ((i % 8) * SEGMENT_OCTANT_FIRST));
			}
		}
		else
		{
			// Special case, start and end are either in the same octant or have gone all the way around, so
			// covers all the segments
			if(startAngle > sweepLength) // we definitely wrapped around.
			{
				for (int i = 0; i < 8; i++) 
				{
					mask += (OCTANT_MASK_4 << (i * SEGMENT_OCTANT_FIRST));
				}
			}
			else
			{
				// start and end octants are the same.
				mask += (OCTANT_MASK_4 << (startOctant * SEGMENT_OCTANT_FIRST));
			}
		}
		if (startDashed)
		{
			int shiftNum = startOctant * SEGMENT_OCTANT_FIRST;
			mask -= (OCTANT_MASK_4 << shiftNum); // 100
			mask += (OCTANT_MASK_2 << shiftNum); // 010
		}
		if (endDashed && !sameOctant)
		{
			int shiftNum = endOctant * SEGMENT_OCTANT_FIRST;
			mask -= (OCTANT_MASK_4 << shiftNum); // 100
			mask += (OCTANT_MASK_2 << shiftNum); // 010
		}
		return mask;
	}
	
	/**
	 * Returns whether the specified octant is solid in the given mask.
	 * 
	 * @param mask the mask for the arc
	 * @param octant the octant to check on 
	 * @return whether or not the octant is a solid region.
	 */
	public static final boolean isOctant4(int mask, int octant)
	{
		return getOctantBits(mask, octant) == OCTANT_MASK_4;
	}
	
	/**
	 * Returns whether the specified octant is a dashed region in the given mask.
	 * 
	 * @param mask the mask for the arc
	 * @param octant the octant to check on 
	 * @return whether or not the octant is a dashed region.
	 */
	public static final boolean isOctant2(int mask, int octant)
	{
		return getOctantBits(mask, octant) == OCTANT_MASK_2;
	}

	/**
	 * Returns whether the specified octant is an empty region in the given mask.
	 * 
	 * @param mask the mask for the arc
	 * @param octant the octant to check on 
	 * @return whether or not the octant is an empty region.
	 */
	public static final boolean isOctant0(int mask, int octant)
	{
		return getOctantBits(mask, octant) == OCTANT_MASK_0;
	}

	private static final int getOctantBits(int mask, int octant)
	{
		int segmentOffset = octant * SEGMENT_OCTANT_FIRST;
		return (mask & (SEGMENT_OCTANT_LAST << segmentOffset)) >> segmentOffset;
	}

	/**
	 * Compute whether an endpoint will cross an arc boundary
	 * 
	 * @param octant    The octant we are testing
	 * @param startAngle     The start angle of the arc
	 * @param sweepLength    The end angle of the arc
	 * @param forStart      <code>true</code> test only for start angle
	 * @param doubleNote    <code>true</code> start and end octant the same
	 * 
	 * @return <code>true</code> if endpoint crossed an octant boundary
	 */
	private static final boolean crossesBoundary(int octant, int startAngle, int sweepLength, boolean forStart, boolean doubleNote)
	{
		int predicate = 45 * octant;
		int threshold = 45 * (octant + 1); // next arc boundary

		if (doubleNote) 
		{
			return (startAngle > predicate && sweepLength <= threshold) || (startAngle <= predicate && sweepLength < threshold);
		} 
		else if (forStart)
		{
			return (startAngle > predicate);
		}
		else 
		{
			return sweepLength < threshold;
		}
	}
}
