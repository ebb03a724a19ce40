/*
 * Builds the decoder list from boolean properties and holds the one lazily created decoding engine
 * shared by the PNG and BMPM decoders.
 */
package com.fenreren.graphics.image;

import com.fenreren.graphics.image.backend.adapter.DecodeAdapter;
import com.fenreren.microbsp.microui.Properties;

import java.util.ArrayList;

public class DecoderFactory
{
    static DecoderEngine engine;

    public static DecoderTag[] createDecoders()
    {
        ArrayList<DecoderTag> list = new ArrayList<DecoderTag>();
        // Each property defaults to false, so an unset property leaves its decoder out.
        if (Properties.get("com.fenreren.microbsp.microui.image.decoder.png",false))
        {
            list.add(new PngDecoder());
        }
        if (Properties.get("com.fenreren.microbsp.microui.image.decoder.bmpm",false))
        {
            list.add(new BmpmDecoder());
        }
        // DecodeAdapter is always appended last, so the list has one to three entries.
        list.add(new DecodeAdapter());
        DecoderTag[] res = new DecoderTag[list.size()];
        res=list.toArray(res);
        return res;
    }

    public static DecoderEngine getEngine()
    {
        // The first call creates the engine, and later calls return the same object.
        if (engine == null)
        {
            engine = new ImageDecodingEngine();
        }
        return engine;
    }

} // DecoderFactory
