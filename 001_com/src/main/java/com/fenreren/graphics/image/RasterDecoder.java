package com.fenreren.graphics.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.ImageUtilsStruct;

import com.fenreren.engine.Bitmap;
import com.fenreren.engine.PixelUtil;

/**
 * Decodes PNG images of direct colours (grey, RGB, with or without alpha) into a new off-screen image, with the
 * JDK's ImageIO.
 */
public class RasterDecoder extends OffScreenDecoder {

    /**
     * The 8-byte signature that starts every PNG file.
     */
    private static final byte[] SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' };
    /**
     * Offset of the colour-type byte: 8 signature + 4 length + 4 chunk type + 4 width + 4 height +
     * 1 bit depth = 25.
     */
    private static final int COLOR_TYPE = 25;
    private static final int PALETTE = 3;
    private static final int ARGB8888 = 2;

    @Override
    public int getFormat() {
        return ARGB8888;
    }

    @Override
    public boolean accepts(ImageHandle image, int length) {
        return isPng(image, length) && colorType(image) != PALETTE;
    }

    protected static boolean isPng(ImageHandle image, int length) {
        // An image of 25 bytes or fewer cannot hold the colour-type byte, so it is refused before
        // any read.
        if (length <= COLOR_TYPE) {
            return false;
        }
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (image.readByte(image.getAddress() + i) != SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    protected static int colorType(ImageHandle image) {
        return image.readByte(image.getAddress() + COLOR_TYPE);
    }

    /**
     * Decodes the length bytes of the image into a new off-screen of the format (-1: the decoder's own).
     *
     * @return what opening the off-screen returned, or -1 when the bytes are not an image.
     */
    @Override
    public int decode(ImageHandle image, int length, int format, Bitmap bitmap) {
        // ImageIO reads a stream, so all length bytes are copied out of memory first.
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = image.readByte(image.getAddress() + i);
        }
        BufferedImage decoded;
        try {
            // ImageIO gives null when no reader knows the data. A read error counts the same, and
            // both return -1.
            decoded = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            decoded = null;
        }
        if (decoded == null) {
            return -1;
        }
        // The off-screen is opened only after decoding succeeded, at the decoded size, so bad
        // bytes never open one.
        int mode = openOffScreen(decoded.getWidth(), decoded.getHeight(), format, bitmap);
        if (mode < 0) {
            return mode;
        }
        // Set up once, before any pixel is set.
        ImageUtilsStruct utils = getPlatform().platformImageUtilsGetStruct();
        getPlatform().platformImageUtilsPrepareSet(utils, bitmap);
        boolean opaque = true;
        for (int y = 0; y < decoded.getHeight(); y++) {
            for (int x = 0; x < decoded.getWidth(); x++) {
                int argb = decoded.getRGB(x, y);
                // Stays true only if every pixel has full alpha.
                opaque &= PixelUtil.isAlphaFull(argb);
                getPlatform().platformImageUtilsSet(utils, argb, x, y);
            }
        }
        if (opaque) {
            // Marked only after all pixels are set.
            getPlatform().platformSetFullyOpaque(bitmap);
        }
        return mode;
    }
}
