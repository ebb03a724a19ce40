/*
 * Creates a new BmpmDecoder on each call and returns it typed only as the DecoderTag marker.
 */
package com.fenreren.graphics.image;

public class BmpmDecoderFactory
{
    public byte marker;

    public  DecoderTag create()
    {
        return new BmpmDecoder();
    }

} // BmpmDecoderFactory
