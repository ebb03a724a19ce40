/*
 * Stores an integer rectangle as origin and size; right and bottom edges are derived by addition,
 * not stored.
 */
package com.fenreren.graphics.draw.shape;

public class IntRect
{
	private int x;
	private int y;
	private int width;
	private int height;

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	/**
	 * For x 2 and width 3 this returns 5.
	 */
	public int getRight()
	{
		return x + width;
	}

	public int getBottom()
	{
		return y + height;
	}
	
	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
