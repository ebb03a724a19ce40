package com.fenreren.graphics.image2;

public interface DecoderTag
{
    // marker
}
