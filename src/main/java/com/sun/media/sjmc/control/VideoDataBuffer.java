/*
 * Plain holder that a getData call fills with one frame: the pixel buffer plus its width, height,
 * row stride, format code and colour space. It does no checking or copying; each setter stores its
 * argument as given.
 */
package com.sun.media.sjmc.control;

import java.awt.color.ColorSpace;
import java.nio.Buffer;

/**
 * Holds one video frame that VideoRenderControl.getData fills.
 */
public class VideoDataBuffer {
    private Buffer buffer;
    private int width;
    private int height;
    /**
     * Kept apart from width; nothing here relates the two.
     */
    private int lineStride;
    private int format;
    private ColorSpace colorSpace;

    public Buffer getBuffer() {
        return buffer;
    }

    public void setBuffer(Buffer buffer) {
        this.buffer = buffer;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLineStride(int lineStride) {
        this.lineStride = lineStride;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setColorSpace(ColorSpace colorSpace) {
        this.colorSpace = colorSpace;
    }
}
