/*
 * Provides the single graphics configuration that STUBGraphicsDevice builds for itself. It hands
 * back a colour model held in one field and identity transforms for both the default and the
 * normalizing transform. It also holds a mapping from a colour model's pixel size to a
 * BufferedImage type constant.
 */
package java.awt;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;

class STUBDefaultGraphicsConfiguration extends STUBGraphicsConfiguration {
    private ColorModel colorModel;

    STUBDefaultGraphicsConfiguration(STUBGraphicsDevice gd) {
        super(gd);
        getColorModel();
    }

    /**
     * @see java.awt.GraphicsConfiguration#getColorModel
     */
    public synchronized ColorModel getColorModel() {
        if (colorModel == null) {
            //Just fake it for now.
        }
        return colorModel;
    }

    /**
     * Ignores the requested transparency, so every transparency level gets the same model as the
     * no-argument form.
     */
    public ColorModel getColorModel(int transparency) {
        return getColorModel();
    }

    public AffineTransform getDefaultTransform() {
        return new AffineTransform();
    }

    public AffineTransform getNormalizingTransform() {
        return new AffineTransform();
    }

    /**
     * Pixel sizes not matched below keep TYPE_CUSTOM, and so do 8-bit models that are not
     * IndexColorModel.
     */
    private int toBufferedImageType(ColorModel cm)
    {
        int type = BufferedImage.TYPE_CUSTOM;
        switch (cm.getPixelSize()) {
            case 8:
                if (cm instanceof IndexColorModel) {
                    type = BufferedImage.TYPE_BYTE_INDEXED;
                }
                break;
            case 15:
                type = BufferedImage.TYPE_USHORT_555_RGB;
                break;
            case 16:
                type = BufferedImage.TYPE_USHORT_565_RGB;
                break;
            case 24:
                type = BufferedImage.TYPE_INT_RGB;
                if (cm instanceof DirectColorModel) {
                    DirectColorModel dcm = (DirectColorModel)cm;
                    int blue_mask = dcm.getBlueMask();
                    // A blue mask in the top colour byte means the order is BGR: a mask of
                    // 0xff0000 yields TYPE_INT_BGR, while 0x0000ff leaves TYPE_INT_RGB.
                    if ((blue_mask & 0xff0000) != 0) {
                        //Not really RGB but a byte-packed BGR (e.g. ColorModel)
                        type = BufferedImage.TYPE_INT_BGR;
                    }
                }
                break;
            case 32:
                if (cm.isAlphaPremultiplied()) {
                    type = BufferedImage.TYPE_INT_ARGB_PRE;
                }
                else {
                    type = BufferedImage.TYPE_INT_ARGB;
                }
                break;
        }
        return type;
    }
}
