/*
 * Evaluates a settable straight line: multiplier times x plus offset.
 */
package com.fenreren.graphics.draw.shape;

public class LinearFunction
{
	float multiplier;
	float offset;
	
	public LinearFunction()
	{
	}
	
	public void set(float newMultiplier, float newOffset)
	{
		multiplier = newMultiplier;
		offset = newOffset;
	}
	
	/**
	 * With multiplier 2 and offset 1, input 3 gives 7.
	 */
	public float apply(float x)
	{
		return multiplier * x + offset;
	}
}
