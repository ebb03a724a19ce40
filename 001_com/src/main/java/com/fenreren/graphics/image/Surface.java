/*
 * Minimal surface contract exposing only a depth value, extended by PixelRenderer and implemented
 * by PixelDecoder.
 */
package com.fenreren.graphics.image;

public interface Surface
{
    int getDepth();
}
