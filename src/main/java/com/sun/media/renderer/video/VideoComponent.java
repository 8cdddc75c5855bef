package com.sun.media.renderer.video;

import java.awt.Dimension;

/**
 * A player's video component.
 */
public interface VideoComponent {

    /** The size of the original video, or 0x0 when unknown. */
    Dimension videoGetPreferredSize();
}
