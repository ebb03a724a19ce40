package com.fenreren.graphics.image2;

public class PngDecoderFactory
{
    public byte marker;

    public DecoderTag create()
    {
        return new PngDecoder();
    }

} // PngDecoderFactory
