package org.dvb.ui;

import java.awt.Color;
import java.awt.Graphics2D;

/** 
 * This class is used to draw on a {@link org.dvb.ui.DVBBufferedImage DVBBufferedImage}.
 */
public abstract class DVBGraphics extends Graphics2D {


    /**
     * The size and configuration of the image is specified
     * in the constructor of the image class.
     *
     * @see org.dvb.ui.DVBBufferedImage
     */
    protected DVBGraphics() {}

    //*****************************************************************************
    // Methods
    //*****************************************************************************

    /**
     * Returns an array of predefined AlphaComposite rule constants
     * representing the AlphaComposite rules available with a DVBGraphics.
     *
     * @return an array of predefined AlphaComposite rule constants available
     * with a DVBGraphics.
     */
    public abstract int[] getAvailableCompositeRules();
    
	/**
     * Attempts to produce a DVBColor object matching the given
     * java.awt.Color parameter.
     *
     * The returned DVBColor is identical to the given Color c.
     *
     * @return a DVBColor object that is equivalent to the given Color object.
     */
    public DVBColor getBestColorMatch(Color c) {
		// This always builds a new DVBColor from c. No lookup of a nearer displayable color is
		// done.
		return new DVBColor(c);
    } 


    /**
     * Gets the current AWT Color of this graphics context.
     *
     * @return A <code>Color</code> representing the current
     * AWT Color.
     */
    public abstract Color getColor();


	/**
     * Gets the current DVBAlphaComposite of this graphics context.
     *
     * @return A <code>DVBAlphaComposite</code> representing the current
     * composite used in this Graphics context.
     */
    public abstract DVBAlphaComposite getDVBComposite();
    
    /**
     * Stays -1 until a DVBBufferedImage passes its type in through setType.
     */
    private int type = -1;

    /**
     * Package-private, so only classes in org.dvb.ui can change the type.
     */
    void setType(int type) {
    	this.type = type;
	}
	
    /**
     * Returns the type for this DVBGraphics
     */
    public int getType() {
    	return type;
    }

    /**
     * Set the color to the given color.
     *
     * @param c The new color to use.
     *
     */
    public abstract void setColor(Color c);

	/**
     * Sets the AlphaComposite value to be used in this Graphics object when
     * rendering graphics operations.
     *
     * The new composite value will replace the existing composite value.
     *
     * @param comp the given  DVBAlphaComposite to be set for this Graphics
     * context.
     *
     * @throws UnsupportedDrawingOperationException if the given
     *  DVBAlphaComposite is not supported by this Graphics context.
     *
     *
     */
    public abstract void setDVBComposite(DVBAlphaComposite comp)
                        throws UnsupportedDrawingOperationException;

    
    
    //*****************************************************************************
    // Override of Graphics2D
    //*****************************************************************************

	
	/**
     * A string representation of this DVBGraphics. This method is intended to
     * be used only for debugging purposes.
     *
     * @return A String describing this DVBGraphics.
     */
    public String toString() {  
    
		// The composite is read twice, once here for the rule and once below for the alpha.
		int rule = getDVBComposite().getRule();
		String ruleString = null;
		// Rules other than CLEAR, SRC and SRC_OVER leave ruleString null, which the buffer appends
		// as the text "null".
		switch (rule) {
			case DVBAlphaComposite.CLEAR:
				ruleString = "CLEAR";
				break;
			case DVBAlphaComposite.SRC:
				ruleString = "SRC";
				break;
			case DVBAlphaComposite.SRC_OVER:
				ruleString = "SRC_OVER";
		}
		
		
		
        return new StringBuffer("\nDVBGraphics  [font = ").append(getFont())
                                .append(" ]\n")
                                .append("a DVBColor : ").append(getColor())
                                .append("\na DVBAlphaComposite : Rule = ").append(ruleString)
                                .append(" ,Alpha = ").append(getDVBComposite().getAlpha())
                                .append("f ]")
                                .toString();

    }
	

}
