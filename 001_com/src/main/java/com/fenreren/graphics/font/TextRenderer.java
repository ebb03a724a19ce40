/*
 * Measures and draws text using glyph packs. Each pack's header is read through GlyphHeader at the
 * source address. A pack is read either in place from memory or, when its header marks it
 * external, piece by piece through the engine's external loader into the caller's staging buffer;
 * each load there overwrites the previous bytes. Text is walked one code point at a time by
 * readCodePoint. Each character is mapped through lookupGlyphIndex's range table, optionally
 * memoized in a per-unit cache, and readGlyphOffset then exposes the glyph's code record, whose
 * width, height, offsets and advance drive layout. Clipped runs unpack packed coverage bits
 * directly, scaled runs resample them bilinearly, and both reserve seven pixels for a three-dot
 * cut marker when a width limit applies.
 */
package com.fenreren.graphics.font;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.Memory;
import com.fenreren.engine.memory.ContentDecoder;
import runtime.util.IntRef;

import com.fenreren.engine.BorderStyles;
import com.fenreren.engine.Bitmap;
import com.fenreren.engine.FloatMath;
import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.PixelUtil;
import com.fenreren.engine.Window;
import com.fenreren.graphics.pixel.PixelWriter;
import com.fenreren.graphics.format.PixelFormat;
import com.fenreren.engine.draw.ImageRotator;
import com.fenreren.engine.draw.PixelBlender;

/**
 * Measures and draws text with glyph packs, with fixed or proportional
 * spacing.
 * <p>
 * Text is read as UTF-16; surrogate pairs are combined into code points.
 */
public class TextRenderer implements BorderStyles {
        
    /** Invalid index value. */
    public static final int INVALID_INDEX = -1;
    
    /** Space character values */
    public static final char SPACE_CHAR = 0x20;
    /** Tab character values */
    public static final char TAB_CHAR = '\t';
    
    /**
     * Bounds of the UTF-16 high (leading) surrogate range; readCodePoint only tries to pair a unit
     * that falls inside it.
     */
    private static final char HIGH_SURROGATE_START = 0xD800;
    private static final char HIGH_SURROGATE_END = 0xDBFF;
    
    /**
     * Bounds of the low (trailing) surrogate range; a high surrogate followed by a unit outside it
     * is returned on its own.
     */
    private static final char LOW_SURROGATE_START = 0xDC00;
    private static final char LOW_SURROGATE_END = 0xDFFF;
    
    /**
     * Added after the surrogate bits are combined, because a pair encodes only the code point's
     * distance above 0x10000.
     */
    private static final int SUPPLEMENTARY_BASE = 0x10000;

    /**
     * Cache slot value meaning the glyph index has not been looked up yet; resolveCachedGlyph
     * replaces it with the looked-up index.
     */
    private static final int UNRESOLVED = -1;
    
    /**
     * Shared renderer returned by getInstance; it keeps no per-pack state, since every method
     * reads what it needs from the handles passed in.
     */
    private static TextRenderer instance;
    
    /**
     * Creates the renderer on the first call and returns that same object on every later call.
     */
    public static TextRenderer getInstance() {
        if (instance == null) {
            instance = new TextRenderer();
        }
        
        return instance;
    }
    
    /**
     * Does nothing.
     */
    public void close() {
    }
    
    /**
     * Fills the runtime header at the location designated by headerHandle
     * from the header of the glyph pack.
     * 
     * @param sourceHandle the glyph pack source information
     * @param headerHandle the runtime header area
     * @return 0, or -3 if the glyph pack header is not valid
     */
    public int fillGlyphHeader(ImageHandle sourceHandle, 
            ImageHandle headerHandle) {
        // The header is read in place at the source address and validated before anything is
        // copied, so an invalid pack leaves the runtime header untouched.
        GlyphHeader header = getGlyphMetrics(sourceHandle);
        if (!GlyphHeader.isValid(header)) {
            return -3;
        }
        
        // The runtime header is written by byte offset: a 16-bit flags word at 4, a one-byte
        // identifier count at 6, a one-byte descriptor length at 7, a 16-bit height at 8, a 16-bit
        // baseline at 10 and the 32-bit data length at 12.
        GlyphSubHeader subHeader = new GlyphSubHeader(headerHandle.getAddress());
        
        // 0x100 marks a fixed-width pack
        subHeader.set(
                4, 
                (char)(GlyphHeader.getFlags(header) | 
                        (GlyphHeader.isFixedWidth(header) ? 
                                256 : 0)));
        // Only the low eight bits of the identifier count and of the descriptor length are stored,
        // so a count of 300 would be kept as 44.
        subHeader.set(
                6, 
                (byte)GlyphHeader.getIdentifierCount(header));
        subHeader.set(
                7, 
                (byte)GlyphHeader.getDescriptorLength(header));
        subHeader.set(
                8, 
                GlyphHeader.getHeight(header));
        subHeader.set(
                10, 
                GlyphHeader.getBaseline(header));
        subHeader.set(
                12, 
                (int)GlyphHeader.getDataLength(header));
        
        return 0;
    }

    /**
     * Releases the external resource with the given id if it is used.
     * @param appId the id of the external resource
     * @param usesExternal whether the glyph pack is loaded externally
     */
    public void flushExternal(int appId, boolean usesExternal) {
        // Only external packs are released; a pack held in memory has nothing to release.
        if (usesExternal) {
            GraphicsEngine.getIExternalLoader().release(appId);
        }
    }

    /**
     * Copies the descriptor of a glyph pack into the buffer.
     * 
     * @param sourceHandle the glyph pack source information
     * @param bufferHandle the staging area
     * @return 0, or the error code of the external loader
     */
    public int getFontDescriptor(ImageHandle sourceHandle, 
            ImageHandle bufferHandle) {
        // The descriptor is located by the offset and length in the header; loadBlock either
        // copies it from memory or loads it through the external loader.
        GlyphHeader header = getGlyphMetrics(sourceHandle);
        return loadBlock(header, GlyphHeader.getDescriptorOffset(header), GlyphHeader.getDescriptorLength(header), bufferHandle);
    }

    /**
     * Copies the identifiers of a glyph pack into the buffer.
     * 
     * @param sourceHandle the glyph pack source information
     * @param bufferHandle the staging area
     * @return 0, or the error code of the external loader
     */
    public int getFontIdentifiers(ImageHandle sourceHandle, 
            ImageHandle bufferHandle) {
        GlyphHeader header = getGlyphMetrics(sourceHandle);
        // Each identifier takes four bytes, so the block size is count times 4; three identifiers
        // copy 12 bytes.
        return loadBlock(header, GlyphHeader.getIdentifiersOffset(header), GlyphHeader.getIdentifierCount(header) * 4, bufferHandle);
    }

    /**
     * Measures the width of a text string and returns it.
     * 
     * @param sourceHandle the glyph pack source information
     * @param data the text string to measure
     * @param length the string length
     * @param supScriptCache the glyph index cache, or null
     * @param bufferHandle the staging area
     * @return the text width
     */
    public int measureText(ImageHandle sourceHandle, ImageHandle data, 
            int length, ImageHandle supScriptCache, ImageHandle bufferHandle) {
        GlyphHeader header = getGlyphMetrics(sourceHandle);
        boolean isFixedWidth = GlyphHeader.isFixedWidth(header);
        
        // cell width of a fixed-width pack, 0 otherwise
        char fixedWidth = isFixedWidth ? GlyphHeader.getCharWidth(header) : 0;

        // Width accumulates in pixels: spaces and tabs use header widths, and any other code point
        // uses its glyph advance.
        int totalWidth = 0;

        // prevIdx receives the UTF-16 index where each code point starts, which keys the glyph
        // cache; idx moves past the units read, two for a surrogate pair.
        IntRef prevIdx = new IntRef(0);
        IntRef idx = new IntRef(0);
        idx.set(0, 0);
        int fixedLength = length;
        while (idx.get(0) < length) {
            int chr = readCodePoint(data, length, prevIdx, idx); 
            
            // A fixed-width pack gives a space one cell and a tab four cells, while a proportional
            // pack takes both widths from its header; with a cell of 8, a tab adds 32.
            if (chr == SPACE_CHAR) {
                totalWidth += (isFixedWidth ? fixedWidth : GlyphHeader.getSpaceWidth(header));
            } else if (chr == TAB_CHAR) {
                totalWidth += (isFixedWidth ? (4 * fixedWidth) : GlyphHeader.getTabWidth(header));
            } else {
                // The resolved index is the byte offset of the glyph's code record, and
                // readAdvance reads the advance from it; fixed-width packs skip that read.
                int offset = resolveGlyphIndex(sourceHandle, chr, supScriptCache, prevIdx, bufferHandle);
                int charWidth = isFixedWidth ? fixedWidth : readAdvance(sourceHandle, offset, bufferHandle);
                // joined presentation forms share one cell as wide as the widest of them
                if ((chr >= 0xfe70) && (chr <= 0xfe7f)) {
                    // The look-ahead uses its own index pair starting just after chr, so idx only
                    // moves when a following form is merged.
                    IntRef idx2 = new IntRef(0);
                    IntRef prevIdx2 = new IntRef(0);
                    idx2.set(0, idx.get(0));
                    while(idx2.get(0) < length) {
                        int chr2 = readCodePoint(data, length, prevIdx2, idx2);
                        // Each following code point in 0xFE70–0xFEFC joins the cell: its width can
                        // only widen the cell, and idx moves past it so it is not measured again.
                        // For example, 0xFE7E of width 3 followed by 0xFE8D of width 6 adds 6 in
                        // total, not 9.
                        if ((chr2 >= 0xfe70) && (chr2 <= 0xfefc)) {
                            if (!isFixedWidth) {
                                int offset2 = resolveGlyphIndex(sourceHandle, chr2, supScriptCache, prevIdx2, bufferHandle);
                                int nextWidth = readAdvance(sourceHandle, offset2, bufferHandle);
                                charWidth = (charWidth > nextWidth ? charWidth : nextWidth);
                            }
                            fixedLength--;
                            idx.set(0, idx2.get(0));
                        } else {
                            break;
                        }
                        // A form from 0xFE80 upward ends the group after being merged, so a run of
                        // 0xFE70–0xFE7F forms joins at most one such form; any other code point
                        // ends the group without being merged.
                        if ((chr2 >= 0xfe80) && (chr2 <= 0xfefc)) {
                            break;
                        }
                    }
                }
                totalWidth += charWidth;
            }
        }

        return totalWidth;
    }
    
    /**
     * Draws the glyph of a single UTF-16 unit through ImageRotator, rotated by angle about
     * (xPivot, yPivot), optionally mirrored, and with the given alpha. The glyph's advance, the
     * pack height and the glyph's x and y offsets are passed so the rotator can place the bitmap
     * inside its cell. Always returns 0.
     */
    public int drawTextLine(
            GraphicsEngine iGraphics,
            ImageHandle sourceHandle,
            char chr, Window window, int x, int y, int xPivot,
            int yPivot, float angle, boolean isMirrored, int alpha,
            boolean isMultiplied, boolean usesYRotation,
            ImageHandle bufferHandle) {
        
        // fetch glyph
        GlyphHeader header = getGlyphMetrics(sourceHandle);
        char height = GlyphHeader.getHeight(header);
        // Glyph pixels start right after the glyph's code record, whose size GlyphCodes.sizeFor
        // gives for narrow or wide codes; for an external pack both the record and the pixels sit
        // in the staging buffer.
        int fontDataAddr = (GlyphHeader.usesExternal(header) ? bufferHandle.getAddress() : sourceHandle.getAddress())
                + GlyphCodes.sizeFor(GlyphHeader.isWide(header));

        IntRef pos = new IntRef(0);
        IntRef prevPos = new IntRef(0);
        // No cache is passed to the lookup below, so this position only fills the lookup's
        // parameter.
        prevPos.set(0, pos.get(0));
        
        // Lookup comes before staging: readGlyphOffset loads an external glyph into the buffer
        // that the bitmap is then built on.
        int index = resolveGlyphIndex(sourceHandle, chr, null, prevPos, bufferHandle);
        int offset = readGlyphOffset(sourceHandle, index, bufferHandle);
        int glyphHeight = GlyphCodes.getHeight(offset, GlyphHeader.isWide(header));
        int glyphWidth = GlyphCodes.getWidth(offset, GlyphHeader.isWide(header));
        byte format = GlyphHeader.getFormat(header);
        
        Bitmap bitmap = new Bitmap(0);
        // An external glyph is the only content of the buffer, so its bitmap begins at
        // fontDataAddr; an in-memory glyph begins index bytes further on, right after its own code
        // record.
        Bitmap.initWithId(bitmap, GlyphHeader.usesExternal(header) ? fontDataAddr : fontDataAddr + index, glyphWidth, glyphHeight,
                PixelFormat.getLineBytes(iGraphics, format, glyphWidth, glyphHeight),
                format);
        
        ImageRotator.drawRotatedImageClipped(iGraphics, bitmap, window, x, y, 
                xPivot, yPivot, angle, isMirrored, alpha, isMultiplied, 
                usesYRotation, GlyphCodes.getAdvance(offset, GlyphHeader.isWide(header)), height, 
                GlyphCodes.getXOffset(offset, GlyphHeader.isWide(header)), GlyphCodes.getYOffset(offset, GlyphHeader.isWide(header)));
        
        return 0;
    }
    
    /**
     * Draws a clipped line of text. When the text does not fit into the
     * window limit, it is cut and three dots mark the cut.
     * 
     * @param iGraphics             GraphicsEngine interface
     * @param window               The window to draw to
     * @param sourceHandle         The glyph pack source information
     * @param clipOffsetX          The x offset
     * @param clipOffsetY          The y offset
     * @param data                 Text to draw
     * @param length               Text length
     * @param virtualWinWidth      Width of the text area, or 0
     * @param supSepCache          glyph index cache, or null
     * @param bufferHandle         external buffer
     * @return 0, or the error code of the glyph drawing
     */
    public int drawClippedRun(GraphicsEngine iGraphics, Window window, ImageHandle sourceHandle, int clipOffsetX, int clipOffsetY, 
            ImageHandle data, int length, int virtualWinWidth, ImageHandle supSepCache, ImageHandle bufferHandle) {
        int prevClipOffsetY = clipOffsetY;
        
        int winMinX = Window.getLeftEdge(window);
        int winMaxX = Window.getRightEdge(window);
        int winMinY = Window.getTopEdge(window);
        int winMaxY = Window.getBottomEdge(window);
        
        // Nothing to draw when the run starts right of or below the clip, or ends left of it
        if ((clipOffsetX > winMaxX)
                || (clipOffsetY > winMaxY)
                || ((virtualWinWidth > 0) && ((clipOffsetX + virtualWinWidth) <= winMinX))) {
            return 0;
        }
        
        // The header is read only after the cheap rejections above, which need nothing but the
        // window edges.
        GlyphHeader header = getGlyphMetrics(sourceHandle);
        int bitDepth = GlyphHeader.getBitsPerPixel(header);
        char height = GlyphHeader.getHeight(header);

        // Run lies entirely above the clip
        if ((clipOffsetY + height) <= winMinY) {
            return 0;
        }
        // The engine is told which rows the run covers, height rows from clipOffsetY; when it
        // answers false, nothing is drawn and 0 is returned.
        boolean checkFlush = iGraphics.checkClipAndSetFlushLimits(window, clipOffsetY,
                clipOffsetY + height - 1);
        if(checkFlush == false)
            return 0;

        int clipMarginRight = 0;

        // A positive window limit is a maximum run width measured from clipOffsetX, so winRightX
        // is the last column allowed; with clipOffsetX 10 and a limit of 100, winRightX is 109.
        int testMaxRight = Window.getLimit(window);
        int winRightX = clipOffsetX + testMaxRight - 1;
        boolean needsWidthAdjust = testMaxRight > 0;

        // The limit is ignored when a virtual width is given and the whole virtual area already
        // ends inside it; with a virtual width of 80 the area ends at 89, so no cut is needed.
        if (needsWidthAdjust && (virtualWinWidth > 0) && ((clipOffsetX + virtualWinWidth - 1) <= winRightX)) {
            needsWidthAdjust = false;
        }

        int deltaX = 0;
        // AlTopCursorX is the pen position; AlBottomCursorX saves the pen while joined forms share
        // one cell.
        int AlTopCursorX = clipOffsetX;
        int AlBottomCursorX = -1;
        int glyphWidth = 0;
        
        boolean maxRightReached = false;

        if (GlyphHeader.isFixedWidth(header)) {
            glyphWidth = GlyphHeader.getCharWidth(header);
        }

        // GlyphBits carries the per-pixel mask, the bit depth and the wide-code flag to
        // drawBitmapRow; a depth of 2 gives mask 3, and a depth of 4 gives mask 15.
        int maskOrShift = ((1 << bitDepth) - 1);
        GlyphBits glyphBits = new GlyphBits(0);
        glyphBits.set(0, (byte) maskOrShift);
        glyphBits.set(1, (byte)bitDepth);
        glyphBits.set(2, GlyphHeader.isWide(header));
        
        // Base of the glyph pixel data: adding a glyph's index gives its bitmap, which follows its
        // code record of sizeFor bytes.
        int dataAddr = (GlyphHeader.usesExternal(header) ? bufferHandle.getAddress() : sourceHandle.getAddress())
                + GlyphCodes.sizeFor(GlyphHeader.isWide(header));

        // Readies the window for PixelWriter, which fillPixel uses to write partly covered pixels.
        PixelWriter.prepareWindow(window);
        
        int chr;
        int index;
        IntRef prevIdx = new IntRef(0);
        IntRef idx = new IntRef(0);
        idx.set(0, 0);
        
        while (idx.get(0) < length) {
            // prevIdx receives the first unit of this code point, which selects its glyph cache
            // slot.
            chr = readCodePoint(data, length, prevIdx, idx); 
                      
            if (chr == SPACE_CHAR) {
                int spaceSize = GlyphHeader.isFixedWidth(header) ? glyphWidth : GlyphHeader.getSpaceWidth(header);
                // Blank advances are also checked against the limit, so a space that would leave
                // no room for the marker cuts the text at that point.
                maxRightReached = overflows(needsWidthAdjust, AlTopCursorX, spaceSize,
                        winRightX);
                if (maxRightReached) {
                    break;
                }

                AlTopCursorX += spaceSize;
                continue;
            }
            
            if (chr == TAB_CHAR) {
                int tabSize = GlyphHeader.isFixedWidth(header) ? 4 * glyphWidth : GlyphHeader.getTabWidth(header);
                maxRightReached = overflows(needsWidthAdjust, AlTopCursorX, tabSize,
                        winRightX);
                if (maxRightReached) {
                    break;
                }

                AlTopCursorX += tabSize;
                continue;
            }
            
            // The index is a byte offset into the pack; readGlyphOffset turns it into the address
            // of the code record, staging the glyph first for an external pack.
            index = resolveGlyphIndex(sourceHandle, chr, supSepCache, prevIdx, bufferHandle);
            int offsetRead = readGlyphOffset(sourceHandle, index, bufferHandle);
            
            // Proportional packs advance by each glyph's own advance; fixed-width packs keep the
            // header cell width set before the loop.
            if (!GlyphHeader.isFixedWidth(header)) {
                glyphWidth = getAdvance(offsetRead, GlyphHeader.isWide(header));
            }
            
            maxRightReached = overflows(needsWidthAdjust, AlTopCursorX,
                    glyphWidth, winRightX);
            if (maxRightReached) {
                break;
            }
            
            boolean skipPrependSep = false;
            // joined presentation forms: center the glyph in the widest cell of the following forms
            if ((chr >= 0xfe70) && (chr <= 0xfe7f)) {
                // The cell starts at this glyph's width and grows to the widest following joined
                // form; only the widths are gathered here, and the forms themselves are drawn by
                // later iterations.
                int glyphWidthMax = glyphWidth;
                IntRef prevIdxInc = new IntRef(0);
                IntRef idxInc = new IntRef(0);
                idxInc.set(0, idx.get(0));

                while(idxInc.get(0) < length) {
                    int chrInc = readCodePoint(data, length, prevIdxInc, idxInc);
                    if ((chrInc >= 0xfe70) && (chrInc <= 0xfefc)) {
                        // The pen is saved before centering, so after this form is drawn the pen
                        // returns to the cell start and the next form lands in the same cell.
                        AlBottomCursorX = AlTopCursorX;
                        skipPrependSep = true;
                        if (!GlyphHeader.isFixedWidth(header)) {
                            int nextWidth = readAdvance(sourceHandle,
                                    resolveGlyphIndex(sourceHandle, chrInc, supSepCache, prevIdxInc, bufferHandle),
                                    bufferHandle);
                            glyphWidthMax = (glyphWidthMax > nextWidth ? glyphWidthMax : nextWidth);
                        }
                    } else {
                        break;
                    }

                    if ((chrInc >= 0xfe80) && (chrInc <= 0xfefc)) {
                        break;
                    }
                }
                // Centering shifts the glyph by half the spare width: in a cell 9 wide, a glyph 4
                // wide moves right by 2.
                AlTopCursorX += ((glyphWidthMax - glyphWidth) >> 1);
                // the look-ahead loads of an external pack overwrote the staged glyph: stage it again
                offsetRead = readGlyphOffset(sourceHandle, index, bufferHandle);
            }

            // The staging buffer holds only the current glyph, so its bitmap starts at dataAddr
            // with no index added.
            if (GlyphHeader.usesExternal(header)) {
                index = 0;
            }
            
            // drawBitmapRow receives the bitmap address, the code record address for size and
            // offsets, and the pen position as the cell origin.
            int error = drawBitmapRow(iGraphics, window, dataAddr + index,
                    offsetRead, glyphBits, AlTopCursorX + deltaX,
                    clipOffsetY);

            // Any non-zero result ends drawing at once and is returned as is; drawBitmapRow
            // returns 0.
            if (error != 0) {
                return error;
            }

            // joined forms are drawn over the same cell
            if (skipPrependSep) {
                AlTopCursorX = AlBottomCursorX;
            } else {
                AlTopCursorX += glyphWidth;
            }
            // Once the pen passes the right window edge nothing more can be visible, so the rest
            // of the text is skipped without a cut marker.
            if (AlTopCursorX > winMaxX) {
                break;
            }
        }
        
        // Text was cut: mark the cut with three dots
        if (maxRightReached) {
            // The marker row is baseline - 1 below the run top: clipOffsetY 20 with baseline 12
            // gives row 31.
            int drawYBaseLine = prevClipOffsetY + GlyphHeader.getBaseline(header) - 1;            

            if ((drawYBaseLine <= winMaxY)
                    && (drawYBaseLine >= winMinY)) {
                // Three dots, one pixel apart, are drawn at pen+1, pen+3 and pen+5, each clipped
                // to the window on its own; with the pen at 60 they land on 61, 63 and 65, inside
                // the seven pixels that overflows reserves.
                int cutDotX = AlTopCursorX;

                ++cutDotX;
                int cutDotY = drawYBaseLine;
                // The dots use the same window index colour that drawBitmapRow uses for fully
                // covered pixels.
                int indexLight = Window.getIndex(window);
                if ((cutDotX <= winMaxX)
                        && (cutDotX >= winMinX)) {
                    iGraphics.platformDrawARGBPixel(window, cutDotX, cutDotY,
                            indexLight);
                }
                cutDotX += 2;
                if ((cutDotX <= winMaxX)
                        && (cutDotX >= winMinX)) {
                    iGraphics.platformDrawARGBPixel(window, cutDotX, cutDotY,
                            indexLight);
                }
                cutDotX += 2;
                if ((cutDotX <= winMaxX)
                        && (cutDotX >= winMinX)) {
                    iGraphics.platformDrawARGBPixel(window, cutDotX, cutDotY,
                            indexLight);
                }
            }
            AlTopCursorX += 7;
        }
        
        return 0;
    }
    
    /**
     * Draws a clipped and scaled line of text. When the text does not fit
     * into the window limit, it is cut and three dots mark the cut.
     * 
     * @param iGraphics             GraphicsEngine interface
     * @param window               The window to draw to
     * @param sourceHandle         The glyph pack source information
     * @param clipOffsetX          The x offset
     * @param clipOffsetY          The y offset
     * @param data                 Text to draw
     * @param length               Text length
     * @param virtualWinWidth      Width of the text area, or 0
     * @param scaleX               horizontal scale factor
     * @param scaleY               vertical scale factor
     * @param supSepCache          glyph index cache, or null
     * @param bufferHandle         external buffer
     * @return 0
     */
    public int drawScaledRun(GraphicsEngine iGraphics, Window window, ImageHandle sourceHandle, int clipOffsetX, int clipOffsetY, 
            ImageHandle data, int length, int virtualWinWidth, float scaleX, float scaleY, ImageHandle supSepCache, ImageHandle bufferHandle) {
        int prevClipOffsetY = clipOffsetY;
        // The window index colour is read once, for the cut marker dots.
        int winIndex = Window.getIndex(window);
       
        int winMinX = Window.getLeftEdge(window);
        int winMaxX = Window.getRightEdge(window);
        int winMinY = Window.getTopEdge(window);
        int winMaxY = Window.getBottomEdge(window);  
        // The virtual width is scaled like the glyphs so that the rejection and limit tests
        // compare screen pixels; 80 at scale 1.5 becomes 120.
        int newVirtualWinWidth = (int) (virtualWinWidth * scaleX);
        
        // Nothing to draw when the run starts right of or below the clip, or ends left of it
        if ((clipOffsetX > winMaxX)
                || (clipOffsetY > winMaxY)
                || ((newVirtualWinWidth > 0) && ((clipOffsetX + newVirtualWinWidth) <= winMinX))) {
            return 0;
        }
        
        GlyphHeader header = getGlyphMetrics(sourceHandle);
        int bitDepth = GlyphHeader.getBitsPerPixel(header);
        // The scaled height is truncated, so a pack 13 high at scale 1.5 covers 19 rows for the
        // early rejection and the flush limits.
        int height = (int)(GlyphHeader.getHeight(header) * scaleY);
        char baseline = GlyphHeader.getBaseline(header);

        char width = GlyphHeader.getCharWidth(header);
        boolean isFixedWidth = GlyphHeader.isFixedWidth(header);

        // Per-depth constants for readPixelValue: depth 2 gives 4 pixels per byte, mask 3 and a
        // factor of 85 that stretches 0..3 to 0..255; depth 4 gives 2, 15 and 17.
        int pixelsPerByte = 8 / bitDepth;
        int maskOrShift = (1 << bitDepth) - 1;
        int maxValue = 0xff / maskOrShift;
        
        // Run lies entirely above the clip
        if ((clipOffsetY + height) <= winMinY) {
            return 0;
        }

        int clipMarginRight = 0;
        int testMaxRight = Window.getLimit(window);
        int winRightX = clipOffsetX + testMaxRight - 1;
        boolean needsWidthAdjust = testMaxRight > 0;

        if (needsWidthAdjust && (newVirtualWinWidth > 0) && ((clipOffsetX + newVirtualWinWidth - 1) <= winRightX)) {
            needsWidthAdjust = false;
        }

        // The pen is kept as a float so scaled advances add up without rounding at each step; it
        // is truncated only where a pixel position is needed.
        float newTopCursorX = clipOffsetX;
        float newBottomCursorX = -1.f;
        float newGlyphWidth = 0.f;

        boolean isIncrementedChar;
        boolean maxRightReached = false;
        
        boolean isWide = GlyphHeader.isWide(header);
        boolean checkFlush = iGraphics.checkClipAndSetFlushLimits(window, clipOffsetY, clipOffsetY + height - 1);
        
        if(checkFlush == false)
            return 0;

        PixelWriter.prepareWindow(window);
        
        int dataAddr = (GlyphHeader.usesExternal(header) ? bufferHandle.getAddress() : sourceHandle.getAddress())
                + GlyphCodes.sizeFor(isWide);

        IntRef prevIdx = new IntRef(0);
        IntRef idx = new IntRef(0);
        idx.set(0, 0);
        
        while (idx.get(0) < length) {
            int chr = readCodePoint(data, length, prevIdx, idx);
            
            if (chr == SPACE_CHAR) {
                float spaceSize = (isFixedWidth ? width : GlyphHeader.getSpaceWidth(header)) * scaleX;                
                maxRightReached = overflows(needsWidthAdjust,
                        (int)newTopCursorX, (int)spaceSize, winRightX);
                if (maxRightReached) {
                    break;
                }
                
                newTopCursorX += spaceSize;
                continue;
            } 
            
            if (chr == TAB_CHAR) {
                float tabSize = (isFixedWidth ? 4 * width : GlyphHeader.getTabWidth(header)) * scaleX;
                maxRightReached = overflows(needsWidthAdjust,
                        (int)newTopCursorX, (int)tabSize, winRightX);
                if (maxRightReached) {
                    break;
                }

                newTopCursorX += tabSize;
                continue;
            }
            
            int nextWidth = 0;
            
            // Step 1: glyph index and glyph data
            int offset = resolveGlyphIndex(sourceHandle, chr, supSepCache, prevIdx, bufferHandle);
            // offset is the glyph's byte offset, and offsetRead is the address of its code record,
            // which supplies the advance and, further down, the bitmap size.
            int offsetRead = readGlyphOffset(sourceHandle, offset, bufferHandle);
            
            if (isFixedWidth) {
                nextWidth = width;
            } else {
                nextWidth = getAdvance(offsetRead, isWide);
            }
            
            // Overflow is tested with truncated widths: at scale 1.5, an advance of 7 counts as 10
            // pixels.
            newGlyphWidth = nextWidth * scaleX;
            
            maxRightReached = overflows(needsWidthAdjust,
                        (int)newTopCursorX, (int)newGlyphWidth, winRightX);

            if (maxRightReached) {
                break;
            }
            
            isIncrementedChar = false;
            // joined presentation forms: center the glyph in the widest cell of the following forms
            if ((chr >= 0xfe70) && (chr <= 0xfe7f)) {
                // Widest width of the joined group, gathered in unscaled pack pixels, with the
                // same grouping rules as drawClippedRun.
                float glyphWidthMax = nextWidth;
                IntRef idxInc = new IntRef(0);
                IntRef prevIdxInc = new IntRef(0);
                idxInc.set(0, idx.get(0));

                while(idxInc.get(0) < length) {
                    int chrInc = readCodePoint(data, length, prevIdxInc, idxInc);
                    if ((chrInc >= 0xfe70) && (chrInc <= 0xfefc)) {
                        newBottomCursorX = newTopCursorX;
                        isIncrementedChar = true;
                        if (!isFixedWidth) {
                            int incWidth = readAdvance(sourceHandle,
                                    resolveGlyphIndex(sourceHandle, chrInc, supSepCache, prevIdxInc, bufferHandle),
                                    bufferHandle);
                            glyphWidthMax = (glyphWidthMax > incWidth ? glyphWidthMax : incWidth);
                        }
                    } else {
                        break;
                    }

                    if ((chrInc >= 0xfe80) && (chrInc <= 0xfefc)) {
                        break;
                    }

                }
                
                // Half the spare unscaled width is truncated to whole pixels before it is added to
                // the pen.
                newTopCursorX += (float) ((int) (glyphWidthMax - nextWidth) >> 1);
                // the look-ahead loads of an external pack overwrote the staged glyph: stage it again
                offsetRead = readGlyphOffset(sourceHandle, offset, bufferHandle);
            }
   
            // Step 2: glyph size and destination area
            int glyphWidth = GlyphCodes.getWidth(offsetRead, isWide);
            int glyphHeight = GlyphCodes.getHeight(offsetRead, isWide);
            
            // For an external pack, the staged bitmap follows the code record at dataAddr;
            // otherwise the glyph's offset is added to reach it.
            int dataPointerp = (GlyphHeader.usesExternal(header) ? dataAddr : dataAddr + offset);
            // Rows are padded to whole bytes: a glyph 10 wide at 4 pixels per byte takes 3 bytes
            // per row.
            int alignedLen = divideRound(glyphWidth, pixelsPerByte);

            float ratioX = scaleX;
            float ratioY = scaleY;
            // The destination size rounds to the nearest pixel: width 5 at scale 2 gives 10.
            int scaledWidth = FloatMath.round(glyphWidth * ratioX);
            int scaledHeight = FloatMath.round(glyphHeight * ratioY);
            
            // Glyph offsets are scaled too, so the glyph's top-left moves with the scale; edges
            // are inclusive, so a 10-pixel glyph at x 30 spans columns 30 to 39.
            int dwWinTopX = (int)(newTopCursorX + GlyphCodes.getXOffset(offsetRead, isWide) * ratioX);
            int dhWinBottomX = dwWinTopX + scaledWidth - 1;
            int dwWinTopY = (int)(clipOffsetY + GlyphCodes.getYOffset(offsetRead, isWide) * ratioY);
            int dhWinBottomY = dwWinTopY + scaledHeight - 1;

            int dhSourceTopX = 0;
            int dhSourceTopY = 0;
            int dhSourceBottomX = glyphWidth - 1;
            int dhSourceBottomY = glyphHeight - 1;

            // The ratio is redefined so the first and last source pixels map onto the first and
            // last destination pixels: 5 source columns to 10 gives 9/4 = 2.25, and nine steps of
            // 1/2.25 from 0 reach column 4. A 1-pixel glyph keeps the plain scale to avoid
            // dividing by zero.
            if (glyphWidth > 1) {
                ratioX = (float) (scaledWidth - 1) / (glyphWidth - 1);
            }
            if (glyphHeight > 1) {
                ratioY = (float) (scaledHeight - 1) / (glyphHeight - 1);
            }

            // Step 3: clip the destination area and the matching source area
            int diffX = dwWinTopX - winMinX;
            // A destination left edge before the window turns the overhang into source columns and
            // drops them: with x -9 and ratio 2.25, the source starts at column 4 and the
            // destination at 0.
            if (diffX < 0) {
                float cutColumns = diffX / ratioX;
                dhSourceTopX = (int) (dhSourceTopX - cutColumns);
                dwWinTopX = (int) (dwWinTopX - cutColumns * ratioX);
            }
            
            int diffY = dwWinTopY - winMinY;
            if (diffY < 0) {
                float cutLines = diffY / ratioY;
                dhSourceTopY = (int) (dhSourceTopY - cutLines);
                dwWinTopY = (int) (dwWinTopY - cutLines * ratioY);
            }
            
            // Overhang past the right and bottom edges is removed the same way, pulling in the far
            // edges of both the source and the destination.
            diffX = dhWinBottomX - winMaxX;
            if (diffX > 0) {
                float cutColumns = diffX / ratioX;
                dhSourceBottomX = (int) (dhSourceBottomX - cutColumns);
                dhWinBottomX = (int) (dhWinBottomX - cutColumns * ratioX);
            }
            
            diffY = dhWinBottomY - winMaxY;
            if (diffY > 0) {
                float cutLines = diffY / ratioY;
                dhSourceBottomY = (int) (dhSourceBottomY - cutLines);
                dhWinBottomY = (int) (dhWinBottomY - cutLines * ratioY);
            }
            
            // drawScaledCell resamples the clipped source rectangle into the clipped destination
            // rectangle through PixelWriter.
            drawScaledCell(dhSourceTopX, dhSourceTopY, dhSourceBottomX, dhSourceBottomY,
                    dwWinTopX, dwWinTopY, dhWinBottomX, dhWinBottomY, ratioX, ratioY,
                    dataPointerp, bitDepth, pixelsPerByte, alignedLen, maskOrShift, maxValue);
            
            // joined forms are drawn over the same cell
            if (isIncrementedChar) {
                newTopCursorX = newBottomCursorX;
            } else {
                newTopCursorX += newGlyphWidth;
            }
            // Stops once the pen passes the right edge, as drawClippedRun does.
            if (newTopCursorX > winMaxX)
                break;
        }
        
        // Text was cut: mark the cut with three dots
        if (maxRightReached) {
            // The marker row and dots follow drawClippedRun, using the unscaled baseline and the
            // truncated pen, so the dots stay single pixels at any scale.
            int drawYBaseLine = prevClipOffsetY + baseline - 1;
            if ((drawYBaseLine <= winMaxY)
                    && (drawYBaseLine >= winMinY)) {
                int cutDotX = (int)newTopCursorX;
                
                ++cutDotX;
                int cutDotY = drawYBaseLine;

                if ((cutDotX <= winMaxX)
                        && (cutDotX >= winMinX)) {
                    iGraphics.platformDrawARGBPixel(window, cutDotX, cutDotY, winIndex);
                }
                cutDotX += 2;
                if ((cutDotX <= winMaxX)
                        && (cutDotX >= winMinX)) {
                    iGraphics.platformDrawARGBPixel(window, cutDotX, cutDotY, winIndex);
                }

                cutDotX += 2;
                if ((cutDotX <= winMaxX)
                        && (cutDotX >= winMinX)) {
                    iGraphics.platformDrawARGBPixel(window, cutDotX, cutDotY, winIndex);
                }
            }
            newTopCursorX += 7;
        }
        
        return 0;
    }
    
    /**
     * Draws one glyph's packed coverage bitmap at the pen (winClipX, winClipY), shifted by the
     * glyph's x and y offsets. Pixels are taken from the low bits of each byte upward, and every
     * glyph row starts on a new byte. Full coverage is drawn in the window's index colour through
     * the engine; partial coverage goes through fillPixel. Returns 0.
     */
    protected int drawBitmapRow(GraphicsEngine graphics, Window win, int bufferAddr, int glyphData, 
            GlyphBits glyphBits, int winClipX, int winClipY) {
        
        boolean is2Byte = glyphBits.isFlagged(2);
        // Only the low four bits of the stored depth are used; 8 divided by the depth gives pixels
        // per byte, 4 for depth 2.
        int bitsPerPixel = glyphBits.get(1) & 0x0F;
        int pixelsPerByte = 8 / bitsPerPixel;
        int glyphByteCounter = 0;
        byte readByte = 0;
        int winRelX = winClipX + GlyphCodes.getXOffset(glyphData, is2Byte);
        int winRelY = winClipY + GlyphCodes.getYOffset(glyphData, is2Byte); 
        int linesToDraw = GlyphCodes.getHeight(glyphData, is2Byte);
        int glyphWidth = GlyphCodes.getWidth(glyphData, is2Byte);
        byte pixelMask = glyphBits.get(0);
        int startX = winRelX;

        int winMinX = Window.getLeftEdge(win);
        int winMaxX = Window.getRightEdge(win);
        int winMinY = Window.getTopEdge(win);
        int winMaxY = Window.getBottomEdge(win);
        int color = Window.getIndex(win);

        int dataAddr = bufferAddr;
        
        // skip the glyph lines above the clip
        if (winRelY < winMinY) {
            int skippedLines = winMinY - winRelY;
            winRelY = winMinY;
            linesToDraw -= skippedLines;
            // Skipped rows advance the data by whole padded rows: a glyph 10 wide at depth 2 uses
            // 3 bytes per row, so skipping 3 rows moves 9 bytes.
            dataAddr += divideRound(glyphWidth, pixelsPerByte) * skippedLines;
        }
       
        // Rows running past the bottom edge are dropped by shortening the row count; horizontal
        // clipping is done pixel by pixel below.
        int lastY = winRelY + linesToDraw - 1;
        if (lastY > winMaxY) {
            linesToDraw -= lastY - winMaxY;
        }
        int endX = glyphWidth + (winRelX - 1);
        // From here the count is the number of rows left after the current one, so the loop runs
        // while it is not negative.
        linesToDraw--;

        while (linesToDraw >= 0) {            
            // A new byte is fetched when the current one is used up or a new row has started.
            if (glyphByteCounter <= 0) {
                glyphByteCounter = pixelsPerByte;
                readByte = Memory.getInstance().readByte(dataAddr++);
            }

            // Pixels with zero coverage and pixels outside the window's columns are skipped, but
            // their bits are still consumed so the next pixel lines up.
            int coverage = readByte & pixelMask;
            if (coverage != 0 && winRelX >= winMinX && winRelX <= winMaxX) {
                if (coverage == pixelMask) {
                    graphics.platformDrawARGBPixel(win, winRelX, winRelY, color);
                } else {
                    fillPixel(winRelX, winRelY, coverage, pixelMask);
                }
            }
            // After a row's last column, the pen returns to startX and the byte counter is
            // cleared, dropping any leftover pixels in the row's padding byte.
            if (++winRelX > endX) {
                // next line: the line starts on a new byte
                winRelX = startX;
                winRelY++;
                linesToDraw--;
                glyphByteCounter = 0;
                continue;
            }
            // Shifting by the depth brings the next pixel's bits down to the low end.
            readByte >>= bitsPerPixel;
            --glyphByteCounter;
        }
        return 0;
    }
    
    /**
     * Resamples a source rectangle of packed coverage, with inclusive corners alMin..alMax, onto a
     * destination rectangle with inclusive corners winMin..winMax. Each destination column and row
     * steps the source position by 1/ratio. The four surrounding samples and the fractional
     * position go to PixelBlender. A result of zero is not written, so the background shows
     * through.
     */
    private void drawScaledCell(int alMinX, int alMinY, int alMaxX, 
            int alMaxY, int winMinX, int winMinY, int winMaxX, int winMaxY,
            float ratioX, float ratioY, int dataAddr, int bitDepth,
            int pixelsPerByte, int alignedLength, int maskOrShift, int maxValue) {
                        
        float invScaleX = 1.0F / ratioX;
        float invScaleY = 1.0F / ratioY;
        float pixelCoordX = alMinX;
        
        for (int dwRelXCopy = winMinX; dwRelXCopy <= winMaxX; dwRelXCopy++) {
            int dwX1 = FloatMath.floor(pixelCoordX);
            int dwX2 = dwX1 + 1;
            // The right neighbour is clamped to the last source column so reads stay inside the
            // rectangle; at column alMaxX both samples read that same column.
            if (dwX2 > alMaxX) {                    
                dwX2 = alMaxX;
            } else if (dwX1 < alMinX) {
                dwX1 = alMinX;
            }
       
            // source rows read for the previous destination pixel
            int prevOffsetY = -1;
            int nextOffsetY = -1;
            int pPX11 = 0;
            int pPX12 = 0;
            int pPX21 = 0;
            int pPX22 = 0;
            float pixelCoordYd = alMinY;
        
            for (int dwRelYCopy = winMinY; dwRelYCopy <= winMaxY; dwRelYCopy++) {
                int dwY1 = FloatMath.floor(pixelCoordYd);
                int dwY2 = dwY1 + 1;
                if (dwY2 > alMaxY) {
                    dwY2 = alMaxY;
                } else if (dwY1 < alMinY) {
                    dwY1 = alMinY;
                }
               
                // Rows are alignedLength bytes apart, and a column's byte and bit slot come from
                // division and remainder: column 5 at 4 pixels per byte is byte 1, slot 1.
                int rowAddr1 = dataAddr + alignedLength * dwY1;
                int rowAddr2 = dataAddr + alignedLength * dwY2;
                int byteX1 = dwX1 / pixelsPerByte;
                int byteX2 = dwX2 / pixelsPerByte;
                int pixelX1 = dwX1 % pixelsPerByte;
                int pixelX2 = dwX2 % pixelsPerByte;

                int topLeft;
                int topRight;
                // Down a column the source rows change slowly, so samples read for the previous
                // destination pixel are reused whenever one of its rows matches, saving memory
                // reads when scaling up.
                if (dwY1 == prevOffsetY) {
                    topLeft = pPX11;
                    topRight = pPX12;
                } else if (dwY1 == nextOffsetY) {
                    topLeft = pPX21;
                    topRight = pPX22;
                } else {
                    topLeft = readPixelValue(bitDepth, maskOrShift, maxValue, byteX1 + rowAddr1, pixelX1);
                    topRight = readPixelValue(bitDepth, maskOrShift, maxValue, byteX2 + rowAddr1, pixelX2);
                }

                int bottomLeft;
                int bottomRight;
                if (dwY2 == nextOffsetY) {
                    bottomLeft = pPX21;
                    bottomRight = pPX22;
                } else if (dwY2 == prevOffsetY) {
                    bottomLeft = pPX11;
                    bottomRight = pPX12;
                } else {
                    bottomLeft = readPixelValue(bitDepth, maskOrShift, maxValue, byteX1 + rowAddr2, pixelX1);
                    bottomRight = readPixelValue(bitDepth, maskOrShift, maxValue, byteX2 + rowAddr2, pixelX2);
                }

                // A blended value of 0 counts as empty and is left unwritten.
                int lastPixel = PixelBlender.blendWithoutAlpha(topLeft, topRight, bottomLeft, bottomRight,
                        pixelCoordX, pixelCoordYd, dwX1, dwY1);
                if (lastPixel != 0) {
                    PixelWriter.writePixel(dwRelXCopy, dwRelYCopy, lastPixel);
                }
                // The current rows and samples are kept for the next destination pixel in this
                // column; they reset to -1 at each new column because the column pair changes.
                prevOffsetY = dwY1;
                nextOffsetY = dwY2;
                pPX11 = topLeft;
                pPX12 = topRight;
                pPX21 = bottomLeft;
                pPX22 = bottomRight;
                pixelCoordYd += invScaleY;
            }
            pixelCoordX += invScaleX;
        }
    }
    
    /**
     * Integer division rounded up, used for bytes per padded row: (10 + 3) / 4 = 3. The divisor
     * must be positive.
     */
    protected int divideRound(int in, int depth) {
        return (in + depth - 1) / depth;
    }
    
    /**
     * Bilinear sample at source column alignedX and row alignedY with fractions deltaX and deltaY:
     * the four neighbours are weighted by (1-dx)(1-dy), dx(1-dy), dy(1-dx) and dx·dy, so with both
     * fractions at 0.5 each neighbour counts a quarter. The right and lower neighbours are read
     * one column and one padded row further on, so alignedX+1 and alignedY+1 must lie inside the
     * bitmap.
     */
    protected int interpolateSample(int dataAddr, int alignedX, int alignedY,
            int bitDepth, int pixelsPerByte,
            int alignedLength, int maskOrShift, int maxValue,
            float deltaX, float deltaY) {
        
        int rowAddr = dataAddr + alignedLength * alignedY;
        int leftAddr = rowAddr + alignedX / pixelsPerByte;
        int rightAddr = rowAddr + (alignedX + 1) / pixelsPerByte;
        int leftPixel = alignedX % pixelsPerByte;
        int rightPixel = (alignedX + 1) % pixelsPerByte;
        return (int) (readPixelValue(bitDepth, maskOrShift, maxValue, leftAddr, leftPixel) * (1.0F - deltaX) * (1.0F - deltaY)
                + readPixelValue(bitDepth, maskOrShift, maxValue, rightAddr, rightPixel) * deltaX * (1.0F - deltaY)
                + readPixelValue(bitDepth, maskOrShift, maxValue, leftAddr + alignedLength, leftPixel) * deltaY * (1.0F - deltaX)
                + readPixelValue(bitDepth, maskOrShift, maxValue, rightAddr + alignedLength, rightPixel) * (deltaX * deltaY));
    }
    
    /**
     * Extracts the pixel in slot bitOffset of a byte and scales it to 0..255: at depth 2, slot 2
     * takes bits 4–5, and a value of 3 times 85 gives 255.
     */
    private int readPixelValue(int bitDepth, int maskOrShift, int maxValue, int dataAddr, int bitOffset) {
        int bits = Memory.getInstance().readByte(dataAddr)
                >> (bitOffset * bitDepth);
        bits &= maskOrShift;
        bits *= maxValue;
        return bits;
    }
    
    /**
     * Expands a partial pixel value to 8 bits and writes it.
     */
    private void fillPixel(int x, int y, int color, byte maskOrShift) {
        // The value is expanded by repeating its bits: a 2-bit value falls through both cases, so
        // 2 becomes 0b1010 and then 0xAA, while a 4-bit value repeats once, turning 0xA into 0xAA.
        // Any other mask keeps the low 8 bits.
        switch (maskOrShift) {
        case 0x03 :
            color |= color << 2;
        case 0x0F :
            color |= color << 4;
            break;
        default:
            color = color & 0xFF;
            break;
        }
        
        PixelWriter.writePixel(x, y, color);
    }
    
    /**
     * Finds the glyph index of a text character, through the cache when
     * one is given.
     * 
     * @param sourceHandle the glyph pack source information
     * @param chr The text character code point
     * @param supScriptCache the glyph index cache, or null
     * @param idx index of the character in the text
     * @param bufferHandle the staging area
     * @return the glyph index
     */
    private int resolveGlyphIndex(ImageHandle sourceHandle, int chr, ImageHandle supScriptCache, IntRef idx, ImageHandle bufferHandle) {
        if (supScriptCache == null) {
            return lookupGlyphIndex(sourceHandle, chr, bufferHandle);
        } else {
            return resolveCachedGlyph(sourceHandle, chr, supScriptCache, idx, bufferHandle);
        }
    }
    
    /**
     * Each UTF-16 index of the text owns a 4-byte slot at cache + index × 4, so the code point
     * starting at unit 5 uses the slot at offset 20. Slots must hold -1 before first use; a
     * looked-up index is written back and read straight from the slot on later calls.
     */
    private int resolveCachedGlyph(ImageHandle sourceHandle, int chr, ImageHandle supScriptCache, IntRef idx, ImageHandle bufferHandle) {
        int cacheAddr = (supScriptCache.getAddress() + (idx.get(0) << 2));
        int index = supScriptCache.readInt(cacheAddr);
        if(index != UNRESOLVED)
            return index;
        else
        {
            index = lookupGlyphIndex(sourceHandle, chr, bufferHandle);
            supScriptCache.writeInt(cacheAddr, index);
            return index;
        }
    }
    
    /**
     * Maps a code point to its glyph offset through two tables: a range table of ascending
     * [bottom, top] pairs, and an index table with one entry per covered code point, in range
     * order.
     */
    private int lookupGlyphIndex(ImageHandle sourceHandle, int chr, ImageHandle bufferHandle) {
        GlyphHeader header = getGlyphMetrics(sourceHandle);
        boolean usesExternal = GlyphHeader.usesExternal(header);
        int boundSize = GlyphHeader.getRangeBoundSize(header);
        boolean hasIntOffsets = GlyphHeader.hasIntOffsets(header);
        // Each range row holds two bounds of boundSize bytes; index entries take 4 bytes when the
        // header flags int offsets, otherwise 2.
        int bytesToRead = boundSize * 2;
        int stepSize = hasIntOffsets ? 4 : 2;
        
        // For an external pack every read comes from the staging buffer, which each load refills;
        // an in-memory pack is read at the source address plus the table offset.
        int address = (usesExternal ? bufferHandle.getAddress() : 0);
        int offset = GlyphHeader.getRangeTableOffset(header);
        
        int rows = GlyphHeader.getRangeCount(header);
        int dataOffset = GlyphHeader.getIndexTableOffset(header);
        int curIndex = 0;
        
        int bottomRange;
        int topRange;
        
        // walk the character ranges to find the entry of chr
        for(int row = 0; row < rows; row++) {
            if (usesExternal) {
                GraphicsEngine.getIExternalLoader().load(GlyphHeader.getExternalId(header), 
                        offset, bytesToRead, bufferHandle);
            } else {
                address = sourceHandle.getAddress() + offset;
            }
            
            // Bounds are big-endian 16-bit or 32-bit values; any other size is read as single
            // bytes through ContentDecoder.
            switch(boundSize) {
            case 2:
                bottomRange = PixelUtil.toBigEndianChar(Memory.getInstance().readChar(address));
                topRange = PixelUtil.toBigEndianChar(Memory.getInstance().readChar(address + 2));
                break;
            case 4:
                bottomRange = PixelUtil.toBigEndianInt(Memory.getInstance().readInt(address));
                topRange = PixelUtil.toBigEndianInt(Memory.getInstance().readInt(address + 4));
                break;
            default:
                bottomRange = ContentDecoder.decodeByte(Memory.getInstance().readByte(address));
                topRange = ContentDecoder.decodeByte(Memory.getInstance().readByte(address + 1));
                break;
            }
            
            // Ranges are ascending, so a code point below the current range is in no range and the
            // walk stops. Example: with ranges 0x20–0x7E (95 code points) then 0xA0–0xFF, 0xA9
            // gets entry 95 + 9 = 104, found 104 × stepSize past the start of the index table.
            if (chr < bottomRange) {
                break;
            } else if (chr <= topRange) { 
                dataOffset += (curIndex + (chr - bottomRange)) * stepSize;
                break;
            }
            
            // Entries of earlier ranges are counted, so entry numbers run on across ranges.
            curIndex += (topRange - bottomRange) + 1; 
            offset += bytesToRead;
        }
        
        // If no range matched, dataOffset still points at the start of the index table, so the
        // first entry is returned.
        if (usesExternal) {
            GraphicsEngine.getIExternalLoader().load(GlyphHeader.getExternalId(header), 
                    dataOffset, stepSize, bufferHandle);
        } else {
            address = sourceHandle.getAddress() + dataOffset;
        }
        
        // The entry is read big-endian, as 32 or 16 bits to match stepSize.
        if (hasIntOffsets) {
            return PixelUtil.toBigEndianInt(Memory.getInstance().readInt(address));
        } else {
            return PixelUtil.toBigEndianChar(Memory.getInstance().readChar(address));
        }
    }
   
    /**
     * Tells whether advancing by the given width leaves no room for the
     * cut marker before the right limit.
     */
    private boolean overflows(boolean needsWidthAdjust, int x, int width, int maxRight) {
        // Seven pixels are reserved for the marker: a pen at 90 with width 8 against a last column
        // of 99 gives 90 + 8 + 6 = 104, which overflows. The result is always false when no width
        // limit applies.
        return ((needsWidthAdjust) && (x + width + 7 - 1) > maxRight);
    }
    
    /**
     * Reads the advance from the code record at currentOffset; an external pack first loads 2
     * bytes of that record into the staging buffer, replacing whatever was staged there before.
     */
    protected int readAdvance(ImageHandle sourceHandle,
            int currentOffset, ImageHandle bufferHandle) {
        
        GlyphHeader header = getGlyphMetrics(sourceHandle);
        if(GlyphHeader.usesExternal(header)) {
            GraphicsEngine.getIExternalLoader().load(GlyphHeader.getExternalId(header), currentOffset, 2,
                    bufferHandle);
            return getAdvance(bufferHandle.getAddress(), GlyphHeader.isWide(header));
        }
        
        return getAdvance(sourceHandle.getAddress() + currentOffset, GlyphHeader.isWide(header));
    }
    
    protected int getAdvance(int offsetRead, boolean isWide) {
        return GlyphCodes.getAdvance(offsetRead, isWide);
    }
    
    /**
     * Builds a new GlyphHeader over the source address on each call; no header is kept between
     * calls.
     */
    protected GlyphHeader getGlyphMetrics(ImageHandle sourceHandle) {
        return new GlyphHeader(sourceHandle.getAddress());
    }

    /**
     * Returns the address of a glyph's code record. For an external pack, it loads dataLength
     * bytes starting at the glyph's offset into the staging buffer and returns the buffer address.
     * Each such call replaces the previously staged glyph, which is why the draw methods stage a
     * glyph again after look-ahead loads.
     */
    protected int readGlyphOffset(ImageHandle sourceHandle, int glyphIndex, ImageHandle bufferHandle) {
        
        GlyphHeader header = getGlyphMetrics(sourceHandle);
        
        if(GlyphHeader.usesExternal(header)) {
            GraphicsEngine.getIExternalLoader().load(
                    GlyphHeader.getExternalId(header), 
                    glyphIndex, GlyphHeader.getDataLength(header), 
                    bufferHandle);
            
            return bufferHandle.getAddress();
        } else {
            return sourceHandle.getAddress() + glyphIndex;
        }

    }
    
    /**
     * Copies length bytes starting at offset in the pack into the buffer. External packs load
     * through the loader, and a non-zero error releases the resource before the error is returned;
     * in-memory packs copy from the header address and report 0.
     */
    private int loadBlock(GlyphHeader header, int offset, int length, ImageHandle bufferHandle){
        if(GlyphHeader.usesExternal(header)) {
            int appId = GlyphHeader.getExternalId(header);
            int error = GraphicsEngine.getIExternalLoader().load(
                    appId, offset, length, bufferHandle);
            if (error != 0) {
                GraphicsEngine.getIExternalLoader().release(appId);
            }
            return error;
        } else {
            Memory.getInstance().copy(header.getAddress() + offset, 
                    bufferHandle.getAddress(), length);
            return 0;
        }
    }
    
    /**
     * Reads the next code point, moving idx past its units and recording its first unit in
     * prevIdx. A pair is combined only when both units are present; a high surrogate at the end of
     * the text, or before a unit that is not a low surrogate, is returned as is.
     */
    private int readCodePoint(ImageHandle data, int length, IntRef prevIdx, IntRef idx) {
        prevIdx.set(0, idx.get(0));
        int chr = readChar(data, length, idx);
        
        if (isHighSurrogate(chr) && idx.get(0) < length) {
            int nextChr = readChar(data, length, idx);
            if (isLowSurrogate(nextChr)) {
                return toCodePoint(chr, nextChr);
            }
            
            // unpaired high surrogate: step back
            idx.set(0, idx.get(0) - 1);
        }
        
        return chr;
    }
    
    private int readChar(ImageHandle data, int length, IntRef idx) {
        // Units are 2 bytes each, so unit 3 is read at byte offset 6.
        char c = data.readChar(data.getAddress() + (idx.get(0) << 1));
        idx.set(0, idx.get(0) + 1);
        
        return c;
    }
    
    private boolean isHighSurrogate(int chr) {
        return (chr >= HIGH_SURROGATE_START) && (chr <= HIGH_SURROGATE_END);
    }
    
    private boolean isLowSurrogate(int chr) {
        return (chr >= LOW_SURROGATE_START) && (chr <= LOW_SURROGATE_END);
    }
    
    private int toCodePoint(int leadingSurrogate, int trailingSurrogate) {
        // Ten bits come from each surrogate: D83D followed by DE00 gives (0x3D << 10) + 0x200 +
        // 0x10000 = 0x1F600.
        return ((leadingSurrogate - HIGH_SURROGATE_START) << 10) + 
            (trailingSurrogate - LOW_SURROGATE_START) + 
            SUPPLEMENTARY_BASE;
    }

}
