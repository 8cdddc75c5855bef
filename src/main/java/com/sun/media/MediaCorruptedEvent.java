package com.sun.media;

import javax.media.Controller;
import javax.media.ControllerErrorEvent;

/**
 * Posted by a player whose engine found the media corrupted.
 */
public class MediaCorruptedEvent extends ControllerErrorEvent {

    public MediaCorruptedEvent(Controller from, String message) {
        super(from, message);
    }
}
