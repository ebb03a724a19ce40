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
    public int decode(ImageHandle image, int type, int bpp, Bitmap target)
    {
        if (rasterDecoder.accepts(image, type))
        {
            return rasterDecoder.decode(image, type, bpp, (Bitmap) target);
        }
        else if (paletteDecoder.accepts(image, type))
        {
            return paletteDecoder.decode(image, type, bpp, (Bitmap) target);
        }
        return -1;
    }

    @Override
    public int getBitDepth()
    {
        return rasterDecoder.getBitDepth();
    }

    @Override
    public boolean prepare()
    {
        bitmapDecoder = new BmpDecoder();
        return true;
    }

    @Override
    public int decodeAlt(ImageHandle image, int type, int bpp, Bitmap target)
    {
        if (bitmapDecoder.accepts(image, type))
        {
            return bitmapDecoder.decode(image, type, bpp, (Bitmap) target);
        }
        return -1;
    }

    @Override
    public int getAltBitDepth()
    {
        return bitmapDecoder.getBitDepth();
    }

    public static ImageDecodingEngine getInstance()
    {
        if (instance == null)
        {
            instance = new ImageDecodingEngine();
        }
        return instance;
    }
}
