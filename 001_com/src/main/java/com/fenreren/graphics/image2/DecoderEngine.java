package com.fenreren.graphics.image2;

import pelreRix.bosStackB.Engine;
import pelreRix.bosStackB.ImageHandle;
import pelreRix.bosStackB.Target;

public interface DecoderEngine extends Engine
{
    boolean initialize();

    int decode(ImageHandle image, int type, int bpp, Target target);

    int getBitDepth();

    boolean prepare();

    int decodeAlt(ImageHandle image, int type, int bpp, Target target);

    int getAltBitDepth();

}
