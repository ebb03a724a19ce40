package com.fenreren.graphics.image2;

import pelreRix.bosStackB.ImageHandle;
import com.fenreren.bosStackB.Bitmap;

public interface Decoder extends DecoderTag
{
    boolean isAvailable();

    int getDisplaySize();

    int decode(ImageHandle image, int  type, int bpp, Bitmap target);

    int getBitDepth();
}
