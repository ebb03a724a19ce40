/*
 * Hands out the engine that DecoderFactory creates lazily, which is the same object
 * PngEngineHolder returns.
 */
package com.fenreren.graphics.image;

public class BmpmEngineHolder
{
    public static DecoderEngine getEngine()
    {
        return DecoderFactory.getEngine();
    }

} // BmpmEngineHolder
