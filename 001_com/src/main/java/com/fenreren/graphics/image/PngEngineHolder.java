/*
 * Returns DecoderFactory's lazily created engine, which is the same object BmpmEngineHolder
 * returns.
 */
package com.fenreren.graphics.image;

public class PngEngineHolder
{
    public static DecoderEngine getEngine()
    {
        return DecoderFactory.getEngine();
    }

} // PngEngineHolder
