package com.fenreren.graphics.image2;

public class BmpmEngineHolder
{
    public static DecoderEngine getEngine()
    {
        return DecoderFactory.getEngine();
    }

} // BmpmEngineHolder
