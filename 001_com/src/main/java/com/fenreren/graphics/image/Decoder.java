/*
 * Contract for a registry decoder: an availability check, a display size to reserve, a decode into
 * a Bitmap, and the pixel format it produces.
 */
package com.fenreren.graphics.image;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.Bitmap;

public interface Decoder extends DecoderTag
{
    boolean isAvailable();

    int getDisplaySize();

    int decode(ImageHandle image, int length, int format, Bitmap target);

    int getFormat();
}
