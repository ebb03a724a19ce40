/*
 * Creates a new PngDecoder on each call and returns it typed only as the DecoderTag marker.
 */
package com.fenreren.graphics.image;

public class PngDecoderFactory
{
    public byte marker;

    public DecoderTag create()
    {
        return new PngDecoder();
    }

} // PngDecoderFactory
