package com.fenreren.graphics.image2;

public class PngEngineHolder
{
    public static DecoderEngine getEngine()
    {
        return DecoderFactory.getEngine();
    }

} // PngEngineHolder
