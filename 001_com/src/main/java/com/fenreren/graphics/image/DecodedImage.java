/*
 * Copies an image's bytes out of its handle and decodes them with ImageIO, keeping the decoded
 * image, the source handle and the raw bytes together so callers can check the content and compare
 * handles by identity.
 */
package com.fenreren.graphics.image;

import com.fenreren.engine.memory.ImageHandle;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class DecodedImage
{
    public final BufferedImage image;
    public final ImageHandle    source;
    public final byte[]         data;

    public DecodedImage(ImageHandle image, int size) throws IOException
    {
        byte[] content = new byte[size];
        int address = image.getOffset();
        // Copies backward: with size 4 and offset 100, addresses 103 down to 100 fill content[3]
        // down to content[0].
        while (--size >= 0)
        {
            content[size] = image.readByte(address+size);
        }
        // ImageIO.read yields null when no installed reader recognizes the bytes.
        this.image = ImageIO.read(new ByteArrayInputStream(content));
        this.source = image;
        this.data = content;
    }

    public boolean matchesSource(ImageHandle image)
    {
        return this.source == image;
    }

    public int getWidth()
    {
        return this.image.getWidth();
    }

    public int getHeight()
    {
        return this.image.getHeight();
    }

}
