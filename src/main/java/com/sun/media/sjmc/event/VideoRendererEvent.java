package com.sun.media.sjmc.event;

import java.util.EventObject;

/**
 * Tells that a new video frame is ready.
 */
public class VideoRendererEvent extends EventObject {
    private final double timestamp;
    private final String description;
    private final int frameNumber;

    /**
     * @param timestamp presentation time of the frame, in seconds
     */
    public VideoRendererEvent(double timestamp, String description, Object source, int frameNumber) {
        super(source);
        this.timestamp = timestamp;
        this.description = description;
        this.frameNumber = frameNumber;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public String toString() {
        return description + " " + frameNumber + " @" + timestamp;
    }
}
