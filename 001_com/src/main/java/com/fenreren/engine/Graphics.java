package com.fenreren.engine;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * Static entry points used by GraphicsEngine; only fillRect2 forwards work, and the other hooks do
 * nothing.
 */
public class Graphics 
{
	public static void flushStarted(int x, int y, int width, int height)
	{
	}
	
	/**
	 * Fill a rectangle on a window.
	 */
	public static void fillRect2(Window window, int x1, int y1, int x2, int y2)
	{
		// Call the native fillRect through the display system
		NSystemDisplay.getDisplaySystem().fillRect(window, x1, y1, x2, y2);
	}
	
	public static void imageAllocated(int address)
	{
	}
	
	public static void imageFreed(int address)
	{
	}
}
