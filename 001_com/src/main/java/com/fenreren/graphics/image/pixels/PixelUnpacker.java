/*
 * Expands images stored with several samples per byte into a front-panel image, visiting every
 * pixel from the last row and column back to the first. For each pixel it finds the byte holding
 * it according to the two layout flags, extracts the sample bits, and lets the mapper turn them
 * into a colour.
 */
package com.fenreren.graphics.image.pixels;

import com.fenreren.graphics.image.ImageRegistry;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

import ej.fp.Image;

public class PixelUnpacker
{
    public static void unpack(ImageStream stream, PixelMapper mapper, ImageContext entry, int bitsPerSample)
    {
        Image whole = entry.getImage();
        byte[] buffer = stream.data;

        int width = whole.getWidth();
        int height = whole.getHeight();
        char stride = stream.getStride();
        char pitch = stride;

        int rowEnd = height;

        boolean isMemoryXY = ImageRegistry.isMemoryXYLayout();
        boolean isByteXY = ImageRegistry.isByteXYLayout();

        // log2 of samples per byte: 1 bit gives 3 (8 per byte), 2 bits give 2, and any other size
        // is handled as 4 bits with 1.
        int indexShift = bitsPerSample == 1 ? 3 : bitsPerSample == 2 ? 2 : 1;

        int pixelsPerByte = 0x08 / bitsPerSample;
        int bitMask = (1 << bitsPerSample) - 1;

        int y = rowEnd;
        while(--y >= 0)
        {
            int x = width;
            while(--x >= 0)
            {
                // With byte XY the samples pack along x and rows lie pitch bytes apart in memory
                // XY order; otherwise they pack along y.
                int decodePos;
                decodePos = isByteXY ?
                        ImageRegistry.choose(isMemoryXY,
                            (x >>> indexShift) + y * pitch,
                            (x >>> indexShift) * rowEnd + y ) :
                        ImageRegistry.choose(isMemoryXY,
                            (y >>> indexShift) * width + x,
                            (y >>> indexShift) + x * pitch );

                int pixel = buffer[stream.getDataOffset() + decodePos];

                int sub = ImageRegistry.choose(isByteXY, x, y);

                // Extract the packed pixel from its byte
                int packed = pixel >> ((sub & pixelsPerByte - 1) << 3 - indexShift) & bitMask;

                int color = mapper.mapPixel(stream, packed);
                whole.drawPixel(x, y, color);
            }
        }
    }

    /**
     * Stretches a bits-wide value to 0-255: 4 bits give 17, 2 bits give 85 and 1 bit gives 255; 0
     * bits divides by zero and throws.
     */
    public static int scaleFactor(int bits) {
        return 0xff / ((1 << bits) - 1);
    }
}
