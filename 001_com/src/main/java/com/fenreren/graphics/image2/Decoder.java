package com.fenreren.graphics.image2;

import pelreRix.bosStackB.ImageHandle;
import pelreRix.bosStackB.Target;

public interface Decoder extends DecoderTag
{
    boolean isAvailable();

    int getDisplaySize();

    int decode(ImageHandle image, int  type, int bpp, Target target);

    int getBitDepth();
}
