/*
 * Keeps the process-wide decoder table: init loads the decoders once and blanks out those that
 * report unavailable, then getDisplaySize sums their sizes and decodeWith offers an image to each
 * in turn. init must run before the other two, which read decoders without a null check.
 */
package com.fenreren.graphics.image;

import com.fenreren.engine.memory.ConfigValue;
import com.fenreren.engine.memory.ImageHandle;
import com.fenreren.engine.memory.ContentDecoder;
import com.fenreren.engine.FeatureFlags;
import com.fenreren.engine.GraphicsEngine;
import com.fenreren.engine.StatusCodes;

public class DecoderRegistry implements FeatureFlags, StatusCodes
{
    public static final ConfigValue decodersTable = ContentDecoder.lookup("IMAGE_DECODERS_TABLE");

    public static Object[] decoders;

    /**
     * Only the first call loads; once decoders is set, later calls do nothing. Unavailable entries
     * become null rather than being removed, so indexes stay fixed and both loops skip nulls.
     */
    public static void init()
    {
        if (decoders == null)
        {
            decoders = loadDecoders();
            int i = decoders.length;
            while (--i >= 0)
            {
                Decoder decoder = ((Decoder)decoders[i]);
                if (!decoder.isAvailable())
                {
                    decoders[i] = null;
                }
            }
        }
    }

    public static int getDisplaySize()
    {
        int size = 0;

        Object[] temp = decoders;
        int i = temp.length;
        while (--i >= 0)
        {
            Decoder  decoder = ((Decoder)temp[i]);
            if (decoder != null)
            {
                size += decoder.getDisplaySize();
            }
        }
        return size;
    }

    public static int decodeWith(GraphicsEngine instance, ImageHandle image, int length, int format, com.fenreren.engine.Bitmap bitmap)
    {
        Object[] temp = decoders;
        int i = temp.length;
        // Decoders are tried from the last index down, so DecodeAdapter, which DecoderFactory adds
        // last, gets the image first.
        while (--i >= 0)
        {
            Decoder decoder = ((Decoder)temp[i]);
            if (decoder != null)
            {
                int status = decoder.decode(image, length, format, bitmap);
                // -1 means this decoder declined the image and the next one is tried. Any other
                // negative value is an error returned at once, and zero or more is success, which
                // finalizes the offscreen before returning.
                if (status == -1)
                {
                    // continue...
                }
                else if (status < 0)
                {
                    return status;
                }
                else
                {
                    instance.platformFinalizeOffscreen();
                    return status;
                }
            }
        }
        // Reached when every decoder declined or no decoder is present.
        return -1;
    }

    private static Object[]  loadDecoders()
    {
        return getDecoderList();
    }

    public static DecoderTag[] getDecoderList()
    {
        return DecoderFactory.createDecoders();
    }

}
