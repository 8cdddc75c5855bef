/*
 * A Color with alpha, built from four channels or copied channel by channel, alpha included, from
 * another Color.
 */
package org.dvb.ui;

import java.awt.Color;

/**
 * A colour with alpha.
 */
public class DVBColor extends Color {

    public DVBColor(int r, int g, int b, int a) {
        super(r, g, b, a);
    }

    public DVBColor(Color c) {
        super(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
    }
}
