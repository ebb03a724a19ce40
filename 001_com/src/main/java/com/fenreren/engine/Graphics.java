package com.fenreren.engine;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

public class Graphics 
{
	public static void setClipRect(int a1, int a2, int a3, int a4)
	{
	}
	
	/**
	 * Fill a rectangle on a window.
	 */
	public static void fillRect2(Window window, int x, int y, int width, int height)
	{
		// Call the native fillRect through the display system
		NSystemDisplay.getDisplaySystem().fillRect(window, x, y, width, height);
	}
	
	public static void setColor(int color)
	{
	}
	
	public static void setAlpha(int alpha)
	{
	}
}
