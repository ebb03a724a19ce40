package com.fenreren.engine;

public class DisplayHelper {
    
	/**
	 * Check if the bitmap is the display's graphics context.
	 */
	public static boolean isDisplayBound(Bitmap bitmap) {
		// A bitmap is display-bound when its first int equals the first int of the display
		// graphics context.
		return getHandle(bitmap) == getDisplaySystem().displayGC.readInt(0);
	}
    
    /**
     * Check bitmap flags.
     */
    public static boolean isClosed(Bitmap bitmap) {
        // A bitmap counts as closed exactly when its marked flag is set.
        return (Bitmap.isMarked(bitmap));
    }
    
    /**
     * Set window visible flag.
     */
    public static void setVisible(Window window, boolean visible) {
        Window.setVisible(window, visible);
    }
    
    /**
     * Check if window is visible.
     */
    public static boolean isVisible(Window window) {
        return Window.isVisible(window);
    }
    
    /**
     * Get window limit.
     */
    public static int getLimit(Window window) {
        return Window.getLimit(window);
    }
    
    /**
     * Convert RGB to available color.
     */
    public static int toAvailableColor(int rgb) {
        return getDisplaySystem().argbColorToAvailableColor(rgb);
    }
    
    /**
     * Get color type, or 0 for other bitmap kinds.
     */
    public static int getColorType(Bitmap bitmap) {
        // Offset 10 is Bitmap.OFFSET_DEPTH; only kinds 9 and 10 carry a PixelFormat type.
        int colorType = bitmap.readByte(10);
        int type = 0;

        switch (colorType) {
            case 9:
            case 10:
                com.fenreren.graphics.image.context.PixelFormat col = 
                    new com.fenreren.graphics.image.context.PixelFormat(getHandle(bitmap));
                type = com.fenreren.graphics.image.context.PixelFormat.typeOf(col);
                break;
        }
        
        return type;
    }
    
    /**
     * Check clip.
     */
    public static boolean checkClip(Window window, int x, int y, int w, int h) {
        // Check if clip is valid
        return isDisplayBound(window) && 
               getDisplaySystem().checkClipAndSetFlushLimits(getDisplaySystem().displayGC, y, h);
    }
    
    /**
     * Combine three color components.
     */
    public static int toColor(int r, int g, int b) {
        // The components reach ColorBlender.blend in the order b, r, g.
        return com.fenreren.graphics.blending.ColorBlender.blend(b, r, g);
    }
    
    /**
     * Prepare off-screen decode.
     */
    public static boolean openDecoder(Bitmap bitmap, 
                                                                  byte pixelType) {
        // Success is a status of 0 from the display system; any other value gives false.
        return (getDisplaySystem().openExternalImageDecoderOffScreen(bitmap, pixelType) == 0);
    }
    
    /**
     * Close off-screen bitmap.
     */
    public static void closeOffScreenImage(Bitmap bitmap) {
        getDisplaySystem().closeOffScreen(bitmap);
    }
    
    /**
     * Get display system.
     */
    public static GraphicsEngine getDisplaySystem() {
        return GraphicsEngine.Instance;
    }
    
    /**
     * Get graphics handle.
     */
    public static int getHandle(Bitmap bitmap) {
        return bitmap.readInt(0);
    }
}
