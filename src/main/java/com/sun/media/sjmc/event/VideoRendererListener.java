/*
 * Receives a VideoRendererEvent each time a new video frame is ready.
 */
package com.sun.media.sjmc.event;

import java.util.EventListener;

public interface VideoRendererListener extends EventListener {

    void videoFrameUpdated(VideoRendererEvent event);
}
