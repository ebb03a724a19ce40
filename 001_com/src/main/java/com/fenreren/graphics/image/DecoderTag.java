/*
 * Empty marker type shared by decoders and returned by the factories and the decoder list.
 */
package com.fenreren.graphics.image;

public interface DecoderTag
{
    // marker
}
