/*
 * Contract for reaching a player's decoded video: callers can paint the current frame into a
 * Graphics, take its raw data into a VideoDataBuffer, ask which formats and colour spaces it
 * offers, and register listeners told of each new frame.
 */
package com.sun.media.sjmc.control;

import com.sun.media.sjmc.event.VideoRendererListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
/**
 * Gives a player's users its video frames and frame events.
 */
public interface VideoRenderControl {

    boolean isRenderable();

    void setDefaultRendering(boolean renderToDefault);

    boolean getDefaultRendering();

    void paintVideoFrame(Graphics graphics, Rectangle destRect);

    void paintVideo(Graphics graphics, Rectangle sourceRect, Rectangle destRect);

    void addVideoRendererListener(VideoRendererListener listener);

    void removeVideoRendererListener(VideoRendererListener listener);

    void getData(VideoDataBuffer data);

    int[] getFormats();

    ArrayList getColorSpaces(int format);

    Dimension getFrameSize();
}
