/*
 * Engine contract with two independent decode paths: initialize pairs with decode and getFormat,
 * and prepare pairs with decodeAlt and getAltFormat.
 */
package com.fenreren.graphics.image;

import com.fenreren.engine.memory.Engine;
import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.Bitmap;

public interface DecoderEngine extends Engine
{
    boolean initialize();

    int decode(ImageHandle image, int length, int format, Bitmap target);

    int getFormat();

    boolean prepare();

    int decodeAlt(ImageHandle image, int length, int format, Bitmap target);

    int getAltFormat();

}
