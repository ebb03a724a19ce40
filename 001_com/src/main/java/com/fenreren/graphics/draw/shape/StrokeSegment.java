package com.fenreren.graphics.draw.shape;

import com.fenreren.engine.FloatMath;

/**
 * The segment representation is as follows<br>
 * 
 * <pre>
 *               a
 *         |----------|
 *                  .
 * (+)        :     .     :
 *          : :     .    : :                         
 *           :  -------  :                          
 *            : (xm,ym):                  --
 *             :       : _                b
 *              :     : 
 *               --=--
 * 
 *         where
 * 
 *                s = slope
 *                b = intercept
 *                a = strokeStart
 * </pre>
 */
public class StrokeSegment
{
	private LinearFunction leftLine = new LinearFunction();
	private LinearFunction rightLine = new LinearFunction();
	
	private float slope;
	private float intercept;
	private float slopeAngle;
	private float topLeftX;
	private float topLeftY;
	private float bottomLeftX;
	private float bottomLeftY;
	private float bottomRightX;
	private float bottomRightY;
	private float topRightX;
	private float topRightY;
	private float halfWidth;
	private float offsetX;
	private float offsetY;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int centerOffset;
	private int strokeStart;
	private int strokeWidth;
	private int leftCap;
	private int rightCap;
	
	/**
	 * Vertical input (x1 == x2) makes the float division give an infinite slope, or NaN if the
	 * points coincide; clipPoint sends both cases to its vertical branch.
	 */
	public void setCoordinates(int x1, int y1, int x2, int y2, int strStart, int strWidth, int leftDec, int rightDec)
	{
		startX = x1;
		startY = y1;
		endX = x2;
		endY = y2;
		strokeStart = strStart;
		strokeWidth = strWidth;
		leftCap = leftDec;
		rightCap = rightDec;

		/*
		 * y = mx + b 
		 * b = y - mx 
		 * m = (y2 - y1) / (x2 - x1)
		 */
		slope = (float) (y2 - y1) / (1f * (x2 - x1));
		intercept = y1 - slope * x1;
		// The shift floors half the width: start 2 and width 7 give 2 + 3 = 5.
		centerOffset = strStart + (strWidth >> 1);
		
		// Equal y also covers coincident points, where slope is NaN, so the angle stays 0 and atan
		// is not called.
		if (y1 == y2)
		{
			slopeAngle = 0;
		}
		else
		{
			slopeAngle = FloatMath.atan(slope);
		}

		// perpendicular lines through both end points
		float inverseSlope = 1.0f / slope;
		float perpendicularSlope = -inverseSlope;
		leftLine.set(perpendicularSlope, inverseSlope * x1 + y1);
		rightLine.set(perpendicularSlope, inverseSlope * x2 + y2);
	}
	
	
	public int getMinX()
	{
		return FloatMath.min(startX, endX);
	}
	
	public int getMinY()
	{
		return FloatMath.min(startY, endY);
	}
	
	public int getMaxX()
	{
		return FloatMath.max(startX, endX);
	}
	
	public int getMaxY()
	{
		return FloatMath.max(startY, endY);
	}
	
	public int getCenterOffset()
	{
		return centerOffset;
	}
	
	public float getSlope()
	{
		return slope;
	}
	
	public float getIntercept()
	{
		return intercept;
	}
	
	public float getSlopeAngle()
	{
		return slopeAngle;
	}
	
	public int getStrokeStart()
	{
		return strokeStart;
	}
	
	/**
	 * Example: width 4, start 1, angle 0 gives 6 / 1 + 2 = 8; where the cosine is 0.5 it gives 14.
	 */
	public float getExtent()
	{
		// strokeWidth plus twice strokeStart, divided by the cosine of the slope angle,
		// plus a margin of 2
		return FloatMath.abs((strokeWidth + (strokeStart << 1)) / FloatMath.cos(slopeAngle)) + 2;
	}
	

	/**
	 * @param x data abscissa
	 * @return float result data ordinate on the segment line
	 */
	public float yAt(int x)
	{
		return ((slope * x) + intercept);
	}
	
	
	/**
	 * Computes the bounding rectangle of the four corners of the stroke.
	 */
	public void computeBounds(IntRect retval)
	{	
		// The two quarter turns point along both normals of the segment; each corner lies
		// centerOffset from an end point along one of them.
		float lc = FloatMath.cos(getAngleConstant() + slopeAngle);
		float ls = FloatMath.sin(getAngleConstant() + slopeAngle);
		float rc = FloatMath.cos(-getAngleConstant() + slopeAngle);
		float rs = FloatMath.sin(-getAngleConstant() + slopeAngle);
				
		// These values and the corners are kept for clipPoint, so computeBounds must run after
		// setCoordinates and before clipPoint.
		halfWidth = (strokeWidth/2.0f);
		offsetX = halfWidth * lc;
		offsetY = halfWidth * ls;
		
		// top left corner
		topLeftX = startX + (centerOffset * lc);
		topLeftY = startY + (centerOffset * ls);
		
		// bottom left corner
		bottomLeftX = startX + (centerOffset * rc);		
		bottomLeftY = startY + (centerOffset * rs);
		
		// top right corner
		topRightX = endX + (centerOffset * lc);
		topRightY = endY + (centerOffset * ls);
		
		// bottom right corner
		bottomRightX = endX + (centerOffset * rc);
		bottomRightY = endY + (centerOffset * rs);
				
		// (int) truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
		int retvalMinX = (int) FloatMath.min(FloatMath.min(topLeftX, bottomLeftX), FloatMath.min(topRightX, bottomRightX));
		int retvalMinY = (int) FloatMath.min(FloatMath.min(topLeftY, bottomLeftY), FloatMath.min(topRightY, bottomRightY));
		int retvalMaxX = (int) FloatMath.max(FloatMath.max(topLeftX, bottomLeftX), FloatMath.max(topRightX, bottomRightX));
		int retvalMaxY = (int) FloatMath.max(FloatMath.max(topLeftY, bottomLeftY), FloatMath.max(topRightY, bottomRightY));

		retval.setBounds(retvalMinX,retvalMinY,
				FloatMath.abs(retvalMaxX - retvalMinX), 
				FloatMath.abs(retvalMaxY - retvalMinY));
	}
	
	/**
	 * About pi/2 radians, a quarter turn.
	 */
	private float getAngleConstant()
	{
		return 1.5708F;
	}
	
	
	/**
	 * Returns the squared distance from the given point to the segment line, taking the caps into
	 * account. Beyond a cap of another kind than 1 or 2, <code>defaultDistance</code> is returned.
	 * 
	 * @param x
	 * @param y
	 * @param defaultDistance
	 * @return float
	 */
	public float clipPoint(int x, int y, float defaultDistance)
	{
		// Cap 1 measures to the end point. Cap 2 measures to the cap segment, adds halfWidth and
		// squares again: a squared distance of 9 with halfWidth 2 gives (3 + 2)^2 = 25.
		float retval = 0;

		// Horizontal and vertical segments skip the perpendicular tests and are handled below.
		if ((slope != 0)&&(startX != endX))
		{		
			// A point beyond the perpendicular through either end point gets that end's cap
			// distance.
			float bottomLine = leftLine.apply(x);
			float topLine = rightLine.apply(x);
			
			if(startY<endY)
			{
				if ((x >= FloatMath.min(topLeftX, topRightX))&&(y>topLine))
				{
					if(rightCap==1)
					{
						retval = FloatMath.distanceSquared(x, y, endX, endY);
					}
					else if(rightCap==2)
					{
						retval = FloatMath.distanceToSegment(x, y, endX-offsetX,endY-offsetY,endX+offsetX,endY+offsetY);
						retval=FloatMath.sqrt(retval)+halfWidth;			
						retval = FloatMath.square(retval);
					}
					else
					{
						// flat cap
						retval = defaultDistance;
					}
				}
				else if ((x < FloatMath.max(bottomRightX, bottomLeftX))&&(y<bottomLine))
				{
					if(leftCap==1)
					{
						retval = FloatMath.distanceSquared(x, y, startX, startY);
					}
					else if(leftCap==2)
					{
						retval = FloatMath.distanceToSegment(x, y, startX-offsetX,startY-offsetY,startX+offsetX,startY+offsetY);
						retval=FloatMath.sqrt(retval)+halfWidth;
						retval = FloatMath.square(retval);
					}
					else
					{
						// flat cap
						retval = defaultDistance;
					}
				}
				else
				{
					// Squared distance to the line: (slope * x - y + intercept)^2 / (1 + slope^2)
					retval = (slope * x) - y + intercept;
					retval = FloatMath.square(retval);
					retval /= (1 + FloatMath.square(slope));
				}
			}else{//the segment goes up to the right
				if ((x >= FloatMath.min(bottomRightX, bottomLeftX))&&(y<topLine))
				{
					if(rightCap==1)
					{
						retval = FloatMath.distanceSquared(x, y, endX, endY);
					}
					else if(rightCap==2)
					{
						retval = FloatMath.distanceToSegment(x, y, endX-offsetX,endY-offsetY,endX+offsetX,endY+offsetY);
						retval=FloatMath.sqrt(retval)+halfWidth;			
						retval = FloatMath.square(retval);
					}
					else
					{
						// flat cap
						retval = defaultDistance;
					}
				}
				else if ((x < FloatMath.max(topLeftX, topRightX))&&(y>bottomLine))
				{
					if(leftCap==1)
					{
						retval = FloatMath.distanceSquared(x, y, startX, startY);
					}
					else if(leftCap==2)
					{
						retval = FloatMath.distanceToSegment(x, y, startX-offsetX,startY-offsetY,startX+offsetX,startY+offsetY);
						retval=FloatMath.sqrt(retval)+halfWidth;
						retval = FloatMath.square(retval);
					}
					else
					{
						// flat cap
						retval = defaultDistance;
					}
				}
				else
				{
					// Squared distance to the line: (slope * x - y + intercept)^2 / (1 + slope^2)
					retval = (slope * x) - y + intercept;
					retval = FloatMath.square(retval);
					retval /= (1 + FloatMath.square(slope));
				}			
			}
			
			return retval;			
		}
		else if (slope == 0)
		{
			// slope is zero
			retval=(y-intercept);
			// With zero slope the intercept equals y1, so this is the squared vertical offset;
			// caps are ignored here.
			return FloatMath.square(retval);
		}
		
		// vertical segment: no slope
		return FloatMath.square(x - startX);
	}
}
