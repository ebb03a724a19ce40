package com.fenreren.graphics.image2;

public class BmpmDecoderFactory
{
    public byte marker;

    public  DecoderTag create()
    {
        return new BmpmDecoder();
    }

} // BmpmDecoderFactory
