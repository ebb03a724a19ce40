package com.fenreren.graphics.image2;

import pelreRix.bosStackB.Engine;
import pelreRix.bosStackB.ImageHandle;
import com.fenreren.bosStackB.Bitmap;

public interface DecoderEngine extends Engine
{
    boolean initialize();

    int decode(ImageHandle image, int type, int bpp, Bitmap target);

    int getBitDepth();

    boolean prepare();

    int decodeAlt(ImageHandle image, int type, int bpp, Bitmap target);

    int getAltBitDepth();

}
