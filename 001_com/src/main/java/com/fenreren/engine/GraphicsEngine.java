package com.fenreren.engine;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.ImageUtilsStruct;
import com.fenreren.engine.memory.Memory;
import com.fenreren.engine.memory.ObjectLookup;
import com.fenreren.engine.memory.ContentDecoder;
import runtime.util.IntRef;
import com.fenreren.engine.draw.AntiAliasRenderer;
import com.fenreren.engine.draw.ArcBuffer;
import com.fenreren.engine.draw.ImageRotator;
import com.fenreren.engine.draw.ImageScaler;
import com.fenreren.engine.draw.ImageTransformer;
import com.fenreren.engine.draw.ImageWarper;
import com.fenreren.engine.draw.LineRenderer;
import com.fenreren.engine.draw.RectBuffer;
import com.fenreren.engine.draw.ShapeDrawer;
import com.fenreren.graphics.font.TextRenderer;
import com.fenreren.graphics.image.DecoderRegistry;
import com.fenreren.graphics.image.context.HeaderValidator;
import com.fenreren.engine.memory.MemoryStruct;
import com.fenreren.graphics.format.PixelFormat;
import com.fenreren.graphics.surface.Surface;
import com.fenreren.graphics.polygon.Header;
import com.fenreren.graphics.polygon.ScanlineCodec;

abstract public class GraphicsEngine {
    public Window displayGC;
        
    /**
     * Dirty row range shared by every image drawn through this engine, not kept per gc. It is
     * empty while flushFirstLine > flushLastLine.
     */
    private short flushFirstLine = 0;
    private short flushLastLine = 0;
           
    public static boolean EmbIsBigEndian = false; 
    public static boolean EmbIsMemoryXYLayout = false;
    public static boolean EmbIsByteXYLayout = false;


    public static GraphicsEngine Instance;

    /**
     * Each construction replaces the static Instance, so the last engine built is the one
     * reachable through it.
     */
    public GraphicsEngine() {
        Instance = this;
    }
        /**
         * Initialize graphic engine
         * @param baseGC main base graphic context object
         * @param sizeOfGC size of GC
         * @return 0 on success, an error code otherwise
         */
    public int initialize(Window baseGC, int sizeOfGC) {
        // -9 once displayGC is set and also when platformStartup fails. -2 when sizeOfGC is below
        // 30.
        if (!ImageUtilsStruct.isEqual(displayGC, null))  {
            return -9;
        }
        if (30 > sizeOfGC) {
            return -2;
        }

        // this is the first native backend function
        if (!platformStartup()) {
            return -9;
        }

        // The line size uses the buffer memory dimensions, which can differ from the LCD width and
        // height given to Window.initialize.
        int format = platformGetLCDFormat();

        int lineSize = PixelFormat.getLineBytes(this, (byte) format,
                platformGetGraphicsBufferMemoryWidth(),
                platformGetGraphicsBufferMemoryHeight()); 

        // Base graphics context initialization
        displayGC = baseGC;
        Window.initialize(displayGC, platformGetLCDWidth(), platformGetLCDHeight(), lineSize, (byte) format);

        // Backend initialization, that uses associated GC
        platformInitialize(displayGC);

        // These run after the backend has received the base graphics context.
        DecoderRegistry.init();
        AntiAliasRenderer.init();
        Initializer.init();

        // reset the flush limits
        resetFlushLimits(displayGC);
        // The limits start empty, so an unforced flush pushes nothing until drawing marks rows.
        return 0;
    }

    /**
     * Returns the SImage stored at address imageID.
     * 
     * @param imageID address of the S*Image instance
     * @return image corresponding to the given imageID
     */
    public static Bitmap getSImageMetadata(ImageHandle imageID) {
        // A new wrapper over the address on every call; nothing is cached.
        return new Bitmap(imageID.getAddress());
    }

    /**
     * Returns the graphics context stored at address gcID.
     * 
     * @param gcID address of the S*GC instance
     * @return gc corresponding to the given gcID
     */
    public static Window getSGraphicsContext(ImageHandle gcID) {
        return new Window(gcID.getAddress());
    }

    public int getNbScreens() {
        return 1;
    }

    public int getNumberOfColors() {
        int nbColors = platformGetNbColors();

        // 2 << 23 is 2^24 = 16777216, the color count of 24-bit color. Larger platform counts are
        // capped to it.
        int nb24bits = 2<<23;

        if (nbColors < nb24bits) {
            return nbColors;
        }
        else {
            // we report back a 24bits max
            return nb24bits;
        }

    }

    /**
     * Only the font subsystem is shut down. displayGC stays set, so a later initialize still
     * returns -9.
     */
    public void dispose() {
        // shutdown the font subsystem
        TextRenderer.getInstance().close();
    }

    /**
     *  Returns an instance of a IExternalLoader object.
     *  @return an IExternalLoader instance.
     */
    public static Surface getIExternalLoader() {
        // Looked up and cast on every call.
        return (Surface) ObjectLookup.lookup(ContentDecoder.findEntry("IExternalLoaderIndirection"));
    }

    public int loadExternalImage(Pen gc, ImageHandle bufferID, boolean imageWidth, boolean imageHeight) {
        return getIExternalLoader().loadExternalImage(gc, bufferID, imageWidth, imageHeight);
    }

    public int loadExternalFont(Pen gc, ImageHandle id) {
        return getIExternalLoader().loadExternalFont(gc, id);
    }

    public ImageHandle getExternalFontHeader(int id, boolean defaultFont) {
        return getIExternalLoader().getExternalFontHeader(id, defaultFont);
    }

    public int fillFontData(ImageHandle id, ImageHandle nsdID) {
        return TextRenderer.getInstance().fillGlyphHeader(id, nsdID);
    }

    public void closeFont(int id, boolean defaultFont) {
        TextRenderer.getInstance().flushExternal(id, defaultFont);
    }

    final public int stringWidth(ImageHandle font, ImageHandle s, int len, ImageHandle gsdlink, ImageHandle um) {
        return TextRenderer.getInstance().measureText(font, s, len, gsdlink, um);
    }

    public int getFontDescriptor(ImageHandle id, ImageHandle descriptor) {
        return TextRenderer.getInstance().getFontDescriptor(id, descriptor);
    }

    public int getFontIdentifiers(ImageHandle id, ImageHandle identifiers) {
        return TextRenderer.getInstance().getFontIdentifiers(id, identifiers);
    }

    /****************************************************/
    /************** DEVICE SEGMENT **********************/
    /****************************************************/


    /**
     * Refresh the display from the associated GC.
     * Only refresh if the graphics context is modified
     * or if we want to force the refresh
     *
     * @param gc the graphic context
     * @param flag if true refresh is force.
     * @return true if we claimed that we refreshed
     */
    final public boolean flush(Window gc, boolean flag) {
        boolean result;

        // After a reset the limits are empty (first = height, last = -1). Without flag, the screen
        // is pushed only when some drawing has widened them.
        if (flag || (flushFirstLine < gc.getShortAt(6) && flushLastLine>-1)) {

            // The line count is inclusive: first 10 and last 19 give 10. A forced flush with empty
            // limits passes first = height and last = -1 unchanged.
            logFlushStart(0, flushFirstLine, gc.getShortAt(4), flushLastLine - flushFirstLine +1);
            platformFlushScreen(gc, flushFirstLine, flushLastLine);
            result = true;
        }
        else {
            result = false;
        }
        // The reset runs whether or not anything was flushed, so marked lines never carry over to
        // the next call.
        resetFlushLimits(gc);
        return result;
    }


    /*************************************************/
    /*************** OFFSCREEN SEGMENT ***************/
    /*************************************************/


    /**
     * Initializes the given offscreen instance and reserves memory for the image
     * data.
     *
     * @param pw the width of the image in pixels
     * @param ph the height of the image in pixels
     * @param bytesPerLine the line alignment in bytes
     * @param lut pixel format, 0 for the LCD format
     * @param gc the offscreen image (output)
     * @return 0 on success, an error code otherwise
     */
    public int openOffScreen(int pw, int ph, int bytesPerLine, int lut, Window gc) {
        // LCD-format offscreens (lut 0) are marked fully opaque once opened, and the context is
        // opened locked.
        return openOffScreenAndFinalize(pw, ph, bytesPerLine, lut, (lut==0), gc,true);
    }

    /**
     * Initialize an offscreen image from an external decoder.
     * 
     * @param image image provided by the decoder
     * @param bytePerLine a number of byte per line &gt; 0
     * @return 0 on success, an error code otherwise
     */
    public int openExternalImageDecoderOffScreen(Bitmap image, byte bytePerLine) {
        // A bytePerLine below 1 is raised to 1 before it is used as an alignment.
        byte byteLine = (bytePerLine<1) ? 1 :bytePerLine;

        // Size and format come from the decoder image's own header. It is opened unlocked and is
        // not marked opaque.
        return openOffScreenAndFinalize(image.getShortAt(4), 
                         image.getShortAt(6), 
                         byteLine,
                         ContentDecoder.decodeFormat(image.getByteAt(10)),
                         false, 
                         image,false);

    }

    private int openOffScreenAndFinalize(int pw, int ph, int bytePerLine, int lutInt, boolean initGC, Bitmap graphicsContext, boolean locked) {
        int res = openOffScreenAlgorithm(pw, ph, bytePerLine, lutInt, graphicsContext, locked);

        // Runs even when the allocation failed; only the opaque marking waits for success.
        platformFinalizeOffscreen();

        if ((res == 0) && initGC) {
            platformSetFullyOpaque(graphicsContext);
        }
        return res;
    }

    /**
     * Close the given offscreen image and free memory if not referenced on the
     * stack.
     *
     * @param offscreen the offscreen instance to close (modified)
     */
    public void closeOffScreen(Bitmap offscreen) {
        // Disposes the block only for a locked offscreen that is not yet marked. The marking below
        // makes any later call leave the block alone.
        if (!Bitmap.isMarked(offscreen)) {

            if (Bitmap.isLocked(offscreen)) {
                platformDisposeOffscreen(offscreen.getIntAt(0));
            }
        }
        Bitmap.setMarked(offscreen);
    }



    /****************************************************/
    /*************** IMAGE INFORMATION SEGMENT **********/
    /****************************************************/

    /**
     * Returns the height of the image.
     *
     * @param imageId the id for which we want to know the height
     * @return the height of the image
     */
    public int getHeight(ImageHandle imageId) {
        return getHeight(getSImageMetadata(imageId));
    }


    /****************************************************/
    /**************** INQUIRY SEGMENT *******************/
    /****************************************************/

    /**
     * Returns the height of the display.
     *
     * @return int
     */
    public int getHeight() {
        return getHeight(displayGC);
    }

    /**
     * Returns the height of the image.
     *
     * @param image the image for which we want to know the height
     * @return int
     */
    public int getHeight(Bitmap image) {
        // Header layout used throughout: the int at 0 identifies the pixel buffer, the shorts at 4
        // and 6 are width and height, and the byte at 10 is the encoded format.
        return image.getShortAt(6);
    }

    /**
     * Returns the width of the display.
     *
     * @return int
     */
    public int getWidth() {
        return getWidth(displayGC);
    }

    /**
     * Returns the width of the image
     *
     * @param imageId the id for which we want to know the width
     * @return int
     */
    public int getWidth(ImageHandle imageId) {
        return getWidth(getSImageMetadata(imageId));
    }

    /**
     * Returns the width of the image.
     *
     * @param image the image for which we want to know the width
     * @return int
     */
    public int getWidth(Bitmap image) {
        return image.getShortAt(4);
    }

    /**
     * Returns the current format of the display.
     *
     * @return the format of the display
     */
    public int getFormat() {
        return getFormat(displayGC);
    }

    /**
     * Returns the current format of the image
     *
     * @param image the image for which we want to know the format
     * @return the format of the image
     */
    public int getFormat(Bitmap image) {
        return ContentDecoder.decodeFormat(image.getByteAt(10));
    }

    public int getBufferAddress(Bitmap image) {
        return platformGetImageDataAddress(image);
    }

    /**
     * Returns the pixel value at coordinates (x,y) in the given image.
     *
     * @param image the image for which we want the pixel value
     * @param x the x coordinate
     * @param y the y coordinate
     * @return the pixel value at the x and y coordinate
     */
    public int readPixel(Bitmap image, int x, int y) {
        // The read structure is fetched and prepared with color 0 on every call.
        ImageUtilsStruct read = platformImageUtilsGetStruct();

        platformImageUtilsPrepareRead(read, image, 0);
        return platformImageUtilsRead(read, x, y);

    }

    /**
     * Copies a region of the image into memory in ARGB888 format.
     *
     * @param imageId the image we are looking for pixels
     * @param dst the address where the ARGB pixels will be stored
     * @param offset index of the first destination pixel
     * @param stride delta between two destination lines in pixels
     * @param x0 the x coordinate to start from
     * @param y0 the y coordinate to start from
     * @param lx the length of the line to get in pixel
     * @param ly the number of lines to get
     */

    final public void getARGB(Bitmap imageId, int dst, int offset, int stride, int x0, int y0, int lx, int ly) {
        int k, x = x0;
        // Bytes skipped after each row: stride 100 and lx 40 give 240.
        int rowPad = (stride - lx) << 2;
        // changeY is the exclusive end x, x0 + lx.
        int changeY = x0 + lx;
        int endY = y0 + ly;
        // dst is a byte address and offset counts pixels, so offset 3 starts 12 bytes after dst.
        int pixeladdress = dst + (offset  << 2)  ;
        ImageUtilsStruct read = platformImageUtilsGetStruct();

        platformImageUtilsPrepareRead(read, imageId, 0);

        // With ly <= 0 nothing is written. With lx <= 0, only the row padding advances per row.
        while (y0 < endY) {
            while (x < changeY) {
                k = platformImageUtilsRead(read, x++, y0);
                // Each pixel is stored as one 4-byte int.
                Memory.getInstance().writeInt(pixeladdress, k);
                pixeladdress += 4;
            }
            pixeladdress += rowPad;
            x = x0;
            y0++;
        }
    }

    /****************************************************/
    /**************** RENDERING SEGMENT *****************/
    /****************************************************/

    /**
     * Set color for future drawings.
     *
     * @param gc the graphics context we are drawing on
     * @param colorIndex the color to use
     */
    final public void setAvailableColorAlgorithm(Window gc, int colorIndex) {
        Window.setIndex(gc, colorIndex);
    }

    /**
     * Converts an ARGB888 color to an available color of the display.
     *
     * @param indexed the ARGB888 color to convert
     * @return the available color
     */

    public abstract int argbColorToAvailableColor(int indexed);

    final public void drawPixel(Window gc, int x, int y) {
        int colorValue = Window.getIndex(gc);

        checkAndDrawPixelAndSetFlushLimits(gc, x, y, colorValue);
    }

    /**
     * Draws a pixel, checking the clip only if clipPresence is true.
     * @param gc
     * @param flushLine not used
     * @param x
     * @param y
     * @param color
     * @param clipPresence
     */

    final public void checkAndDrawPixel(Window gc, int flushLine, int x, int y, int color, boolean clipPresence) {
        // Never marks flush rows, unlike checkAndDrawPixelAndSetFlushLimits. With clipPresence
        // false the clip test is skipped.
        if (!clipPresence || Window.contains(gc, x, y)) {
            platformDrawARGBPixel(gc, x, y, color);
        }
    }

    /**
     * Draw an anti-aliased point of the given thickness and fade on gc gc.
     *
     * @param gc the graphics context buffer to draw onto (modified).
     * @param thickness thickness of the point to draw.
     * @param fade fade width of the point to draw.
     * @param x x coordinate of the center.
     * @param y y coordinate of the center.
     */
    final public void drawAAPoint(Window gc, int thickness, int fade, int x, int y) {
        AntiAliasRenderer.drawAAPoint(this, gc, thickness, fade, x, y);
    }

    /**
     * Draws a line in gc from (x1,y1) to (x2,y2).
     *
     * @param gc the graphics context buffer to draw onto (modified).
     * @param x1 x coordinate of the first point.
     * @param y1 y coordinate of the first point.
     * @param x2 x coordinate of the second point.
     * @param y2 y coordinate of the second point.
     */
    final public void drawLine(Window gc, int x1, int y1, int x2, int y2) {
        LineRenderer.drawLine(this, gc, x1, y1, x2, y2);
    }

    /**
     * Draws an anti-aliased line in gc from (x0,y0) to (x1,y1).
     *
     * @param gc the graphics context buffer to draw onto (modified).
     * @param x0 x coordinate of the first point.
     * @param y0 y coordinate of the first point.
     * @param x1 x coordinate of the second point.
     * @param y1 y coordinate of the second point.
     */
    final public void drawAALine(Window gc, int thickness, int fade, int x0, int y0, int x1, int y1, int startCap, int endCap) {
        AntiAliasRenderer.drawAALine(this, gc, thickness, fade, x0, y0, x1, y1, startCap, endCap);
    }

    final public void drawThickLine(Window gc, int thickness, int x1, int y1, int x2, int y2) {
        ShapeDrawer.drawThickLine(this, gc, thickness, x1, y1, x2, y2);
    }

    protected final void checkAndDrawPixelAndSetFlushLimits(Window gc, int x, int y, int colorIndex) {
        // Rows are marked only for pixels inside the clip.
        if (Window.contains(gc, x, y)) {
            // We are within the clip, we may draw
            platformDrawARGBPixel(gc, x, y, colorIndex);
            setFlushLimits(gc, y, y);
        }
    }

    final public void drawHLine(Window gc, int x1, int x2, int y1) {
        drawHLineAlgorithm(gc, x1, x2, y1, true);
    }

    final public void drawVLine(Window gc, int x1, int y1, int y2) {
        drawVLineAlgorithm(gc, x1, y1, y2, true);
    }

    final public void drawRect(Window gc, int x1, int y1, int x2, int y2) {
        // The full height y1..y2 is marked once, so the four edges are drawn without marking their
        // own rows.
        setFlushLimits(gc, y1, y2);
        drawHLineAlgorithm(gc, x1, x2, y1, false);
        drawVLineAlgorithm(gc, x2, y1, y2, false);
        drawVLineAlgorithm(gc, x1, y1, y2, false);
        drawHLineAlgorithm(gc, x1, x2, y2, false);
    }

    final public void fillRect(Window gc, int x1, int y1, int x2, int y2) {
        if (Window.isVisible(gc)) {
            // When visible, the rectangle is clipped first, and nothing is drawn if it lies fully
            // outside.
            ClipBlit absClip = new ClipBlit(0);
            // Width and height are inclusive: x1 0 and x2 9 give 10.
            if (!ClipBlit.clipBlit(absClip,this, gc, 0, 0, x2 - x1 + 1, y2 - y1 + 1, x1, y1)) {
                return;
            }
            // Shorts 8 and 10 are the clipped destination corner, and 4 and 6 its size, turned
            // back into inclusive corners: x1 5 with width 10 gives x2 14.
            x1 = absClip.getShortAt(8);
            y1 = absClip.getShortAt(10);
            x2 = x1 + absClip.getShortAt(4) - 1;
            y2 = y1 + absClip.getShortAt(6) - 1;
        } else {
            // When not visible, no clipping happens and only the flush rows are widened.
            setFlushLimits(gc, y1, y2);
        }

        // call engine dependent rect painting
        platformFillRect(gc, x1, y1, x2, y2, Window.getIndex(gc));
    }

    final public void drawArc(Window gc, int xc, int yc, int rx, int ry, float arc1, float arc2) {
        ArcBuffer arc = new ArcBuffer(0);
        ArcBuffer.setArc(arc, rx, ry, arc1, arc2, 0, 0);
        // The first two ints of the buffer serve both as radii and as the offset from xc, yc to
        // the centre. The floats at 8 and 12 are the angles passed on.
        LineRenderer.drawArc(this, gc, xc + arc.getIntAt(0), yc + arc.getIntAt(4), arc.getIntAt(0), arc.getIntAt(4), arc.getFloatAt(8), arc.getFloatAt(12));
    }

    public final void drawAACircleArc(Window image, int thickness, int fade, int x, int y, int diameter, float startAngle, float arcAngle, int startCap, int endCap) {
        ArcBuffer arc = new ArcBuffer(0);

        ArcBuffer.setArc(arc, diameter, diameter, startAngle, arcAngle, startCap, endCap);
        // A float half-diameter keeps the centre exact: diameter 9 puts it at x + 4.5 with radius
        // 4.5.
        final float fraction = (float) diameter / 2;
        AntiAliasRenderer.drawAACircleArc(this, image, thickness, fade,x + fraction, y + fraction, fraction, arc.getFloatAt(8), arc.getFloatAt(12), arc.getIntAt(16), arc.getIntAt(20));
    }

    final public void drawThickCircleArc(Window gc, int thickness, int x, int y, int diameter, float startAngle, float arcAngle) {
        ShapeDrawer.drawArc(this, gc, thickness, x, y, diameter, startAngle, arcAngle);

    }

    final public void fillArc(Window gc, int xc, int yc, int rx, int ry, float arc1, float arc2) {
        ArcBuffer arc = new ArcBuffer(0);
        ArcBuffer.setArc(arc, rx, ry, arc1, arc2, 0, 0);
        fillArcAlgorithm(gc, xc + arc.getIntAt(0), yc + arc.getIntAt(4), arc.getIntAt(0), arc.getIntAt(4), arc.getFloatAt(8), arc.getFloatAt(12));
    }

    final public void drawCircle(Window gc, int xc, int yc, int r) {
        // r is taken as a diameter: r 9 gives radius 4, centred at xc + 4.
        int half = r >> 1;
        LineRenderer.drawCircle(this, gc, xc + half, yc + half, half);
    }

    final public void drawAACircle(Window gc, int thickness, int fade, int x, int y, int diameter) {
        int half = diameter >> 1;
        AntiAliasRenderer.drawAACircle(this, gc, thickness, fade, x + half, y + half, half);
    }

    final public void drawThickCircle(Window image, int thickness, int x, int y, int diameter) {
        ShapeDrawer.drawCircle(this, image, thickness, x, y, diameter);
    }

    final public void fillCircle(Window gc, int xc, int yc, int r) {
        // As in drawCircle, r is a diameter halved with a shift, so odd values lose a pixel.
        int half = r >> 1;
        fillCircleAlgorithm(gc, xc + half, yc + half, half);
        return;
    }

    final public void drawEllipse(Window gc, int xc, int yc, int rx, int ry) {
        RectBuffer arc = new RectBuffer(0);
        // Nothing is drawn when initRect returns false.
        if (RectBuffer.initRect(this, gc, arc, xc, yc, rx, ry)) {
            LineRenderer.drawEllipse(this, gc, xc + arc.getIntAt(0), yc + arc.getIntAt(4), arc.getIntAt(0), arc.getIntAt(4));
        }
    }

    final public void drawAAEllipse(Window gc, int thickness, int fade, int x, int y, int width, int height) {
        RectBuffer arc = new RectBuffer(0);
        if (RectBuffer.initRect(this, gc, arc, x, y, width, height)) {
            AntiAliasRenderer.drawAAEllipse(this, gc, thickness, fade, x + arc.getIntAt(0), y + arc.getIntAt(4), arc.getIntAt(0), arc.getIntAt(4));
        }
    }

    /**
     * Plot filled ellipse centered in (dx,dy) with (rx,ry) as X and Y diameters
     *
     * @param gc the window to draw on
     * @param x x position
     * @param y y position
     * @param rx X dimension for the ellipse
     * @param ry Y dimension for the ellipse
     */
    final public void fillEllipse(Window gc, int x, int y, int rx, int ry) {
        RectBuffer r = new RectBuffer(0);

        if (!RectBuffer.initRect(this,gc, r, x, y, rx, ry)) {
            return;
        }

        int r1 = r.getIntAt(0);
        int r2 = r.getIntAt(4);
        int dx = x + r1;
        int dy = y + r2;

        // The radius signs select the four quarters, all sharing the centre dx, dy.
        fillEllipseQuarter(gc, dx, dy, r1, r2);
        fillEllipseQuarter(gc, dx, dy, r1, -r2);
        fillEllipseQuarter(gc, dx, dy, -r1, r2);
        fillEllipseQuarter(gc, dx, dy, -r1, -r2);
    }

    final public void drawRoundRect(Window gc, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        // After the decrement, x + width and y + height are the last column and row.
        width--;
        height--;

        // The corner radius is half the arc size, capped at half the box: arcWidth 20 on width 15
        // (14 after the decrement) gives min(10, 7) = 7.
        int arcW = arcWidth >> 1;
        int w = width >> 1;
        arcW = (arcW < w) ? arcW : w;

        int arcH = arcHeight >> 1;
        int h = height >> 1;
        arcH = (arcH < h) ? arcH : h;

        // If either radius is below 1, both become 0 and the corners are square.
        if ((arcW < 1) || (arcH < 1)) {
            arcW = arcH = 0;
        }

        int px = x;
        // mx and my are the left and top of the right and bottom corner boxes.
        int mx = x + width - (arcW << 1);
        int py = y;
        int my = y + height - (arcH << 1);

        LineRenderer.drawArc(this, gc, px + arcW, py + arcH, arcW, arcH, 180, 90);
        LineRenderer.drawArc(this, gc, mx + arcW, py + arcH, arcW, arcH, 90, 0);
        LineRenderer.drawArc(this, gc, px + arcW, my + arcH, arcW, arcH, 270, 180);
        LineRenderer.drawArc(this, gc, mx + arcW, my + arcH, arcW, arcH, 0, 270);

        // Joins
        drawHLineAlgorithm(gc, x + arcW + 1, x + width - arcW - 1, py, false);
        drawHLineAlgorithm(gc, x + arcW + 1, x + width - arcW - 1, y + height, false);
        drawVLineAlgorithm(gc, x, y + arcH + 1, y + height - arcH - 1, false);
        drawVLineAlgorithm(gc, x + width, y + arcH + 1, y + height - arcH - 1, false);
        // Rows are marked only after drawing, clamped to the clip.
        checkClipAndSetFlushLimits(gc, y, y + height);
    }

    /**
     * distH and distV are full sizes and are not decremented, hence the extra - 1 in mx and my.
     */
    final public void fillRoundRect(Window gc, int x, int y, int distH, int distV, int arcWidth, int arcHeight) {
        int arcW = arcWidth >> 1;
        int w = distH >> 1;
        arcW = (arcW < w) ? arcW : w;

        int arcH = arcHeight >> 1;
        int h = distV >> 1;
        arcH = (arcH < h) ? arcH : h;

        if ((arcW < 1) || (arcH < 1)) {
            // arcWidth and arcHeight are zeroed too, because the band extents below use them
            // directly.
            arcW = arcH = arcWidth = arcHeight = 0;
        }

        int px = x;
        int mx = x + distH - (arcW << 1) - 1;
        int py = y;
        int my = y + distV - (arcH << 1) - 1;

        // Draws arcs
        fillEllipseQuarter(gc, px + arcW, py + arcH, -arcW, -arcH);
        fillEllipseQuarter(gc, mx + arcW, py + arcH, arcW, -arcH);
        fillEllipseQuarter(gc, px + arcW, my + arcH, -arcW, arcH);
        fillEllipseQuarter(gc, mx + arcW, my + arcH, arcW, arcH);

        // Draws rects
        drawingFillRect(gc, x + arcW + 1, y, x + arcW + distH - arcWidth - 1, y + arcH);
        // Three bands: between the top arcs, full width between the arc rows, and between the
        // bottom arcs.
        drawingFillRect(gc, x, y + arcH + 1, x + distH - 1, y + arcH + distV - arcHeight - 1);
        drawingFillRect(gc, x + arcW + 1, y + distV - arcH - 1, x + arcW + distH - arcWidth - 1, y + distV - 1);
        checkClipAndSetFlushLimits(gc, y, y + distV);
    }

    final public void flipImage(Window gc, Bitmap image, int src_x, int src_y, int src_w, int src_h, int dest_x, int dest_y, int direction, int colorIndex) {
        drawRegion(image, src_x, src_y, src_w, src_h, gc, dest_x, dest_y, colorIndex, direction, true);
    }

    final public void rotateImageNearestNeighbor(Window gc, Bitmap image, int dest_x, int dest_y, int pivotX, int pivotY, float angle, int alpha, boolean direction) {
        rotateImage(gc, image, dest_x, dest_y, pivotX, pivotY, angle, alpha, direction, true);
    }

    final public void rotateImageBilinear(Window gc, Bitmap image, int dest_x, int dest_y, int pivotX, int pivotY, float angle, int alpha, boolean direction) {
        rotateImage(gc, image, dest_x, dest_y, pivotX, pivotY, angle, alpha, direction, false);
    }


    final public void rotateImage(Window gc, Bitmap image, int dest_x, int dest_y, int pivotX, int pivotY, float angle, int alpha, boolean direction, boolean nearestNeighbor) {
        ImageRotator.drawRotatedImage(this, image, gc, dest_x, dest_y, pivotX, pivotY, angle, nearestNeighbor, alpha, direction, true);
    }


    final public int drawCharWithRotationBil(Window gc, ImageHandle font, char c, int dest_x, int dest_y, int pivotX, int pivotY, float angle, int alpha, boolean direction, ImageHandle gsdlink) {
        return drawCharWithRotation(font, c, dest_x, dest_y, gc, pivotX, pivotY, angle, alpha, false, direction, gsdlink);
    }

    final public int drawCharWithRotationNN(Window gc, ImageHandle font, char c, int dest_x, int dest_y, int pivotX, int pivotY, float angle, int alpha, boolean direction, ImageHandle gsdlink) {
        return drawCharWithRotation(font, c, dest_x, dest_y, gc, pivotX, pivotY, angle, alpha, true, direction, gsdlink);
    }

    final public int drawCharWithRotation(ImageHandle font, char c, int dest_x, int dest_y, Window gc, int pivotX, int pivotY, float angle, int alpha, boolean direction, boolean twoTriangles, ImageHandle gsdlink) {
        return TextRenderer.getInstance().drawTextLine(this, font, c, gc, dest_x, dest_y, pivotX, pivotY, angle, direction, alpha, twoTriangles, true, gsdlink);
    }


    final public void drawDeformedImage(Window gc,  Bitmap image, ImageHandle quadPtr,  ImageHandle imageMaskID) {
        drawDeformedImageAlgorithm(image, gc, quadPtr, imageMaskID);
        // 7 is the index of the last y among the four corners. The rows are marked after drawing,
        // and the result is ignored.
        checkClipAndSetFlushLimits(gc, quadPtr,7);
    }

    final public void scaleImageNearestNeighbor(Window gc, Bitmap image, int dest_x, int dest_y, float scale_x, float scale_y, int colorIndex, boolean direction) {
        scaleImage(gc, image, dest_x, dest_y, scale_x, scale_y, colorIndex, direction, true);
    }

    final public void scaleImageBilinear(Window gc, Bitmap image, int dest_x, int dest_y, float scale_x, float scale_y, int colorIndex, boolean direction) {
        scaleImage(gc, image, dest_x, dest_y, scale_x, scale_y, colorIndex, direction, false);
    }

    final public void scaleImage(Window gc, Bitmap image, int dest_x, int dest_y, float scale_x, float scale_y, int colorIndex, boolean direction, boolean nearestNeighbor) {
        int clipX1 = Window.getLeftEdge(gc);
        int clipY1 = Window.getTopEdge(gc);
        int clipX2 = Window.getRightEdge(gc);
        int clipY2 = Window.getBottomEdge(gc);

        int src_w = getWidth(image); // original source image size
        int src_h = getHeight(image);

        // Compute destination boundaries
        int result_w = FloatMath.round(src_w * scale_x);
        int result_h = FloatMath.round(src_h * scale_y);
        int dx1 = dest_x;
        int dx2 = dest_x + result_w - 1;
        int dy1 = dest_y;
        int dy2 = dest_y + result_h - 1;

        // Compute source rectangle
        float sx1 = 0;
        float sy1 = 0;
        float sx2 = src_w - 1;
        float sy2 = src_h - 1;

        // Compute source/target ratios
        float dx = ((float) (src_w - 1)) / (result_w - 1);
        float dy = ((float) (src_h - 1)) / (result_h - 1);

        // Crop the destination rectangle if required, and update the
        // corresponding source rectangle
        if ((clipX1 - dx1) > 0) {
            // dest_x - clipX1 is negative here, so both branches shrink the source range. With
            // direction set the source is mirrored, and the left crop comes off its right end.
            float cropped = (dest_x - clipX1) * dx;
            if (direction) {
                sx2 += cropped;
            } else {
                sx1 -= cropped;
            }
            dx1 += (clipX1 - dx1);
        }
        if ((clipY1 - dy1) > 0) {
            sy1 += (clipY1 - dy1) * dy;
            dy1 += (clipY1 - dy1);
        }
        if ((dx2 - clipX2) > 0) {
            // With direction set, cropping the destination's right side removes source columns
            // from the left end.
            float cropped = (dx2 - clipX2) * dx;
            if (direction) {
                sx1 += cropped;
            } else {
                sx2 -= cropped;
            }
            dx2 -= (dx2 - clipX2);
        }
        if ((dy2 - clipY2) > 0) {
            sy2 -= (dy2 - clipY2) * dy;
            dy2 -= (dy2 - clipY2);
        }

        // If all the destination rectangle is clipped, it's over
        if (dy1 > dy2) {
            return;
        }
        setFlushLimits(gc, dy1, dy2);

        ImageScaler.drawImage(this, image, sx1, sy1, sx2, sy2, gc, dx1, dy1, dx2, dy2, dx, dy, colorIndex, nearestNeighbor, direction);
    }

    final public void drawPolygon(Window gc, ImageHandle poly, int rn) {
        drawPolyline(gc, poly, rn);
        return;
    }


    final public void fillPolygon(Window gc, ImageHandle poly, int rn, ImageHandle rc) {
        // rn - 1 is the last coordinate index. A polygon wholly above or below the clip is not
        // filled, and the rows are marked before filling.
        if (!checkClipAndSetFlushLimits(gc, poly, rn - 1 )) {
            return;
        }
        fillPolygonAlgorithm(gc, poly, rn, rc);
        return;
    }

    final public void drawImage(Window gc, Bitmap image, int sx, int sy, int l2, int h2, int dx, int dy, int flag) {
        drawRegion(image, sx, sy, l2, h2, gc, dx, dy, flag, true);
    }

    final public int drawString(Window gc, ImageHandle font, int dest_x, int dest_y, ImageHandle s, int start, int len, ImageHandle gsdlink, ImageHandle um) {
        return TextRenderer.getInstance().drawClippedRun(this, gc, font, dest_x, dest_y, s, start, len, gsdlink, um);
    }

    public final int drawDeformedString( Window gc, ImageHandle font, int dest_x, int dest_y, ImageHandle s, int start, int len, float alpha, float deltaAngle, ImageHandle gsdptr, ImageHandle um) {
        return TextRenderer.getInstance().drawScaledRun(this, gc, font, dest_x, dest_y, s, start, len, alpha, deltaAngle, gsdptr, um);
    }

    /**
     * Load internal image from input stream
     * @param inputStream the image data
     * @param inputIdx the index of the image stream
     * @param newFormat the final buffer format, -1 to keep the loaded format
     * @param image the destination image
     * @return 0 on success, an error code otherwise
     */
    public int loadImage(ImageHandle inputStream, int inputIdx, int newFormat, Bitmap image) {
        int res = DecoderRegistry.decodeWith(this, inputStream, inputIdx, newFormat, image);
        if (res == 0){
            // now we get an offscreen buffer in required format
            res = convertIfNeeded(image, newFormat);
        }
        return res;
    }

    /**
     * Returns 0, or -2 when allocation fails. res is reused for the byte size and is not the
     * return value.
     */
    public int openOffScreenAlgorithm(int pw, int ph, int bytePerLine, int lutInt, Bitmap graphicsContext, boolean locked) {
        int mw, res;

        byte lut = (byte) lutInt;
        if (lut == 0) {
            lut = platformGetLCDFormat();
        }
        int formatSize = PixelFormat.getHeaderSize(lut);
        int bits = PixelFormat.getBitsPerPixel(this, lut);

        int lineBits = PixelFormat.getLineBytes(this, lut, pw, ph);

        // Assert that bytePerLine is valid with line bytes
        lineBits = PixelUtil.alignUp(lineBits, bytePerLine);


        lineBits = PixelFormat.scaleBytes(lineBits, bits);
        mw = platformGetMemWHInBytes(lut, pw, ph, lineBits);
        int pixelNum = PixelFormat.divideBits(mw, bits);
        res = PixelFormat.getImageSize(this, lut, pw, ph, pixelNum);
        res = formatSize + res;
        // pa is always 0 here, so alignment is bytePerLine aligned by getImageDataAlignment(), and
        // the two offsets given to the backend are equal.
        int pa = 0;

        int alignment = PixelUtil.alignUp(bytePerLine, pa == 0 ? getImageDataAlignment() : pa);

        // now forward allocation to memory module
        ImageHandle trulyAllocated = mallocImage(res + alignment);
        if (trulyAllocated == null) {
            // error case
            return -2;
        }

        int image = trulyAllocated.getAddress();

        // aligned ImagePointerBase address
        int imageImagePointerBase = PixelUtil.alignUp((image+formatSize), alignment);
        int pixelAddress = imageImagePointerBase + pa ;

        // With locked set, the context is cast to Window, so callers passing locked true must pass
        // a Window.
        if (locked) {
            Window.initializeAll((Window) graphicsContext, pw, ph, pixelNum, lut);
        } else {
            Bitmap.initFlagged(graphicsContext, pw, ph, pixelNum, lut, true);
        }

        platformInitNewOffscreen(graphicsContext, trulyAllocated, imageImagePointerBase - image, pixelAddress - image);

        return 0;
    }

    protected abstract int getImageDataAlignment();

    /**
     * Format -1, or the format the image already has, returns 0 without touching the image.
     */
    private int convertIfNeeded(Bitmap image, int format) {
        // Do we need conversion ?
        if ((format == -1) || (format == getFormat(image))) {
            // no conversion, success is returned
            return 0;
        }
        Bitmap copy = new Bitmap(0);
        // The first 12 header bytes are copied out, so image can be reopened as the destination
        // while its old pixels are still read through copy.
        Memory.getInstance().copy(image.getId(), copy.getId(), 12);
        int width = image.getShortAt(4);
        int height = image.getShortAt(6);
        int res = convertImage(copy, 0, 0, width, height, format, image);
        // Closing the copy disposes the old block only when its header was locked and not yet
        // marked.
        closeOffScreen(copy);
        return res;
    }

    /*
     * Opens the destination offscreen, converts the source into it with
     * platformConvertImage, then calls platformFinalizeOffscreen.
     */
    public int convertImage(Bitmap source, int srcx, int srcy, int width, int height, int destFormat, Bitmap destination) {

        // The destination is opened unlocked with a 1-byte line alignment. On failure the method
        // returns before platformFinalizeOffscreen.
        int res = openOffScreenAlgorithm(width, height, 1, destFormat, destination, false);
        if (res != 0){
            return res;
        }
        platformConvertImage(source, destination, srcx, srcy, width, height, 0, 0);
        platformFinalizeOffscreen();
        return res;
    }

    /**
     * Returns <code>true</code> if the image is not fully opaque.
     * 
     * @param gc the image to test
     * @return true if the image is transparent
     */
    public boolean isTransparent(Bitmap gc) {
        return !platformIsFullyOpaque(gc);
    }
    /**
     * Alpha BLENDING METHODS
     * Return true if alpha channel must be checked for collide
     * @param anchorImage
     * @param moveImage
     * @return false by default
     */
    protected boolean needToCheckAlphaForCollide(Bitmap anchorImage,Bitmap moveImage){
        return false;
    }
    /**
     * return true if position alphapixel are not opaque
     * @param imageX
     * @param imageY
     * @return true by default
     */
    protected boolean alphaCollides(int imageX,int imageY,Bitmap anchorImage,Bitmap moveImage){
        return true;
    }
    public int loadRAWImage(ImageHandle memory, int length, boolean hardwarePlane, boolean blend, int format, Bitmap destImage) {
        // -3 for a rejected header and -2 when the hardwarePlane copy cannot be allocated.
        // Otherwise the result of convertIfNeeded is returned.
        if (!HeaderValidator.isValid(memory, length)) {
            return -3;
        }
        // skip the 8-byte header

        ImageHandle data = new ImageHandle(memory.getAddress()+8, memory.getAddress() + length , Memory.getInstance());
        length -= 8;
        // The payload is copied into a freshly allocated image block, and blend is forced true for
        // that copy.
        if (hardwarePlane) {

            ImageHandle handle = mallocImage(length);
            if (handle == null){

                return -2;

            }
            Memory.getInstance().copy(data.getAddress(), handle.getAddress(),  length);
            data= handle;
            blend = true;
        }

        // The fields are read from data, which is the copy when hardwarePlane is set. Offsets 0, 2
        // and 6 feed the three size arguments, and byte 4 feeds the format.
        Bitmap.initFlagged(destImage,new MemoryStruct(data.getAddress()).getChar(0),
                new MemoryStruct(data.getAddress()).getChar(2),
                new MemoryStruct(data.getAddress()).getChar(6), 
                new MemoryStruct(data.getAddress()).getByteAt(4), 
                blend);

        platformLoadRAWImage(data, length, destImage);
        return convertIfNeeded(destImage, format);
    }



    
   /**
    * Returns null when BlockStore reports -1. The hook runs only on success, and the handle spans
    * address to address + size.
    */
   public ImageHandle mallocImage(int size){
        int address = BlockStore.allocate(size);
        if (address == -1){
            return null;
        }
        notifyImageAllocated(address);
        return new ImageHandle(address, address + size, Memory.getInstance());
   }

   /**
    * This only runs the free notification hook.
    */
   public void freeImageBuffer(int address){
       notifyImageFreed(address);
   }
   

   private static void notifyImageAllocated(int address){
        Graphics.imageAllocated(address);
    }
    private static void notifyImageFreed(int address){
        Graphics.imageFreed(address);
    }

    /**
     * Check if filled polygon with vertex contained in pArray is out of clip or not. If it is not totally
     * out, set the polygon boundaries as flush limits.
     * 
     * @param image
     * @param polygon
     * @param nbVertex
     * @return false if the polygon is totally out of clip
     */
    final protected boolean checkClipAndSetFlushLimits(Window image, ImageHandle polygon, int nbVertex) {
        // Coordinates are 4-byte ints in x,y pairs, so odd indices hold y values. With nbVertex as
        // the last index, a triangle (rn 6, nbVertex 5) reads indices 1, 3 and 5.
        int minY = PixelUtil.readWord(polygon, 1);
        int maxY = minY;
        int i = 3;

        int pArrayBasePtr = polygon.getAddress() + (i << 2);
        while (i <= nbVertex) {
            int pArrayY = polygon.readInt(pArrayBasePtr);
            minY = FloatMath.min(pArrayY, minY);
            maxY = FloatMath.max(pArrayY, maxY);
            i += 2;
            pArrayBasePtr += 8;
        }
        return checkClipAndSetFlushLimits(image, minY, maxY);
    }

    /**
     * Check if an image line at destination coordinates (y0,y1) shall be displayed or not (is it out of clip?).
     * If it is not totally out, set the clipped boundaries as flush limits.
     */
    final public boolean checkClipAndSetFlushLimits(Window image, int y0, int y1) {
        // Clamped to the gc's top and bottom edges: y0 -5 and y1 20 against edges 0..15 become
        // 0..15. Returns false, without marking anything, when no rows remain.
        y0 = FloatMath.max(y0, Window.getTopEdge(image));
        y1 = FloatMath.min(y1, Window.getBottomEdge(image));
        if (y1 >= y0) {
            setFlushLimits(image, y0, y1);
            return true;
        }
        return false;
    }

    /**
     * Set flush limits for the specified image only if this one is 'dirty'.
     */
    final public void setFlushLimits(Bitmap image, int y0, int y1) {
        // Rows are marked only for images flagged dirty. Drawing into other images leaves the
        // shared range untouched.
        if (Window.isDirty(image)) {
            setFlushLimits(y0, y1);
        }
    }

    final public void setFlushLimits(int y0, int y1) {
        // Only ever widens the range. The short casts wrap values outside -32768..32767.
        flushFirstLine = (short) (FloatMath.min(flushFirstLine, y0));
        flushLastLine  = (short) (FloatMath.max(flushLastLine , y1));
    }
    

    /**
     * Fills a circle centered at (cx, cy) using the midpoint algorithm.
     * 
     * @param gc
     * @param cx 
     * @param cy
     * @param r
     */
    protected final void fillCircleAlgorithm(Window gc, int cx, int cy, int r) {
        int x = 0;
        int y = r;

        // The marked range spans 2r above and below cy. Nothing is drawn when that range lies
        // fully outside the clip.
        int top = cy - (r << 1);
        int bottom = cy + (r << 1);
        if (!checkClipAndSetFlushLimits(gc, top, bottom)) {
            return;
        }

        // Midpoint circle with every term scaled by 4 to stay integer: 5 - 4r is 4 × (5/4 - r),
        // and each x step adds 8x + 4.
        int d = 5 - (r << 2);
        // Each step fills four spans by octant symmetry. The loop stops at the diagonal, where x
        // reaches y.
        while (x < y) {
            drawQuickHLine(gc,-x + cx, x  + cx,  y + cy);
            drawQuickHLine(gc,-x + cx, x  + cx, -y + cy);
            drawQuickHLine(gc,-y + cx, y  + cx,  x + cy);
            drawQuickHLine(gc,-y + cx, y  + cx, -x + cy);

            if (d > 0) {
                y--;
                d -= (y << 3);
            }
            x++;
            d += (x << 3) + 4;
        }
        // Fills the rows at the final x. With r 0 the loop is skipped, and only row cy is filled.
        drawQuickHLine(gc, cx - x, cx + x,  cy + y);
        drawQuickHLine(gc, cx - x, cx + x,  cy - y);
    }


    /**
     * The end points may come in either order.
     */
    public final void drawHLineAlgorithm(Window gc, int sx, int ex, int y0, boolean clipPresence) {
        // invert x values if needed
        if (sx > ex) {
            int tmp = ex;
            ex = sx;
            sx = tmp;
        }

        drawingFillRect(gc, sx, y0, ex, y0);
    }
 
    /**
     * Draws a vertical line between points (x,y0) and (x,y1).
     *
     * @param gc the graphics context buffer to draw to
     * @param x the coordinate of the vertical line
     * @param y0 the starting y coordinate
     * @param y1 the ending y coordinate
     */
    public final void drawVLineAlgorithm(Window gc, int x, int y0, int y1, boolean clipPresence) {
        if (y0 > y1) {
            int tmp = y1;
            y1 = y0;
            y0 = tmp;
        }

        drawingFillRect(gc, x, y0, x, y1);
    }

    /**
     * Lines and spans go through the display system by way of Graphics.fillRect2, not
     * platformFillRect, and no color argument is passed.
     */
    public static void drawingFillRect(Window gc, int sx, int y0, int ex, int y1) {
        Graphics.fillRect2(gc, sx, y0, ex, y1);
    }


    final protected void drawRegion(Bitmap srcImage, int src_x, int src_y, int width, int height, Window gc, int dest_x, int dest_y, int colorIndex, boolean flush) {
        drawRegion(srcImage, src_x, src_y, width, height, gc, dest_x, dest_y, colorIndex, 0, flush);
    }

    /**
     * With flush true, the region is clipped through ClipBlit and dropped when it lies fully
     * outside. With flush false, no clipping happens and only the flush rows are widened.
     */
    final protected void drawRegion(Bitmap srcImage, int src_x, int src_y, int width, int height, Window gc, int dest_x, int dest_y, int colorIndex, int transformation, boolean flush) {
        if (flush) {
            ClipBlit absClip = new ClipBlit(0);
            final boolean clipped = ClipBlit.clipBlit(absClip, this, gc, src_x, src_y, width, height, dest_x, dest_y, transformation);

            if (clipped) {
                src_x  = absClip.getShortAt(0);
                src_y  = absClip.getShortAt(2);
                dest_x = absClip.getShortAt(8);
                dest_y = absClip.getShortAt(10);
                width  = absClip.getShortAt(4);
                height = absClip.getShortAt(6);
            } else {
                return;
            }
        } else {
            // Semantics are to count the last line as a line to flush
            setFlushLimits(gc, dest_y, dest_y + height - 1);
        }

        // Source and destination share the same buffer
        if (srcImage.getIntAt(0) == gc.getIntAt(0)) {
            // Do overlapping operation
            if (((dest_y > src_y) && (dest_y < src_y + height)) || ((dest_y == src_y) && (dest_x > src_x) && (dest_x < src_x + width))) {
                transformation = 9;
            } else {
                transformation = 8;
            }
        }
        // The gc's current color index goes into the color slot, and colorIndex goes into the
        // alpha slot.
        platformDrawRegion(srcImage, src_x, src_y, width, height,
                srcImage.getShortAt(4), srcImage.getShortAt(6), gc,
                dest_x, dest_y,
                gc.getShortAt(4),
                gc.getShortAt(6),
                Window.getIndex(gc), colorIndex, transformation);
    }

    /**
     * Draws the image deformed onto the given quadrilateral.
     *
     * @param image uncropped original source image
     * @param gc destination graphics context for drawings
     * @param quadPtr quadrilateral coordinates
     * @param imageMaskID the image mask
     */
    final public void drawDeformedImageAlgorithm(Bitmap image, Window gc, ImageHandle quadPtr, ImageHandle imageMaskID) {
        // 0xff is passed as the opacity value.
        drawDeformedImageAlgorithm(image, gc, quadPtr, 0xff, imageMaskID);
    }

    

    /**
     * Transform the source image in destination: tries a direct transformed copy
     * first, and falls back to warping.
     */
    final public void drawDeformedImageAlgorithm(Bitmap image, Window gc, ImageHandle pArrayPtr, int opacityValue, ImageHandle imageMask) {
        // The transformed copy is tried first. The image is warped only when the copy reports
        // false, and only the warp uses the mask.
        final boolean transformed = ImageTransformer.copyTransformedImage(this, image, gc, pArrayPtr, opacityValue);
        if (!transformed) {
            ImageWarper.warpImage(this, image, gc, pArrayPtr, imageMask);
        }
    }


    /**
     * Method used to complete a fill quadrilateral. If the coordinates are
     * aligned, a straight line is drawn; if they form an axis-aligned rectangle,
     * a rectangle is filled. Otherwise the scanline filler is used.
     *
     * @param gc buffer used for drawing
     * @param quadPtr the quadrilateral coordinates (x, y pairs)
     * @param header line table header
     */
    final public void fillQuadriAlgorithm(Window gc, ImageHandle quadPtr, Header header) {
        // Eight words in x,y order for corners 0 to 3.
        int t_xp0 = PixelUtil.readWord(quadPtr, 0);
        int t_yp0 = PixelUtil.readWord(quadPtr, 1);
        int t_xp1 = PixelUtil.readWord(quadPtr, 2);
        int t_yp1 = PixelUtil.readWord(quadPtr, 3);
        int t_xp2 = PixelUtil.readWord(quadPtr, 4);
        int t_yp2 = PixelUtil.readWord(quadPtr, 5);
        int t_xp3 = PixelUtil.readWord(quadPtr, 6);
        int t_yp3 = PixelUtil.readWord(quadPtr, 7);

        // Is it a line, i.e. are points aligned ?
        // Is it point, i.e. are points sharing exactly the same coordinates ?
        if ((t_xp0 == t_xp1) && (t_xp2 == t_xp3) && (t_xp1 == t_xp2)) {
            // Vertically aligned points, display a line (interpolate min and max)
            final int y0 = t_yp0;
            // y0 and y1 both take corner 0's y, and the min and max still cover all four corners.
            final int y1 = t_yp0;
            int youtTop = FloatMath.min(FloatMath.min(FloatMath.min(y0, t_yp1), t_yp2), t_yp3);
            int yOutBot = FloatMath.max(FloatMath.max(FloatMath.max(y1, t_yp1), t_yp2), t_yp3);
            if (yOutBot == youtTop) {
                checkAndDrawPixelAndSetFlushLimits(gc, t_xp0, t_yp0, Window.getIndex(gc));
            } else {
                drawVLineAlgorithm(gc, t_xp0, youtTop, yOutBot, false);
            }
            return;
        }
        if ((t_yp0 == t_yp1) && (t_yp2 == t_yp3) && (t_yp1 == t_yp2)) {
            // Horizontally aligned points, display a line (interpolate min and
            // max)
            final int xp0 = t_xp0;
            final int xp1 = t_xp0;
            int xOutLeft = FloatMath.min(FloatMath.min(FloatMath.min(xp0, t_xp1), t_xp2), t_xp3);
            int xOutRight = FloatMath.max(FloatMath.max(FloatMath.max(xp1, t_xp1), t_xp2), t_xp3);
            if (xOutLeft == xOutRight) {
                checkAndDrawPixelAndSetFlushLimits(gc, t_xp0, t_yp0, Window.getIndex(gc));
            } else {
                drawHLineAlgorithm(gc, xOutLeft, xOutRight, t_yp0, false);
            }
            return;
        }

        // The rectangle test needs edge 0-1 horizontal and edge 1-2 vertical. Other vertex orders
        // go to the scanline filler.
        if ((t_xp0 == t_xp3) && (t_xp1 == t_xp2) && (t_yp0 == t_yp1) && (t_yp2 == t_yp3)) {
            // Axis-aligned rectangle
            int dx = t_xp1 - t_xp0;
            int dy = t_yp2 - t_yp0;
            int x0 = t_xp0;
            int y0 = t_yp0;
            // Negative extents are flipped so that x0, y0 is the top-left corner.
            if (dx < 0) {
                dx = -dx;
                x0 = t_xp1;
            }
            if (dy < 0) {
                dy = -dy;
                y0 = t_yp2;
            }

            drawingFillRect(gc, x0, y0, x0 + dx, y0 + dy);
            return;
        }
        // Draw the filled quadrilateral
        ScanlineCodec.drawBlock(this, gc, quadPtr, 8, header);
        return;
    }

    /**
     * Fill pArray' shape.
     * Triangles and quadrilaterals use dedicated paths, other polygons
     * are given to the scanline filler.
     *
     * @param gc image into which we want to draw (modified)
     * @param polygonPtr polygon vertices buffer (unmodified)
     * @param nbVertex number of coordinates
     * @param lineTable line table for polygon
     */
    final protected void fillPolygonAlgorithm(Window gc, ImageHandle polygonPtr, int nbVertex, ImageHandle lineTable) {
        // nbVertex counts coordinates, not points: 6 is a triangle and 8 a quadrilateral. Other
        // counts give the header nbVertex / 2 points.
        switch (nbVertex) {
        case 6: {
            // Triangle
            fillTriangleAlgorithm(gc, polygonPtr, ScanlineCodec.createHeader(3, lineTable));
            break;
        }
        case 8: {
            // Quadrilateral
            fillQuadriAlgorithm(gc, polygonPtr, ScanlineCodec.createHeader(4, lineTable));
            break;
        }
        default: {
            ScanlineCodec.drawBlock(this, gc, polygonPtr, nbVertex, ScanlineCodec.createHeader(nbVertex / 2, lineTable));
            break;
        }
        }
    }



    /**
     * Method used to complete a fill triangle. If all points are aligned,
     * a straight line is drawn. If all points are equal, a single point is drawn.
     *
     * @param gc buffer used for drawing
     * @param t_p vertex table
     * @param lineTable line table for triangle
     */
    final protected void fillTriangleAlgorithm(Window gc, ImageHandle t_p, Header lineTable) {
        int xp0 = PixelUtil.readWord(t_p, 0);
        int yp0 = PixelUtil.readWord(t_p, 1);
        int xp1 = PixelUtil.readWord(t_p, 2);
        int yp1 = PixelUtil.readWord(t_p, 3);
        int xp2 = PixelUtil.readWord(t_p, 4);
        int yp2 = PixelUtil.readWord(t_p, 5);

        if ((xp0 == xp1) && (xp1 == xp2)) {
            // Vertically aligned points, display a line (interpolate min and max)
            final int y0 = yp0;
            final int y1 = yp1;
            final int y2 = yp2;
            int yOutTop = FloatMath.min(FloatMath.min(y0, y1), y2);
            int yOutBot = FloatMath.max(FloatMath.max(y0, y1), y2);

            if (yOutBot == yOutTop) {
                checkAndDrawPixelAndSetFlushLimits(gc, xp0, yp0, Window.getIndex(gc));
            } else {
                drawVLineAlgorithm(gc, xp0, yOutTop, yOutBot, false);
            }
            return;
        }

        if ((yp0 == yp1) && (yp1 == yp2)) {
            // Horizontally aligned points, display a line (interpolate min and max)
            final int x0 = xp0;
            final int x1 = xp1;
            final int x2 = xp2;
            int xOutLeft = FloatMath.min(FloatMath.min(x0, x1), x2);
            int xOutRight = FloatMath.max(FloatMath.max(x0, x1), x2);
            if (xOutRight == xOutLeft) {
                checkAndDrawPixelAndSetFlushLimits(gc, xp0, yp0, Window.getIndex(gc));
            } else {
                drawHLineAlgorithm(gc, xOutLeft, xOutRight, yp0, false);
            }
            return;
        }

        // Draw the filled triangle
        ScanlineCodec.drawBlock(this, gc, t_p, 6, lineTable);
        return;
    }

    /**
     * Internal closed polyline drawing
     *
     * @param image the graphics context
     * @param p pointer to vertex table
     * @param length length of the vertex table
     */
    private void drawPolyline(Window image, ImageHandle p, int length) {
        int point;

        // Walks the pairs backwards. For length 6 it draws p2 to p1, then p1 to p0, then closes p0
        // to p2. With length 2 the loop is skipped and only the closing segment, a single point,
        // is drawn.
        point = p.getAddress() + ((length - 4) << 2);
        // parse array in a reverse order
        while (point >= p.getAddress()) {
            // point moves to the later point's x, then its y, then back 12 bytes to the earlier
            // point's x.
            int t_x0 = p.readInt(point += 8);
            int t_y0 = p.readInt(point += 4);

            point -= 12;
            int t_x1 = p.readInt(point);
            int t_y1 = p.readInt(point + 4);

            // Draw the line
            drawOrderedLine(image, t_x0, t_y0, t_x1, t_y1);
            point -= 8;
        }
        // Close the polyline: first point to last point
        point = p.getAddress();
        int t_x0 = p.readInt(point);
        int t_y0 = p.readInt(point + 4);

        point += (length - 2) << 2;
        int t_x1 = p.readInt(point);
        int t_y1 = p.readInt(point + 4);

        drawOrderedLine(image, t_x0, t_y0, t_x1, t_y1);
    }

    /**
     * Draws one horizontal span of an arc quarter, bounded by the start or stop
     * ray when the line lies beyond it.
     */
    private void drawArcSpan(Window gc, int xc, int startDx, int stopDx, int x, int y, boolean afterStop, boolean beforeStart, boolean reversed, int reserved) {
        // Past the stop ray in normal orientation, or before the start ray when reversed, the span
        // ends at that ray's offset instead of at xc.
        if (afterStop && !reversed) {
            drawQuickHLine(gc, x, xc + stopDx, y);
        } else if (beforeStart && reversed) {
            drawQuickHLine(gc, x, xc + startDx, y);
        } else {
            drawQuickHLine(gc, x, xc, y);
        }
    }

    /**
     * Fills the part of an ellipse quarter lying between the start and stop rays.
     *
     * @param gc the graphics context to work on
     * @param xc center x position
     * @param yc center y position
     * @param rx signed x radius (sign gives the quarter)
     * @param ry signed y radius (sign gives the quarter)
     * @param xmin x of the start point
     * @param ymin y of the start point
     * @param xmax x of the stop point
     * @param ymax y of the stop point
     * @param filled true if the start angle is lower than the stop angle
     */
    private void fillArcQuarter(Window gc, int xc, int yc, int rx, int ry, int xmin, int ymin, int xmax, int ymax, boolean filled) {
        // An rx of 0 counts as positive and a ry of 0 as negative, because the tests are >= and >
        // respectively.
        int signX = rx >= 0 ? 1 : -1;
        int signY = ry > 0 ? 1 : -1;
        int ix = 0;
        // iy starts at |ry| and counts down to 0. Rows are moved back to the signed side through
        // signY.
        int iy = ry * signY;
        // rx * rx is an int product widened afterwards, so it wraps for |rx| above 46340. The same
        // applies to ry * ry.
        long rx2 = rx * rx;
        long twoDeltaX = 2L * rx2;
        long ry2 = ry * ry;
        long twoDeltaY = 2L * ry2;
        // Midpoint decision term for region 1: ry² - rx²·|ry| + rx²/4, with the quarter taken by a
        // right shift.
        long c1 = ry2 - rx2 * ry * signY + (rx2 >> 2);
        long dx = 0L;
        long dy = twoDeltaX * ry * signY;
        int reserved = 0;
        // A bound point belongs to this quarter only when both of its coordinates strictly carry
        // the quarter's signs. A point on an axis belongs to no quarter.
        boolean startInQuarter = ymin * signY > 0 && xmin * signX > 0;
        boolean stopInQuarter = ymax * signY > 0 && xmax * signX > 0;
        // True when exactly one ray falls in this quarter. The span test below then draws whenever
        // exactly one of beforeStart and afterStop holds, whatever filled is.
        boolean singleBound = startInQuarter ^ stopInQuarter;
        int orientation = signX * signY;

        // Region 1
        while (dx < dy) {
            int y = yc + signY * iy;
            int startNum = signY * iy * xmin;
            int stopNum = signY * iy * xmax;
            // The division by ymin runs only when startInQuarter is true. That requires ymin *
            // signY > 0, so ymin is non-zero there. The same holds for ymax in afterStop.
            boolean beforeStart = startInQuarter && ix * orientation <= iy * xmin / ymin;
            boolean afterStop = stopInQuarter && ix * orientation >= iy * xmax / ymax;
            // Unlike beforeStart, this division has no startInQuarter guard, hence the explicit
            // zero test. A bound lying on the horizontal axis gives an offset of 0.
            int startDx = ymin == 0 ? 0 : startNum / ymin;
            int stopDx = ymax == 0 ? 0 : stopNum / ymax;
            // When filled or singleBound holds, the span is drawn if exactly one of the two flags
            // is set. Otherwise it is drawn when both or neither are set.
            if ((beforeStart != afterStop) == (filled || singleBound)) {
                drawArcSpan(gc, xc, startDx, stopDx, xc + ix * signX, y, afterStop, beforeStart, orientation < 0, reserved);
            }
            boolean fillBetween = false;
            // With both rays in this quarter and filled false, the band between the rays is
            // filled. Otherwise the offset of the ray not in play is zeroed, so the band runs to
            // the column xc on the side that orientation selects.
            if (startInQuarter && stopInQuarter && !filled) {
                fillBetween = true;
            } else {
                if (stopInQuarter && orientation < 0) {
                    fillBetween = true;
                    startDx = 0;
                }
                if (startInQuarter && orientation > 0) {
                    fillBetween = true;
                    stopDx = 0;
                }
            }
            // Region 1 needs startDx strictly inside ix; region 2 below also accepts equality.
            if (fillBetween && signX * stopDx <= ix && signX * startDx < ix) {
                drawQuickHLine(gc, xc + stopDx, xc + startDx, y);
            }
            if (c1 > 0L) {
                iy--;
                dy -= twoDeltaX;
                c1 -= dy;
            }
            ix++;
            dx += twoDeltaY;
            c1 += ry2 + dx;
        }

        // Region 2
        long c2 = c1 + (3L * (rx2 - ry2) / 2L - (dx + dy) >> 1);
        // Runs down to iy == 0 inclusive, so the centre row yc is filled.
        while (iy >= 0) {
            int y = yc + signY * iy;
            int startNum = signY * iy * xmin;
            int stopNum = signY * iy * xmax;
            boolean beforeStart = startInQuarter && iy * orientation > ymin * signX;
            boolean afterStop = stopInQuarter && iy * orientation < ymax * signX;
            int startDx = ymin == 0 ? 0 : startNum / ymin;
            int stopDx = ymax == 0 ? 0 : stopNum / ymax;
            if ((beforeStart != afterStop) == (filled || singleBound)) {
                drawArcSpan(gc, xc, startDx, stopDx, xc + ix * signX, y, afterStop, beforeStart, orientation < 0, reserved);
            }
            boolean fillBetween = false;
            if (startInQuarter && stopInQuarter && !filled) {
                fillBetween = true;
            } else {
                if (stopInQuarter && orientation < 0) {
                    fillBetween = true;
                    startDx = 0;
                }
                if (startInQuarter && orientation > 0) {
                    fillBetween = true;
                    stopDx = 0;
                }
            }
            if (fillBetween && signX * stopDx <= ix && signX * startDx <= ix) {
                drawQuickHLine(gc, xc + stopDx, xc + startDx, y);
            }
            if (c2 < 0L) {
                ix++;
                dx += twoDeltaY;
                c2 += dx;
            }
            iy--;
            dy -= twoDeltaX;
            c2 += rx2 - dy;
        }
    }

    /**
     * Fills one quarter of an ellipse
     *
     * @param image destination image
     * @param xc center x position
     * @param yc center y position
     * @param rx signed x radius
     * @param ry signed y radius
     */
    private void fillEllipseQuarter(Window image, int xc, int yc, int rx, int ry) {
        // Setup the starting point and pre-increment delta parameters
        int ix = 0;
        int iy = ry;
        long rx2 = rx * rx;
        long twoDeltaX = 2L * rx2;
        long ry2 = ry * ry;
        long twoDeltaY = 2L * ry2;
        // A zero radius steps in the negative direction, because both tests are strict.
        int stepX = rx > 0 ? 1 : -1;
        int stepY = ry > 0 ? 1 : -1;
        // ry * stepY is |ry|, so c1 and dy are built from the absolute radius, while iy keeps the
        // sign of ry.
        long c1 = ry2 - rx2 * ry * stepY + (rx2 >> 2);
        long dx = 0L;
        long dy = twoDeltaX * ry * stepY;
        // Mid-point ellipse generation loop
        while (dx < dy) {
            // Each span runs from the ellipse edge back to column xc. The four calls from
            // fillEllipse therefore overlap on the axes.
            drawQuickHLine(image, xc + ix, xc, yc + iy);
            if (c1 > 0L) {
                iy -= stepY;
                dy -= twoDeltaX;
                c1 -= dy;
            }
            ix += stepX;
            dx += twoDeltaY;
            c1 += ry2 + dx;
        }
        // Same precedence as in fillArcQuarter: the shift halves the entire difference, not only
        // (dx + dy).
        long c2 = c1 + (3L * (rx2 - ry2) / 2L - (dx + dy) >> 1);
        // iy carries the sign of ry, so this loop runs until iy crosses zero from either side. The
        // centre row is included.
        while (stepY * iy >= 0) {
            drawQuickHLine(image, xc + ix, xc, yc + iy);
            if (c2 < 0L) {
                ix += stepX;
                dx += twoDeltaY;
                c2 += dx;
            }
            iy -= stepY;
            dy -= twoDeltaX;
            c2 += rx2 - dy;
        }
    }

    /**
     * No clipping or flush marking happens here, so callers mark rows themselves.
     */
    public void drawQuickHLine(Window target, int sx, int ex, int y0) {
        // invert x values if needed
        if (sx > ex) {
            int tmp = ex;
            ex = sx;
            sx = tmp;
        }

        drawingFillRect(target, sx, y0, ex, y0);
    }

    /**
     * Fills an elliptic arc quadrant by quadrant.
     *
     * @param buffer
     * @param xc
     * @param yc
     * @param rx
     * @param ry
     * @param sarc
     * @param earc
     */
    private void fillArcAlgorithm(Window buffer, int xc, int yc, int rx, int ry, float sarc, float earc) {
        // Angles are in degrees. The sine is negated because screen y grows downward, so
        // increasing angles turn counter-clockwise on screen.
        double startRad = sarc * Math.PI / 180.0;
        double stopRad = earc * Math.PI / 180.0;

        // The cast truncates toward zero: at 90 degrees the tiny cosine times rx becomes 0, which
        // puts that bound on the axis.
        final int xmin = (int) (MathFunctions.cos(startRad) * rx);
        final int xmax = (int) (MathFunctions.cos(stopRad) * rx);

        final int ymin = (int) (-MathFunctions.sin(startRad) * ry);
        final int ymax = (int) (-MathFunctions.sin(stopRad) * ry);

        // Visibility is overwritten for each quarter and restored at the end. An early return in
        // between would leave one quarter's value in place.
        boolean visible = Window.isVisible(buffer);

        // lower half of the ellipse
        int clipY1 = (short) FloatMath.max(yc, Window.getTopEdge(buffer));
        int clipY2 = (short) FloatMath.min(yc + ry, Window.getBottomEdge(buffer));
        if (clipY1 <= clipY2) {
            // A quarter lying fully inside the clip is drawn with visibility cleared; otherwise
            // the saved visibility is kept.
            Window.setVisible(buffer, visible && (!Window.containsRect(buffer, xc, yc, xc + rx, yc + ry)));
            // A quarter holding a bound point is partly filled. Otherwise it is filled whole when
            // the angle tests place it inside the arc; 315, 225, 45 and 135 are the quarter
            // midpoints in these degrees.
            if (((xmin > 0) && (ymin > 0)) || ((xmax > 0) && (ymax > 0))) {
                // filled is true when the start angle is below the stop angle.
                fillArcQuarter(buffer, xc, yc, rx, ry, xmin, ymin, xmax, ymax, (sarc - earc) < 0);
                setFlushLimits(buffer, clipY1, clipY2);
            } else if ((earc <= 315) && (sarc <= earc)) {
                fillEllipseQuarter(buffer, xc, yc, rx, ry);
                setFlushLimits(buffer, clipY1, clipY2);
            }

            Window.setVisible(buffer, visible && (!Window.containsRect(buffer, xc - rx, yc, xc, yc + ry)));
            if (((xmin < 0) && (ymin > 0)) || ((xmax < 0) && (ymax > 0))) {
                fillArcQuarter(buffer, xc, yc, -rx, ry, xmin, ymin, xmax, ymax, (sarc - earc) < 0);
                setFlushLimits(buffer, clipY1, clipY2);
            } else if (((earc < 225) && (sarc <= earc)) || ((sarc > 225) && ((earc < 225) || (earc >= sarc)))) {
                fillEllipseQuarter(buffer, xc, yc, -rx, ry);
                setFlushLimits(buffer, clipY1, clipY2);
            }
        }

        // upper half of the ellipse
        clipY1 = (short) FloatMath.max(yc - ry, Window.getTopEdge(buffer));
        clipY2 = (short) FloatMath.min(yc, Window.getBottomEdge(buffer));
        if (clipY1 <= clipY2) {
            Window.setVisible(buffer, visible && (!Window.containsRect(buffer, xc, yc - ry, xc + rx, yc)));
            if (((xmin > 0) && (ymin < 0)) || ((xmax > 0) && (ymax < 0))) {
                fillArcQuarter(buffer, xc, yc, rx, -ry, xmin, ymin, xmax, ymax, (sarc - earc) < 0);
                setFlushLimits(buffer, clipY1, clipY2);
            } else if ((((sarc >= 45) && ((earc >= sarc) || (earc <= 45))) || ((sarc == earc) && (sarc == 0)))) {
                fillEllipseQuarter(buffer, xc, yc, rx, -ry);
                setFlushLimits(buffer, clipY1, clipY2);
            }

            Window.setVisible(buffer, visible && (!Window.containsRect(buffer, xc - rx, yc - ry, xc, yc)));
            if ((xmin < 0) && (ymin < 0) || ((xmax < 0) && (ymax < 0))) {
                fillArcQuarter(buffer, xc, yc, -rx, -ry, xmin, ymin, xmax, ymax, (sarc - earc) < 0);
                setFlushLimits(buffer, clipY1, clipY2);
            } else if (((earc < 135) && (sarc <= earc)) || ((sarc > 135) && ((earc < 135) || (earc >= sarc)))) {
                fillEllipseQuarter(buffer, xc, yc, -rx, -ry);
                setFlushLimits(buffer, clipY1, clipY2);
            }

        }
        Window.setVisible(buffer, visible); // Reset visibility to the correct state
    }

    /**
     * Adds 1 << stepPrecision in the direction of the difference. Start 10, end 4 and precision 4
     * give 6 + 16 = 22; the reverse gives -22, and equal coordinates give 0.
     */
    protected final int getStep(int startCoord, int endCoord, int stepPrecision) {
        int valueStartEndDistance = startCoord - endCoord;
        int hpBias = 0;
        if (valueStartEndDistance < 0) {
            hpBias = -1 << stepPrecision;
        } else if (valueStartEndDistance > 0) {
            hpBias = 1 << stepPrecision;
        }
        return (valueStartEndDistance + hpBias);
    }


    /**
     * Draws a line, ordering its end points from top to bottom.
     *
     * @param buffer the graphics context buffer to draw into
     * @param x0 first point x coordinate
     * @param y0 first point y coordinate
     * @param x1 second point x coordinate
     * @param y1 second point y coordinate
     */
    private void drawOrderedLine(Window buffer, int x0, int y0, int x1, int y1) {
        // draw from top to bottom
        if (y0 > y1) {
            int tmpX = x0;
            int tmpY = y0;
            x0 = x1;
            y0 = y1;
            x1 = tmpX;
            y1 = tmpY;
        }
        LineRenderer.drawLine(this, buffer, x0, y0, x1, y1);
    }

    private void resetFlushLimits(Bitmap gc) {
        // Reset max lines to empty
        flushFirstLine = (short) getHeight(gc);
        flushLastLine = -1;
    }

    public static void logFlushStart(int x, int y, int width, int height) {
        Graphics.flushStarted(x, y, width, height);
    }
    /**
     * must make all the required initialization
     */
    protected abstract boolean platformStartup();
    /**
     * Initializes the backend with the main graphics context.
     * @param param
     */

    protected abstract void platformInitialize(Bitmap param);
    /**
     * Copies the modified lines to the LCD.
     * @param gc the graphic context we want to refresh
     * @param minY the minimum y coordinate of the region we want to refresh (included)
     * @param maxY the maximum y coordinate of the region we want to refresh (included)
     */

    protected abstract void platformFlushScreen(Window gc, int minY, int maxY);

    /**
     * Initializes a newly allocated offscreen.
     * @param image
     * @param block
     * @param pa
     * @param pixelDataOffset
     */

    protected abstract void platformInitNewOffscreen(Bitmap image, ImageHandle block, int pa, int pixelDataOffset);

    //----------------------------------//
    // platform depending functions     //
    //----------------------------------//
    /**
     * Returns the byte format of the LCD.
     * @return the format of the LCD
     */

    protected abstract byte platformGetLCDFormat();

    /**
     * Return the number of bytes need to store an Image regarding format AND dimension
     * @param lut
     * @param pw
     * @param ph
     * @param bytePerLine
     * @return mw the length in bytes
     */

    protected abstract int platformGetMemWHInBytes(int lut, int pw, int ph, int bytePerLine);

    /**
     * release memory block id
     * @param block
     */

    protected abstract void platformDisposeOffscreen(int block);

    public abstract void platformLinkImage(Bitmap image,int imageHandle, boolean setFullyOpaque);

    public abstract int platformReadARGBPixel(Bitmap image, int x, int y);

    /**
     * Returns the number of bits per pixel on the LCD
     * @return number of bits per pixel
     */
    public abstract int getNbBitsPerPixel();

    public abstract boolean isColor();

    //---------------------------------//
    // Backend loading functions       //
    //---------------------------------//

    protected abstract void platformLoadRAWImage(ImageHandle memory, int length, Bitmap image);

    protected abstract void platformConvertImage(Bitmap source, Bitmap destination, int srcx, int srcy, int width, int height,
             int dstx, int dsty);


    /**
     * @param image
     * @return the image data address
     */
    protected abstract int platformGetImageDataAddress(Bitmap image);
    public abstract int platformGetMemWH(Bitmap image);
    public abstract void setContrast(int value);

    public abstract int getContrast();

    public abstract void setBacklight(int value);

    public abstract boolean hasBacklight();
    public abstract int getBacklight();

    protected abstract void platformDrawRect(Window gc, int sx, int y, int ex, int y1, int backendColor);

    /**
     * Draw pixel in ARGB
     * @param image
     * @param x
     * @param y
     * @param ARGB
     */
    public abstract void platformDrawARGBPixel(Bitmap image, int x, int y, int ARGB);

    /**
     * Draw pixel in LCD format
     * @param image
     * @param x
     * @param y
     * @param pixel_data
     */
    public abstract void platformDrawLCDPixel(Bitmap image, int x, int y, int pixel_data);
    
    /**
     * @return read structure
     */
    public abstract ImageUtilsStruct platformImageUtilsGetStruct();

    public abstract void platformImageUtilsPrepareCopy(ImageUtilsStruct srcImageUtils, 
            Bitmap srcImage, Bitmap destinationImage, int color, int alpha);
    public abstract void platformImageUtilsPrepareDraw(ImageUtilsStruct readWrite, Bitmap destinationImage, int alpha);

    public abstract void platformImageUtilsPrepareSet(ImageUtilsStruct readWrite, Bitmap destinationImage);

    /**
     * readPixel and getARGB prepare with color 0 before reading.
     */
    public abstract void platformImageUtilsPrepareRead(ImageUtilsStruct read, Bitmap srcImage, int color);
    public abstract void platformImageUtilsCopy(ImageUtilsStruct imageUtilsStruct, int xsrc, int ysrc, int xdst, int ydst);
    public abstract void platformImageUtilsDraw(ImageUtilsStruct imageUtilsStruct, int color, int x, int y);
    public abstract void platformImageUtilsSet(ImageUtilsStruct imageUtilsStruct, int color, int x, int y);
    public abstract int platformImageUtilsRead(ImageUtilsStruct imageUtilsStruct, int x, int y);
    /**
     * Within this class only fillRect calls this; lines and spans use drawingFillRect.
     */
    public abstract void platformFillRect(Window gc, int x1, int y1, int x2, int y2, int color);

    /**
     * flip receives drawRegion's transformation, including the 8 or 9 chosen for a shared buffer.
     */
    public abstract void platformDrawRegion(Bitmap srcImage, int src_x, int src_y, int w, int h, 
            int spw, int sph, Window gc, int dst_x, int dst_y, int dpw, int dph, int color, int alpha, int flip);

    public abstract int getDisplayColor(int val);

    /**
     * Returns the number of colors of the LCD
     * @return number of colors
     */
    protected abstract int platformGetNbColors();
    /**
     * Returns true if the LCD supports double buffering
     * @return true if double buffered supported
     */

    public abstract boolean isDoubleBuffered();


    /**
     *  Returns the width of the LCD
     */

    protected abstract int platformGetLCDWidth();

    /**
     *  Returns the height of the LCD
     */

    protected abstract int platformGetLCDHeight();
    
    /**
     * Returns the width of the buffer memory
     */
    protected abstract int platformGetGraphicsBufferMemoryWidth();
    
    /**
     * Returns the height of the buffer memory
     */
    protected abstract int platformGetGraphicsBufferMemoryHeight();
    
    //---------------------------------//
    // Backend predraw context apis    //
    //---------------------------------//
    public abstract void platformFinalizeOffscreen();
    /**
     * Marks the offscreen image as fully opaque
     * @param surface
     */

    public abstract void platformSetFullyOpaque(Bitmap surface);
    /**
     * 
     * @param gc
     * @return true if the image is fully opaque
     */
    protected abstract boolean platformIsFullyOpaque(Bitmap gc);

    //---------------------------------//
    // backend generic blending package //
    //---------------------------------//
    /**
     * return true if we can prepare clip for blending
     * @param clipColor
     * @param transparentColor
     * @return
     */
    public abstract boolean platformPrepareBlending(IntRef clipColor, IntRef transparentColor);

    /**
     * Reports an error code to the platform
     * @param param the error code
     */

    public abstract void platformError(int param);

    public abstract int platformBackendDecodeImage(ImageHandle inputStream,int inputIdx, int format, Bitmap image);

}
