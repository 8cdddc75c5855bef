package org.dvb.ui;

/**
 * Thrown when a graphics context does not support an operation.
 */
public class UnsupportedDrawingOperationException extends Exception {

    public UnsupportedDrawingOperationException(String message) {
        super(message);
    }
}
