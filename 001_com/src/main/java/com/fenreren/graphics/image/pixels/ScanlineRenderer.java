/*
 * Draws an image whose pixels are read one after another from the stream, starting at its data
 * offset. In memory XY order it fills row by row, otherwise column by column, and after each line
 * it skips the padding up to the stride.
 */
package com.fenreren.graphics.image.pixels;

import com.fenreren.graphics.image.ImageRegistry;
import com.fenreren.graphics.image.context.ImageContext;
import com.fenreren.graphics.image.context.ImageStream;

import ej.fp.Image;

public class ScanlineRenderer
{
    public static void renderRows(ImageStream stream, PixelSource source, ImageContext entry)
    {
        Image image = entry.getImage();
        
        StreamReader reader = new StreamReader(stream.data, stream.bigEndian);
        reader.setPosition(stream.getDataOffset());

        boolean isMemoryXY = ImageRegistry.isMemoryXYLayout();
        int width = image.getWidth();
        int height = image.getHeight();
        char stride = stream.getStride();
        int pitch = stride;

        // The stride counts pixels per stored line; for width 10 and stride 16, six skipPixel
        // calls follow each row. A stride no larger than the line length skips nothing.
        if (isMemoryXY)
        {
            int y = 0;
            while (y < height)
            {
                int x = 0;
                while (x < width)
                {
                    image.drawPixel(x, y, source.readPixel(stream, reader));
                    x++;
                }
                
                while (x < pitch)
                {
                    source.skipPixel(stream, reader);
                    x++;
                }
                
                y++;
            }
        } 
        else
        {
            int x = 0;
            while (x < width)
            {
                int y = 0;
                while (y < height)
                {
                    image.drawPixel(x, y, source.readPixel(stream, reader));
                    y++;
                }
                
                // In column order the stride pads each column, so the skip runs from the height up
                // to it.
                while (y < pitch)
                {
                    source.skipPixel(stream, reader);
                    y++;
                }
                
                x++;
            }
        }
    }
}
