/*
 * Adapts the shared decoding engine to the Decoder contract by sending every call to the engine's
 * alternate path (prepare, decodeAlt, getAltFormat). It obtains that engine through
 * BmpmEngineHolder, so it acts on the same object as PngDecoder. isAvailable must run before
 * decode or getFormat, because prepare is what creates the engine's alternate decoder.
 */
package com.fenreren.graphics.image;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.Settings;
import com.fenreren.engine.Bitmap;
import com.fenreren.engine.memory.ContentDecoder;

public class BmpmDecoder implements Decoder
{
    public byte marker;

    @Override
    public int decode(ImageHandle image, int length, int format, Bitmap target)
    {
        return getEngine().decodeAlt(image, length, format, target);
    }

    @Override
    public int getFormat()
    {
        return this.getEngine().getAltFormat();
    }

    @Override
    public boolean isAvailable()
    {
        return getEngine().prepare();
    }

    @Override
    public int getDisplaySize()
    {
        // The reserved size comes from settings under the key resolved for this decoder, not from
        // the engine.
        return Settings.getInt(ContentDecoder.lookup("DISPLAY_SIZE_BMPM"));
    }

    private DecoderEngine getEngine()
    {
        return defaultEngine();
    }

    /**
     * Returns the shared software decoding engine.
     *
     * @return the shared software decoding engine.
     *
     */
    public static DecoderEngine defaultEngine()
    {
        return BmpmEngineHolder.getEngine();
    }

} // BmpmDecoder
