/*
 * Graphics that keeps state but draws nothing: every draw and fill returns at once, and each
 * drawImage reports true as if the image were complete. Colour and font live in the offscreen
 * image's foreground and font fields when there is one, so every graphics on the same image shares
 * them, and in this object otherwise. The clip is stored in device space and converted through the
 * current translation on the way in and out; create copies the clip rectangle, so a child can
 * narrow its own clip without changing the parent's.
 */
package java.awt;

import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

import sun.font.FontDesignMetrics;

/**
 * The stub toolkit's graphics for a window or an offscreen image. It keeps its state (colour,
 * font, clip and translation; colour and font in the offscreen image's fields when it draws on
 * one) and, like the rest of the stub toolkit, stores no pixels.
 */
class STUBGraphics extends Graphics {
    /**
     * Null for a window's graphics; decides whether colour and font are kept here or in the image.
     */
    private final STUBOffscreenImage image;
    private Color color;
    private Font font;
    /**
     * Null in paint mode; stored only, since no drawing reads it.
     */
    private Color xorColor;
    /** The clip in device space, or null for none. */
    private Rectangle clip;
    private int originX;
    private int originY;

    /**
     * Copies the window's foreground and font as they are now, either of which may be null; later
     * changes to the window do not reach this graphics.
     */
    STUBGraphics(Window window) {
        image = null;
        color = window.getForeground();
        font = window.getFont();
    }

    /**
     * Leaves the colour and font fields null, since getColor and getFont read the image instead.
     */
    STUBGraphics(STUBOffscreenImage image) {
        this.image = image;
    }

    /**
     * The image is shared, so a colour or font set on a copy of an image's graphics shows in the
     * original; a copy of a window's graphics gets its own.
     */
    private STUBGraphics(STUBGraphics g) {
        image = g.image;
        color = g.color;
        font = g.font;
        xorColor = g.xorColor;
        clip = g.clip == null ? null : new Rectangle(g.clip);
        originX = g.originX;
        originY = g.originY;
    }

    public Graphics create() {
        return new STUBGraphics(this);
    }

    public void translate(int x, int y) {
        // Translations add up: translate(10, 5) then translate(-3, 0) leaves the origin at (7, 5).
        originX += x;
        originY += y;
    }

    public Color getColor() {
        return image != null ? image.foreground : color;
    }

    public void setColor(Color c) {
        // A null colour is ignored and the previous one kept; setFont does the same with a null
        // font.
        if (c != null) {
            if (image != null) {
                image.foreground = c;
            } else {
                color = c;
            }
        }
    }

    public void setPaintMode() {
        xorColor = null;
    }

    public void setXORMode(Color c) {
        xorColor = c;
    }

    public Font getFont() {
        return image != null ? image.font : font;
    }

    public void setFont(Font f) {
        if (f != null) {
            if (image != null) {
                image.font = f;
            } else {
                font = f;
            }
        }
    }

    public FontMetrics getFontMetrics(Font f) {
        // Metrics come from the font's own design data, whatever this graphics' state.
        return FontDesignMetrics.getMetrics(f);
    }

    public Rectangle getClipBounds() {
        // A device clip of (50, 40, 100, 80) with origin (10, 20) comes back as (40, 20, 100, 80),
        // in a new Rectangle each time.
        return clip == null ? null : new Rectangle(clip.x - originX, clip.y - originY, clip.width, clip.height);
    }

    public void clipRect(int x, int y, int width, int height) {
        // With origin (10, 20), clipRect(0, 0, 30, 30) gives device (10, 20, 30, 30), intersected
        // with any existing clip; disjoint rectangles leave a clip with no area, not null.
        Rectangle r = new Rectangle(x + originX, y + originY, width, height);
        clip = clip == null ? r : clip.intersection(r);
    }

    public void setClip(int x, int y, int width, int height) {
        // Replaces the clip outright, with no intersection.
        clip = new Rectangle(x + originX, y + originY, width, height);
    }

    public Shape getClip() {
        return getClipBounds();
    }

    public void setClip(Shape shape) {
        if (shape == null) {
            clip = null;
        } else {
            // A non-rectangular shape is reduced to its bounding rectangle.
            Rectangle r = shape.getBounds();
            setClip(r.x, r.y, r.width, r.height);
        }
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void clearRect(int x, int y, int width, int height) {
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public void drawOval(int x, int y, int width, int height) {
    }

    public void fillOval(int x, int y, int width, int height) {
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    }

    public void drawString(String str, int x, int y) {
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        // True tells the caller the image is fully drawn, so no observer is asked to wait.
        return true;
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return true;
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return true;
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
                             ImageObserver observer) {
        return true;
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
                             int sy2, ImageObserver observer) {
        return true;
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
                             int sy2, Color bgcolor, ImageObserver observer) {
        return true;
    }

    public void dispose() {
    }
}
