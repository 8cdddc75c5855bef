package com.sun.awt.game;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/** 
 * ImageComponent is a very simple Component that displays a single image.
 * The image choosen may be set and retrieved.
 */
@SuppressWarnings("serial")
public class ImageComponent extends Component {
		
	private Image theme = null;

	
    /**
     * With no image the preferred size is 0x0; an image that is still loading can report -1 for
     * its width and height.
     */
    public Dimension getPreferredSize() {
    	if (theme != null)
        	return new Dimension(theme.getWidth(this), theme.getHeight(this));    	
    	return new Dimension(0, 0);    	
    }
	
	public ImageComponent(Image theme) {
		this.theme = theme;
	}

	/**
	 * Draws the image unscaled at the origin and draws nothing while theme is null.
	 */
	public void paint(Graphics g) {
		if (theme != null)
			g.drawImage(theme, 0, 0, this);
	}	
	
	public void setTheme(Image theme) {
		this.theme = theme;
	}
	
	public Image getTheme() {
		return theme;
	}
	
}
