package org.dvb.ui;

/**
 * Thrown when a raster area lies outside an image.
 */
public class DVBRasterFormatException extends Exception {

    public DVBRasterFormatException(String message) {
        super(message);
    }
}
