package com.sun.awt.game;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/** 
 * SpriteComponent is a very simple Component that displays a single sprite.
 * The sprite choosen may be set and retrieved.
 */
@SuppressWarnings("serial")
public class SpriteComponent extends Component {
		
	private Sprite sprite = null;

	
    /**
     * Follows the sprite's current frame, including its transformation, and may trigger computing
     * it.
     */
    public Dimension getPreferredSize() {
    	if (sprite != null)
        	return new Dimension(sprite.getCurrentImage().getWidth(this),
        	                     sprite.getCurrentImage().getHeight(this));
    	return new Dimension(0, 0);    	
    }

    public SpriteComponent(Sprite sprite) {
		this.sprite = sprite;
	}

	/**
	 * Draws at the origin without the sprite's needed translation. Nothing here repaints when the
	 * sprite animates.
	 */
	public void paint(Graphics g) {
		if (sprite != null)
			g.drawImage(sprite.getCurrentImage(), 0, 0, this);
	}	
	
	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}
	
	public Sprite getSprite() {
		return sprite;
	}
}
