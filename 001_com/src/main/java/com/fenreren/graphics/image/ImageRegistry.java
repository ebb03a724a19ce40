/*
 * Keeps a static table from integer handles to image contexts, and creates, decodes, draws and
 * disposes front-panel images through those handles. Decoding reads a header and registers a new
 * entry for its size and format. It then picks a pixel decoder from the format number and fills
 * the image; a failing decode removes the entry again. Handles come from one counter shared by
 * every way of registering, including the display's drawing buffer. Most methods first look an
 * entry up by handle, and several cast the backend to LcdDisplayExtended, so the backend passed in
 * must implement it.
 */
package com.fenreren.graphics.image;

import com.fenreren.backend.ImageBackend;
import com.fenreren.engine.Bitmap;
import com.fenreren.engine.PixelUtil;
import com.fenreren.graphics.image.context.BufferedImageContext;
import com.fenreren.graphics.image.context.HeaderReader;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.decoder.Argb4444Decoder;
import com.fenreren.graphics.image.decoder.Bit2GrayDecoder;
import com.fenreren.graphics.image.decoder.Bit2MonoDecoder;
import com.fenreren.graphics.image.decoder.Bit4GrayDecoder;
import com.fenreren.graphics.image.decoder.ByteIndexedDecoder;
import com.fenreren.graphics.image.decoder.Direct24Decoder;
import com.fenreren.graphics.image.decoder.Direct32Decoder;
import com.fenreren.graphics.image.decoder.PackedIndexedDecoder;
import com.fenreren.graphics.image.decoder.PackedIndexedReplicatedDecoder;
import com.fenreren.graphics.image.decoder.RawArgbDecoder;
import com.fenreren.graphics.image.decoder.Rgb555Decoder;
import com.fenreren.graphics.image.decoder.Rgb565Decoder;
import com.fenreren.graphics.image.decoder.Rgb888Decoder;
import com.fenreren.graphics.image.decoder.RleRgb565Decoder;
import com.fenreren.graphics.image.display.HighDepthBitmapDecoder;
import com.fenreren.graphics.image.display.LowDepthBitmapDecoder;
import com.fenreren.microbsp.microui.LcdDisplayExtended;
import com.fenreren.microbsp.microui.Tools;

import ej.fp.FrontPanel;
import ej.fp.Image;

import java.util.Hashtable;

/**
 * @brief Internal singleton that stores {@link Image}s with handle.
 */
public class ImageRegistry {

    /** List of known images. */
    private static final Hashtable images = new Hashtable(10);

    /** Next image handle. */
    private static int nextHandle;

    /**
     * Converts the colour to the display's own format and back, giving the ARGB value the display
     * would actually show; colour bits the display cannot hold are lost on the way.
     */
    public static int roundTripColor(ImageBackend backend, int argb)
    {
        return backend.convertDisplayColorToARGBColor(
            asLcdDisplay(backend).convertARGBColorToDisplayColor(argb)
        );
    }

    /**
     * The cast throws ClassCastException when the backend is not an LcdDisplayExtended.
     */
    private static LcdDisplayExtended asLcdDisplay(ImageBackend backend)
    {
        return (LcdDisplayExtended)backend;
    }

    /**
     * Registers the display's drawing buffer as a new image whose depth is the format byte read
     * through Tools.getU8, and returns its handle. Each call takes a fresh handle, so repeated
     * calls give different handles to the same buffer.
     */
    public static int decodeByteColor(ImageBackend backend, byte format)
    {
        Image img = asLcdDisplay(backend).getDrawingBuffer();
        ImageContext entry = registerEntry(img, Tools.getU8(format));
        
        return getHandle(entry);
    }

    /**
     * @brief Decode an image.
     * @param encoded the image content.
     * @param isBigEndian Data interpretation.
     * @return the handle of the decoded image.
     */
    public static int decodeImage(ImageBackend backend, byte[] encoded, boolean isBigEndian) {
        HeaderReader header = new HeaderReader(encoded, isBigEndian);

        char width = header.getWidth();
        char height = header.getHeight();
        int depth = Tools.getU8(header.getFormat());

        // The entry is registered before any pixel is decoded, so from here on a failure must
        // remove it again.
        ImageContext entry = newImageEntry(width, height, depth);
        entry.setPalette(header.getPalette());
        try {
            PixelDecoder decoder = createDecoderForDepth(backend, entry, depth);
            decoder.decodeBytes(encoded, isBigEndian);
        } catch (RuntimeException e) {
            // Disposing here drops the half-filled image and its handle before the exception goes
            // on to the caller.
            disposeImage(getHandle(entry));
            throw e;
        }
        // Only reached when decoding finished without an exception.
        entry.endDecoding();

        return getHandle(entry);
    }

    /**
     * Registers an empty image of the given size; depths 7, 8, 11 and 12 get a buffered context,
     * as chosen in registerEntry.
     */
    public static int createImage(int width, int height, int depth)
    {
        return getHandle(newImageEntry(width, height, depth));
    }

    /**
     * Unlike createDecoderForDepth, the palette comes from a handle and tags 1, 9 and 10 are not
     * accepted; the other tags map to the same decoders as the equal depth numbers. An unknown tag
     * throws RuntimeException with the tag in hex, after the palette has already been set on the
     * entry.
     */
    public static PixelRenderer createDecoder(ImageBackend backend, int handle, int dataFormatTag, int paletteHandle)
    {
        ImageContext entry = getEntry(handle);
        entry.setPalette(paletteHandle);
        switch (dataFormatTag) {
        // Tag 0 follows the display's own bit depth, and the decoder is cast to PixelRenderer
        // here.
        case 0x00: return (PixelRenderer) createBitDecoder(backend, entry);
        case 0x02: return new RawArgbDecoder(entry);
        case 0x03: return new Rgb888Decoder(entry);
        case 0x04: return new Rgb565Decoder(entry);
        case 0x05: return new Rgb555Decoder(entry);
        case 0x06: return new Argb4444Decoder(entry);
        case 0x07: return new PackedIndexedDecoder(entry, 4);
        case 0x08: return new ByteIndexedDecoder(entry);
        case 0x0b: return new PackedIndexedDecoder(entry, 2);
        case 0x0c: return new PackedIndexedDecoder(entry, 1);
        case 0x0d: return new PackedIndexedReplicatedDecoder(entry, 4);
        case 0x0e: return new PackedIndexedReplicatedDecoder(entry, 2);
        case 0x0f: return new PackedIndexedReplicatedDecoder(entry, 1);
        case 0x10: return new Bit4GrayDecoder(entry);
        case 0x11: return new Bit2GrayDecoder(entry);
        case 0x12: return new Bit2MonoDecoder(entry);
        default:
            throw new RuntimeException("not ready yet: 0x"+Integer.toHexString(dataFormatTag));
        }
    }

    public static void drawTo(ImageBackend backend, int handle, int color)
    {
        ImageContext entry = getEntry(handle);
        entry.drawTo(backend, color);
    }

    /**
     * Reads straight from the front-panel image, with no format conversion.
     */
    public static int getPixelAt(int handle, int x, int y)
    {
        Image image = getImage(handle);
        return image.readPixel(x, y);
    }

    /**
     * Disposes the image, releases the context, then drops the handle; the counter only moves
     * forward, so the freed number is not handed out by the next registration.
     */
    public static void disposeImage(int handle)
    {
        ImageContext entry = getEntry(handle);
        entry.getImage().dispose();
        entry.release();
        images.remove(handle);
    }
    
    /**
     * Fills dst from the entry: the handle becomes its id, the image width is passed again as the
     * row stride, and the format number is narrowed to a byte.
     */
    public static void renderTo(Bitmap dst, int imageHandle, boolean setFullyOpaque)
    {
        ImageContext entry = getEntry(imageHandle); 
        Image image = entry.getImage();
        Bitmap.initWithIdFlagged(dst, imageHandle, image.getWidth(), image.getHeight(), 
                image.getWidth(), (byte)entry.format, setFullyOpaque);
    }

    /**
     * Passes the colour through the renderer's stored format and back before drawing, so the pixel
     * shows only what that format keeps.
     */
    public static void drawDecoded(PixelRenderer renderer, int x, int y, int argb)
    {
        int stored = renderer.fromArgb(argb);
        int pixel = renderer.toArgb(stored);
        renderer.drawPixel(x, y, pixel);
    }

    public static boolean isMemoryXYLayout()
    {
        return PixelUtil.isMemoryXYLayout();
    }

    public static boolean isByteXYLayout()
    {
        return PixelUtil.isByteXYLayout();
    }

    /**
     * Returns the first value when PixelUtil reports the memory XY layout, else the second.
     */
    public static int pickFast(int fastValue, int slowValue)
    {
        return choose(isMemoryXYLayout(), fastValue, slowValue);
    }

    /**
     * Same choice as pickFast, but keyed on the byte XY layout flag.
     */
    public static int pickAlt(int altValue, int fallbackValue)
    {
        return choose(isByteXYLayout(), altValue, fallbackValue);
    }

    public static int choose(boolean condition, int ifTrue, int ifFalse)
    {
        return condition ? ifTrue : ifFalse;
    }

    public static boolean isValid(int imageHandle) {
        return getEntry(imageHandle).isValid();
    }

    public static void setDirty(int imageHandle) {
        ImageContext entry = getEntry(imageHandle);
        entry.setDirty(true);
    }

    /**
     * @brief Get the image.
     * @param imageHandle Image handler.
     * @return {@link Image} from its handler.
     */
    public static Image getImage(int imageHandle) {
        return getEntry(imageHandle).getImage();
    }

    /**
     * @brief Get the image handle.
     * @param entry Image entry.
     * @return the handle of the image.
     */
    public static int getHandle(ImageContext entry) {
        return entry.handle;
    }

    /**
     * An unknown or disposed handle gives null, so callers that use the result at once throw
     * NullPointerException.
     */
    public static ImageContext getEntry(int imageHandle)
    {
        ImageContext entry = (ImageContext)images.get(imageHandle);
        return entry;
    }

    public static int getFormat(int imageHandle)
    {
        return getEntry(imageHandle).format;
    }

    /**
     * Displays with at most 4 bits per pixel use the low-depth decoder, others the high-depth one;
     * for example 16 bits per pixel picks HighDepthBitmapDecoder.
     */
    private static PixelDecoder createBitDecoder(ImageBackend backend, ImageContext entry)
    {
        int nbBitsPerPixel = backend.getNbBitsPerPixel();
        return (nbBitsPerPixel <= 4)
                ? new LowDepthBitmapDecoder(asLcdDisplay(backend), entry, nbBitsPerPixel)
                : new HighDepthBitmapDecoder(asLcdDisplay(backend), entry, nbBitsPerPixel);
    }

    /**
     * Maps a header format number to the decoder that fills the entry; 0 follows the display's own
     * depth. Numbers not listed, such as 19, throw RuntimeException with the number in hex.
     */
    public static PixelDecoder createDecoderForDepth(ImageBackend backend, ImageContext entry, int depth)
    {
        switch (depth)
        {
        case 0: return createBitDecoder(backend, entry);
        case 1: return new RleRgb565Decoder(entry);

        case 2: return new RawArgbDecoder(entry);
        case 3: return new Rgb888Decoder(entry);
        case 4: return new Rgb565Decoder(entry);
        case 5: return new Rgb555Decoder(entry);
        case 6: return new Argb4444Decoder(entry);

        case 9: return new Direct24Decoder(entry);
        case 10: return new Direct32Decoder(entry);

        case 7: return new PackedIndexedDecoder(entry, 4);
        case 11: return new PackedIndexedDecoder(entry, 2);
        case 12: return new PackedIndexedDecoder(entry, 1);

        case 8: return new ByteIndexedDecoder(entry);
        case 13: return new PackedIndexedReplicatedDecoder(entry, 4);
        case 14: return new PackedIndexedReplicatedDecoder(entry, 2);
        case 15: return new PackedIndexedReplicatedDecoder(entry, 1);

        case 16: return new Bit4GrayDecoder(entry);
        case 17: return new Bit2GrayDecoder(entry);
        case 18: return new Bit2MonoDecoder(entry);
        default: throw new RuntimeException("not ready yet: 0x"+Integer.toHexString(depth));
        }
    }

    /**
     * @brief Create new {@link Image}.
     * @param width Image width.
     * @param height Image height.
     * @param depth Pixel format of the image.
     * @return the newly created image entry.
     */
    private static ImageContext newImageEntry(int width, int height, int depth) {
        Image image = FrontPanel.getFrontPanel().newImage(width, height, 0, true);
        return registerEntry(image, depth);
    }

    /**
     * @brief Register a new image entry. => Create an entry from the {@link Image}
     * @param image Image to register.
     * @return the Entry for this image.
     */
    private static ImageContext registerEntry(Image image, int depth) {

        // Post-increment, so the first registration gets handle 0, the next 1, and so on.
        int handle = nextHandle++;
        ImageContext imageContext = null;
        switch (depth)
        {
        // Only these four depths get a BufferedImageContext; every other depth gets a plain
        // ImageContext.
        case 7: case 8:
        case 11: case 12:
            imageContext = new BufferedImageContext(image, depth, handle);
            break;
        default:
            imageContext = new ImageContext(image, depth, handle);
        }
        // Stored under the autoboxed handle, the same key type getEntry uses for lookups.
        images.put(handle, imageContext);
        return imageContext;
    }
}
