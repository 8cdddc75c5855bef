/*
 * Uses DVBBufferedImage as an xlet would. Pixels are read and written singly and by region, and
 * subimages share pixels with their parent. After dispose the sizes read -1 and pixel access
 * throws. Coordinates or rectangles outside the image are refused.
 */
package org.dvb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/** DVB buffered images as an xlet uses them. */
public class DVBBufferedImageTest {

    @Test
    public void pixelsSubimagesAndDispose() throws Exception {
        DVBBufferedImage img = new DVBBufferedImage(4, 3);
        assertEquals(0x00ffffff, img.getRGB(3, 2)); // transparent white
        img.setRGB(1, 1, 0xff112233);
        assertEquals(0xff112233, img.getRGB(1, 1));
        // No array is passed, so a new one is made for the whole row y = 1. Its entry 1 is pixel
        // (1,1).
        int[] row = img.getRGB(0, 1, 4, 1, null, 0, 4);
        assertEquals(0xff112233, row[1]);

        DVBBufferedImage sub = img.getSubimage(1, 1, 3, 2);
        assertEquals(3, sub.getWidth());
        assertEquals(0xff112233, sub.getRGB(0, 0));
        // Subimage point (2,1) is image point (1 + 2, 1 + 1) = (3,2).
        sub.setRGB(2, 1, 0xffabcdef);
        assertEquals(0xffabcdef, img.getRGB(3, 2)); // pixels are shared
        assertEquals("DVBBufferedImage : [ Width = 4, Height = 3, Type = TYPE_BASE (21) ]", img.toString());
        assertEquals("DVBBufferedImage : [ Width = 3, Height = 2, Type = TYPE_ADVANCED (20) ]",
                     new DVBBufferedImage(3, 2, DVBBufferedImage.TYPE_ADVANCED).toString());

        img.dispose();
        assertEquals(-1, img.getWidth());
        assertEquals(-1, img.getHeight(null));
        assertNull(img.getGraphics());
        assertNull(img.getSubimage(0, 0, 1, 1));
        try {
            img.getRGB(0, 0);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            // disposed
        }
        // A second dispose is accepted without an exception.
        img.dispose();
    }

    @Test
    public void boundsAreRefused() throws Exception {
        DVBBufferedImage img = new DVBBufferedImage(4, 3);
        // Valid points have x from 0 to 3 and y from 0 to 2, and each listed point is one step
        // outside.
        for (int[] p : new int[][] {{-1, 0}, {0, -1}, {4, 0}, {0, 3}}) {
            try {
                img.getRGB(p[0], p[1]);
                fail(p[0] + "," + p[1]);
            } catch (ArrayIndexOutOfBoundsException e) {
                // outside the image
            }
        }
        // Each rectangle starts outside the image or ends past its edge: 1 + 4 = 5 > 4 across, 1 +
        // 3 = 4 > 3 down.
        for (int[] r : new int[][] {{-1, 0, 1, 1}, {0, -1, 1, 1}, {1, 0, 4, 1}, {0, 1, 1, 3}}) {
            try {
                img.getSubimage(r[0], r[1], r[2], r[3]);
                fail(java.util.Arrays.toString(r));
            } catch (DVBRasterFormatException e) {
                // outside the image
            }
        }
        try {
            img.setRGB(4, 0, 0);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            // outside the image
        }
    }
}
