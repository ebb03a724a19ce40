/*
 * Decides which formats are accepted from a comma-separated system property, then uses ImageIO to
 * decode image bytes and copies the result pixel by pixel into a registered offscreen image.
 * configure sets the format flags, and readImage accepts a decoded image only when its leading
 * bytes match an enabled format. drawImage then paints the image and ends decoding on the registry
 * entry.
 */
package com.fenreren.graphics.image;

import com.fenreren.engine.memory.ImageHandle;
import ej.fp.Image;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class ImageDecoderSupport
{
    private static final String  listProperty = "frontpanel.display.hardwareImageDecoders.list";

    private static final String  separator = ",";

    /**
     * The flags start false, and configure only ever sets them to true.
     */
    private static boolean jpegEnabled = false;
    private static boolean bmpEnabled  = false;
    private static boolean pngEnabled  = false;
    private static boolean gifEnabled  = false;

    public static void configure()
    {
        try
        {
            // When the property is unset, getProperty returns null and split throws the
            // NullPointerException caught below, so all formats stay disabled.
            String[] values = (System.getProperty(listProperty)).split(separator);
            int i = values.length;
            while (--i >= 0)
            {
                // Entries are trimmed and lower-cased, so "JPG, Png" enables JPEG and PNG; unknown
                // names are ignored.
                String value = values[i].trim().toLowerCase();
                if (value.equals("jpg") ||
                    value.equals("jpeg"))
                {
                    jpegEnabled = true;
                }
                else if (value.equals("bmp"))
                {
                    bmpEnabled = true;
                }
                else if (value.equals("png"))
                {
                    pngEnabled = true;
                }
                else if (value.equals("gif"))
                {
                    gifEnabled = true;
                }
            }
        }
        catch (NullPointerException npe)
        {
            // no list defined, no decoder support...
        }
    }

    public static DecodedImage readImage(ImageHandle image, int size)
    {
        try
        {
            DecodedImage descriptor = new DecodedImage(image, size);
            byte[] content = descriptor.data;
            // ImageIO has already decoded the bytes; this test only rejects content whose format
            // is not enabled.
            if (isJpeg(content) || isPng(content) || isBmp(content) || isGif(content))
            {
                return descriptor;
            }
        }
        catch (IOException e)
        {
            // illegal format, no image can be produced.
        }
        return null;
    }

    public static void drawImage(DecodedImage descriptor, int id)
    {
        Image offscreen = ImageRegistry.getImage(id);
        BufferedImage image = descriptor.image;

        int width = descriptor.getWidth();
        int height = descriptor.getHeight();

        int x = 0;
        int y = height;

        // Walks rows from bottom to top and columns from right to left; getRGB gives each pixel as
        // an ARGB int in the default RGB color model.
        while (--y >= 0)
        {
            x = width;
            while(--x >= 0)
            {
                offscreen.drawPixel(x, y, image.getRGB(x, y));
            }
        }
        ImageRegistry.getEntry(id).endDecoding();
    }

    private static boolean isJpeg(byte[] content)
    {
        return jpegEnabled &&
            (   content[0] == (byte)0xFF
             && content[1] == (byte)0xD8
            );
    }

    private static boolean isPng(byte[] content)
    {
        return pngEnabled &&
        (   content[0] == (byte)0x89
         && content[1] == (byte)0x50
         && content[2] == (byte)0x4E
         && content[3] == (byte)0x47
         && content[4] == (byte)0x0D
         && content[5] == (byte)0x0A
         && content[6] == (byte)0x1A
         && content[7] == (byte)0x0A
        );
    }

    private static boolean isBmp(byte[] content)
    {
        return bmpEnabled &&
            (   content[0] == (byte) 'B'
             && content[1] == (byte) 'M'
            );
    }

    private static boolean isGif(byte[] content)
    {
        // Byte 4 is not tested, so both GIF87a and GIF89a headers pass.
        return gifEnabled &&
        (   content[0] == (byte) 'G'
         && content[1] == (byte) 'I'
         && content[2] == (byte) 'F'
         && content[3] == (byte) '8'
         && content[5] == (byte) 'a'
        );
    }

}
