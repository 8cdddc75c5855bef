/*
 * Exercises the game helpers as a game would use them: ImageStrip cuts a sheet into frames,
 * Transformation combines and applies rotations, mirrors and expansions, Sprite steps through
 * frame sequences and keeps transformed images, and the components paint them in a real frame read
 * back with a Robot. Most checks use numbered images, whose pixels encode their own coordinates,
 * so a moved pixel shows where it came from. The component test needs a display, since it opens a
 * window and reads screen pixels.
 */
package com.sun.awt.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;

import org.junit.Test;

/** The game graphics helpers, as a game calls them, under a display. */
public class GameGraphicsTest {

    /** A w x h image whose pixel (x, y) is 0xff000000 | (x << 8) | y. */
    static BufferedImage numbered(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Green holds x and blue holds y, so every pixel of an image up to 256 by 256
                // differs; e.g. (32, 16) gives 0xff002010.
                img.setRGB(x, y, 0xff000000 | (x << 8) | y);
            }
        }
        return img;
    }

    @Test
    public void imageStripCutsFramesInRowMajorOrder() {
        // 100 / 32 gives 3 whole columns and 40 / 16 gives 2 rows, so 6 frames; the 4 and 8 pixels
        // left over make no frame.
        ImageStrip strip = new ImageStrip(numbered(100, 40), 32, 16);
        assertEquals(6, strip.getImageStripLength());
        BufferedImage[] frames = strip.getImageStrip();
        // frame 4 is row 1, column 1: its origin is (32, 16)
        assertEquals(0xff000000 | (32 << 8) | 16, frames[4].getRGB(0, 0));
        assertEquals(32, frames[4].getWidth());
        assertEquals(16, frames[4].getHeight());

        // from a plain Image
        int[] pixels = new int[8 * 2];
        // Index 5 is pixel (5, 0) of the 8 by 2 source, which the 4 by 2 split puts at pixel (1,
        // 0) of frame 1.
        pixels[5] = 0xff123456;
        Image plain = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(8, 2, pixels, 0, 8));
        new javax.swing.ImageIcon(plain); // waits until the image is loaded
        ImageStrip fromImage = new ImageStrip(plain, 4, 2);
        assertEquals(2, fromImage.getImageStripLength());
        assertEquals(0xff123456, fromImage.getImageStrip()[1].getRGB(1, 0));
        assertEquals(0, fromImage.getImageStrip()[1].getRGB(0, 0)); // transparent stays so
    }

    @Test
    public void imageStripRefusesElementsThatDoNotFit() {
        // 101 is wider and 41 taller than the 100 by 40 sheet, and -1 is no size at all.
        for (int[] size : new int[][] {{101, 10}, {10, 41}, {-1, 10}}) {
            try {
                new ImageStrip(numbered(100, 40), size[0], size[1]);
                fail(size[0] + "x" + size[1]);
            } catch (IllegalArgumentException e) {
                // no whole element fits
            }
        }
        try {
            new ImageStrip((BufferedImage) null, 1, 1);
            fail();
        } catch (NullPointerException e) {
            // an image is required
        }
    }

    @Test
    public void transformationsCombineAndTransformImages() {
        // Rotations add up modulo a full turn, and a mirror undoes itself.
        assertEquals(Transformation.ROTATE_180, Transformation.ROTATE_90.combine(Transformation.ROTATE_90));
        assertEquals(Transformation.NONE, Transformation.ROTATE_90.combine(Transformation.ROTATE_270));
        assertEquals(Transformation.NONE, Transformation.MIRROR.combine(Transformation.MIRROR));
        // EXPAND(2, 3) hashes like the four-number constructor given 2, 0, 0, 3.
        assertEquals(Transformation.EXPAND(2, 3).hashCode(), new Transformation(2, 0, 0, 3).hashCode());
        assertNotEquals(Transformation.SHEER_VERTICAL(1), Transformation.SHEER_HORIZONTAL(1));
        try {
            Transformation.EXPAND(0, 1);
            fail();
        } catch (IllegalArgumentException e) {
            // factors below 1
        }

        BufferedImage img = numbered(4, 3);
        img.setRGB(3, 1, 0x80ff0000);
        img.setRGB(0, 2, 0);
        Transformation rot = Transformation.ROTATE_90;
        assertEquals(2, rot.calcNeededXTranslation(img));
        assertEquals(0, rot.calcNeededYTranslation(img));
        // Rotated, the 4 by 3 image is 3 wide and 4 high; with the x shift of 2 the
        // half-transparent red at (3, 1) lands at (1, 3) and the cleared pixel (0, 2) at (0, 0).
        BufferedImage out = rot.transform(img, 2, 0);
        assertEquals(3, out.getWidth());
        assertEquals(4, out.getHeight());
        // (x, y) goes to (2 - y, x), keeping its alpha
        assertEquals(0x80ff0000, out.getRGB(1, 3));
        assertEquals(0, out.getRGB(0, 0));

        // Expanding by 2 across doubles each x, so the last column 3 lands at 6 and the width is
        // 7, not 8.
        BufferedImage wide = Transformation.EXPAND(2, 1).transform(img, 0, 0);
        assertEquals(7, wide.getWidth());
        assertEquals(img.getRGB(3, 2), wide.getRGB(6, 2));

        // MIRROR flips rows here: with the y shift it computes, row 0 of the 3-row image lands at
        // row 2.
        BufferedImage mirrored = Transformation.MIRROR.transform(img, 0, Transformation.MIRROR.calcNeededYTranslation(img));
        assertEquals(img.getRGB(1, 0), mirrored.getRGB(1, 2));
    }

    @Test
    public void spriteAnimatesThroughItsSequences() {
        BufferedImage[] frames = new ImageStrip(numbered(30, 10), 10, 10).getImageStrip();
        Sprite plain = new Sprite(frames);
        // Without a sequence the sprite walks all three frames in order, and the third animate
        // wraps back to index 0.
        assertEquals(3, plain.getAnimationSequenceLength());
        assertSame(frames[0], plain.getCurrentImage());
        plain.animate();
        plain.animate();
        plain.animate();
        assertEquals(0, plain.getCurrentAnimSeqIndex());

        // Sequence entry 0 shows frame 2 untransformed and entry 1 shows frame 0 turned 180
        // degrees.
        Sprite s = new Sprite(frames, new int[] {2, 0},
                              new Transformation[] {Transformation.NONE, Transformation.ROTATE_180});
        assertSame(frames[2], s.getCurrentImage());
        // Repeated calls return the same object, so the image is made once per step, not per call.
        assertSame(s.getCurrentImage(), s.getCurrentImage());
        s.animate();
        BufferedImage turned = s.getCurrentImage();
        assertSame(turned, s.getCurrentImage());
        // A 180-degree turn of a 10 by 10 frame needs a shift of 9 on both axes, which moves pixel
        // (0, 0) to (9, 9).
        assertEquals(9, s.getCurNeededXTranslation());
        assertEquals(9, s.getCurNeededYTranslation());
        assertEquals(frames[0].getRGB(0, 0), turned.getRGB(9, 9));
        s.animate();
        // Wrapping back to entry 0 resets the shift to 0 and gives frame 2 itself again.
        assertEquals(0, s.getCurrentAnimSeqIndex());
        assertEquals(0, s.getCurNeededXTranslation());
        assertSame(frames[2], s.getCurrentImage());

        // The constructor accepts entry 3; the test expects the error only from nextAnimIndex.
        Sprite bad = new Sprite(frames, new int[] {0, 3});
        try {
            bad.nextAnimIndex();
            fail();
        } catch (IllegalArgumentException e) {
            // entry 3 lies outside the three-frame strip
        }
    }

    @Test
    public void collisions() {
        BufferedImage[] frames = {numbered(10, 10)};
        Sprite a = new Sprite(frames);
        Sprite b = new Sprite(frames);
        // Rectangles that meet at (10, 10) count as colliding, while an 11-pixel gap on x or a
        // 20-pixel gap on y does not.
        assertTrue(a.boundingRectangleCollide(0, 0, b, 10, 10));
        assertFalse(a.boundingRectangleCollide(0, 0, b, 11, 0));
        assertFalse(a.boundingRectangleCollide(0, 20, b, 0, 0));
        // fullCollide answers false when the rectangles do not meet, and throws once they overlap.
        assertFalse(a.fullCollide(0, 0, b, 0, 11));
        try {
            a.fullCollide(0, 0, b, 5, 5);
            fail();
        } catch (UnsupportedOperationException e) {
            // pixel collision of overlapping sprites is not there
        }
    }

    @Test
    public void componentsShowTheirImageInAFrame() throws Exception {
        BufferedImage red = Utils.createBufferedImage(20, 10);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 20, 10);
        // Two 4 by 8 frames; EXPAND(2, 2) makes the sprite 7 by 15, by the same rule that made the
        // expanded 4-wide image 7 wide.
        BufferedImage[] frames = new ImageStrip(numbered(8, 8), 4, 8).getImageStrip();
        Sprite sprite = new Sprite(frames, null, new Transformation[] {Transformation.EXPAND(2, 2)});

        ImageComponent image = new ImageComponent(red);
        SpriteComponent spriteComponent = new SpriteComponent(sprite);
        assertEquals(new Dimension(20, 10), image.getPreferredSize());
        assertEquals(new Dimension(7, 15), spriteComponent.getPreferredSize());
        // A null image gives a zero preferred size rather than an error.
        assertEquals(new Dimension(0, 0), new ImageComponent(null).getPreferredSize());

        Frame frame = new Frame("game");
        // A null layout keeps the bounds set below, so screen positions follow from the frame
        // origin.
        frame.setLayout(null);
        frame.setUndecorated(true);
        image.setBounds(0, 0, 20, 10);
        spriteComponent.setBounds(40, 0, 7, 15);
        frame.add(image);
        frame.add(spriteComponent);
        frame.setBounds(100, 100, 80, 40);
        try {
            frame.setVisible(true);
            // waitForIdle and the sleeps give the window time to appear and to paint after the
            // repaint run on the event thread.
            Robot robot = new Robot();
            robot.waitForIdle();
            Thread.sleep(500);
            EventQueue.invokeAndWait(frame::repaint);
            robot.waitForIdle();
            Thread.sleep(300);
            Point at = frame.getLocationOnScreen();
            // Point (5, 5) lies in the red image; (42, 6) is pixel (2, 6) of the sprite, which,
            // doubled on both axes, comes from pixel (1, 3) of frame 0.
            assertEquals(0xffff0000, robot.getPixelColor(at.x + 5, at.y + 5).getRGB());
            // sprite frame 0, pixel (0, 0) doubled: black with green 0 and blue 0
            assertEquals(frames[0].getRGB(1, 3), robot.getPixelColor(at.x + 42, at.y + 6).getRGB());
        } finally {
            // Disposing in finally closes the window even when an assertion fails.
            frame.dispose();
        }
    }

    @Test
    public void convertToBufferedImage() {
        BufferedImage img = numbered(3, 2);
        BufferedImage copy = Utils.convertToBufferedImage(img);
        assertEquals(3, copy.getWidth());
        assertEquals(img.getRGB(2, 1), copy.getRGB(2, 1));
        assertEquals(5, Utils.createBufferedImage(5, 6).getWidth());
        // a producer that never delivers: the size stays unknown
        Image unknown = Toolkit.getDefaultToolkit().createImage(new java.awt.image.ImageProducer() {
            public void addConsumer(java.awt.image.ImageConsumer ic) { }
            public boolean isConsumer(java.awt.image.ImageConsumer ic) { return false; }
            public void removeConsumer(java.awt.image.ImageConsumer ic) { }
            public void startProduction(java.awt.image.ImageConsumer ic) { }
            public void requestTopDownLeftRightResend(java.awt.image.ImageConsumer ic) { }
        });
        // With no pixels ever delivered the image reports no size, and conversion throws rather
        // than guessing one.
        try {
            Utils.convertToBufferedImage(unknown);
            fail();
        } catch (IllegalArgumentException e) {
            // the size is not known
        }
        // A negative translation makes transform return null.
        assertNull(Transformation.NONE.transform(numbered(1, 1), -1, 0));
    }
}
