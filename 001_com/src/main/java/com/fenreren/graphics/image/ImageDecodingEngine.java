/*
 * Software engine whose main path chooses between a raster and a palette decoder by which one
 * accepts the image, and whose alternate path uses a single BMP decoder. The sub-decoders exist
 * only after initialize or prepare has run, so each path's setup call must come before its decode
 * and format calls.
 */
package com.fenreren.graphics.image;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.Bitmap;
import com.fenreren.graphics.image.bmp.BmpDecoder;

public class ImageDecodingEngine implements DecoderEngine
{
    public byte marker;

    static ImageDecodingEngine instance = null;

    RasterDecoder rasterDecoder;
    PaletteDecoder paletteDecoder;
    BmpDecoder bitmapDecoder;

    @Override
    public boolean initialize()
    {
        rasterDecoder = new RasterDecoder();
        paletteDecoder = new PaletteDecoder();
        return true;
    }

    @Override
    public int decode(ImageHandle image, int length, int format, Bitmap target)
    {
        // The raster decoder is asked first, and the palette decoder only sees images the raster
        // decoder refuses; -1 reports that neither accepted.
        if (rasterDecoder.accepts(image, length))
        {
            return rasterDecoder.decode(image, length, format, target);
        }
        else if (paletteDecoder.accepts(image, length))
        {
            return paletteDecoder.decode(image, length, format, target);
        }
        return -1;
    }

    @Override
    public int getFormat()
    {
        return rasterDecoder.getFormat();
    }

    @Override
    public boolean prepare()
    {
        // Each call replaces the BMP decoder with a new one.
        bitmapDecoder = new BmpDecoder();
        return true;
    }

    @Override
    public int decodeAlt(ImageHandle image, int length, int format, Bitmap target)
    {
        if (bitmapDecoder.accepts(image, length))
        {
            return bitmapDecoder.decode(image, length, format, target);
        }
        return -1;
    }

    @Override
    public int getAltFormat()
    {
        return bitmapDecoder.getFormat();
    }

    /**
     * Lazily creates and keeps an instance in the static field; DecoderFactory builds its engine
     * with new rather than through this method.
     */
    public static ImageDecodingEngine getInstance()
    {
        if (instance == null)
        {
            instance = new ImageDecodingEngine();
        }
        return instance;
    }
}
