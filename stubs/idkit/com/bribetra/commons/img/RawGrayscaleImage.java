/*
 * Stand-in for the fingerprint SDK's RawGrayscaleImage (no registry serves the SDK): an 8-bit
 * grayscale image of width x height pixels, held as given.
 */
package com.bribetra.commons.img;

public class RawGrayscaleImage {

    private final int width;
    private final int height;
    private final byte[] pixels;

    public RawGrayscaleImage(int width, int height, byte[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getPixels() {
        return pixels;
    }
}
