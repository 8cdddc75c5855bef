package com.sun.awt.game;

import java.awt.image.BufferedImage;

/**
 * A <code>Sprite</code> has an image, which you may control by changing it's
 * current transformations - animation sequence (which image from the image
 * strip should be shown), transformation sequence (which transformation
 * should be applied to the current image),
 * which "frame" is displayed (current animation/transformation sequence
 * indexes), etc.
 */
public class Sprite {

    //Sprite is the "metadata" of the image - all information about how to display
    //the image - image strip, transformation, etc..
    private BufferedImage[] myImageStrip = null;
    /**
     * Entries are indices into myImageStrip; null means every frame is played in strip order.
     */
    private int[] animationSequence = null;
    private int currentAnimSeqIndex = 0;
    /**
     * Null means no transformation is applied.
     */
    private Transformation[] transformationSequence = null;
    private int currentTransIndex = 0;
    //Cache current image for performance
    private BufferedImage currentImage = null;
    //Translation applied to the current image by its transformation, so that
    //the transformed image fits at non-negative coordinates.
    private int curNeededXTranslation;
    /**
     * Both offsets belong to currentImage and are reset to 0 whenever the cache is cleared; they
     * stay 0 when no transformation applies.
     */
    private int curNeededYTranslation;

    /** Creates a new <code>Sprite</code> with the given
     * <code>ImageStrip</code>.
     * The animation sequence of the sprite will be the default one 
     * (every frame of the image strip in order).
     * The transformation sequence will be null.
     * @param imageStrip the ImageStrip to use
     * @exception java.lang.NullPointerException if imageStrip is null
     */
    public Sprite(BufferedImage[] imageStrip) {
        this(imageStrip, null);
    }

    /** Creates a new <code>Sprite</code> with the given
     * <code>ImageStrip</code>,
     * playing the frames of the image strip according to the given
     * animation sequence.
     * The transformation sequence will be null.
     * @param imageStrip the ImageStrip to use
     * @param animationSeq an int array indicating which frame of the image
     * strip should be displayed during animation.
     * @exception java.lang.NullPointerException if imageStrip is null
     */
    public Sprite(BufferedImage[] imageStrip, int[] animationSeq) {
        this(imageStrip, animationSeq, null);
    }

    /** Creates a new <code>Sprite</code> with the given
     * <code>ImageStrip</code>,
     * playing the frames of the image strip according to the given
     * animation sequence
     * and applying the given transformation sequence during animation.
     * @param imageStrip the ImageStrip to use
     * @param animationSeq an int array indicating which frame of the image
     * strip should be displayed during animation.
     * @param transformationSeq a Transformation array indicating which
     * transformation should be applied to the image during animation.
     * @exception java.lang.NullPointerException if imageStrip is null
     */
    public Sprite(BufferedImage[] imageStrip, int[] animationSeq, Transformation[] transformationSeq) {
        init(imageStrip, animationSeq, transformationSeq);
    }

    /**
     * The arrays are kept by reference, not copied, so later changes to them by the caller affect
     * this sprite.
     */
    private void init(BufferedImage[] imageStrip, int[] animationSeq, Transformation[] transformationSeq) {
        if (imageStrip == null) {
            throw new NullPointerException();
        }
        myImageStrip = imageStrip;
        setAnimationSequence(animationSeq);
        setTransformationSequence(transformationSeq);
    }

    /**
     * Returns the number of different image frames that can be used to display
     * the sprite.
     */
    public int getFrameCount() {
        return myImageStrip.length;
    }

    /**
     * Returns the length of an animation cycle.
     */
    public int getAnimationSequenceLength() {
        // With no sequence, the cycle length is the number of frames in the strip.
        return animationSequence == null ? getFrameCount() : animationSequence.length;
    }

    /**
     * Returns the length of a transformation cycle
     */
    public int getTransformationSequenceLength() {
        // A length of 0 keeps nextTransIndex from moving the index.
        return transformationSequence == null ? 0 : transformationSequence.length;
    }

    /**
     * Moves both the Animation-Sequence index and the Transformation-Sequence
     * index to the next image.
     * You can use this in each step of your animation.
     */
    public void animate() {
        nextAnimIndex();
        nextTransIndex();
    }

    /**
     * Moves to the next frame in the animation cycle.
     * The index "wraps around."  When the end is reached,
     * the value is reset to 0.
     */
    public void nextAnimIndex() {
        // Guards the modulo against a zero length, which happens when the strip is empty and there
        // is no sequence.
        if (getAnimationSequenceLength() > 0) {
            currentAnimSeqIndex = (currentAnimSeqIndex + 1) %
                    getAnimationSequenceLength();
            // Only the entry being moved to is checked, and the index has already advanced when
            // the exception is thrown.
            if (animationSequence != null
                    && animationSequence[currentAnimSeqIndex] >= getFrameCount()) {
                throw new IllegalArgumentException(
                        "animationSequence[currentAnimSeqIndex] >= getFrameCount()");
            }
        }
        // Clears the cache so that the next getCurrentImage call rebuilds the image for the new
        // index.
        setCurrentImage(null, 0, 0);
    }

    /**
     * go to next state. When the end reached the value reset to 0
     */
    public void nextTransIndex() {
        // if transformation is empty, just do nothing
        if (getTransformationSequenceLength() > 0) {
            currentTransIndex = (currentTransIndex + 1) %
                    getTransformationSequenceLength();
        }
        setCurrentImage(null, 0, 0);
    }

    /**
     * Gets the current Animation-Sequence index
     */
    public int getCurrentAnimSeqIndex() {
        return currentAnimSeqIndex;
    }

    /**
     * Gets the current Transformation-Sequence index
     */
    public int getCurrentTransIndex() {
        return currentTransIndex;
    }

    /**
     * Gets the image matching the two sequence-indexes
     */
    public BufferedImage getCurrentImage() {
        // The same instance is returned until an index or sequence changes.
        if (currentImage != null) {
            return currentImage;
        }
        //first pick the image
        if (animationSequence != null) {
            // An entry outside the strip throws ArrayIndexOutOfBoundsException here.
            currentImage = myImageStrip[animationSequence[currentAnimSeqIndex]];
        } else {
            currentImage = myImageStrip[currentAnimSeqIndex];
        }
        //then apply the current transformation, if any
        if (transformationSequence != null) {
            Transformation trans = transformationSequence[currentTransIndex];
            //the identity transformation leaves the image unchanged
            if (!trans.equals(Transformation.NONE)) {
                // Offsets are computed from the untransformed frame; ROTATE_180 on a 32x32 frame
                // gives 31 and 31.
                int transOffX = trans.calcNeededXTranslation(currentImage);
                int transOffY = trans.calcNeededYTranslation(currentImage);
                // Stores the image and the offsets together so that the getters match the cached
                // image.
                setCurrentImage(trans.transform(currentImage, transOffX, transOffY), transOffX, transOffY);
            }
        }
        return currentImage;
    }

    /**Helper method to hide all the work needed when setting current image.*/
    private void setCurrentImage(BufferedImage image, int xTranslation, int yTranslation) {
        currentImage = image;
        curNeededXTranslation = xTranslation;
        curNeededYTranslation = yTranslation;
    }

    /** Set the animation sequence.
     * <p>The sequence is an array of integers.  Each integer
     * indicates a frame of the image strip to display.
     * When the last index of the sequence is reached,
     * the animation sequence index gets reset to zero and the
     * animation sequence is replayed.
     * <p>If the supplied sequence is null, then the default animation-sequence
     * is used (see description of the constructor).
     * <p>See also the constructor:
     * <pre>Sprite(BufferedImage[] imageStrip, int[] animationSequence);</pre>
     */
    public void setAnimationSequence(int[] animationSeq) {
        // Resets the index to 0; entries are not validated here.
        currentAnimSeqIndex = 0;
        animationSequence = animationSeq;
        setCurrentImage(null, 0, 0);
    }

    /**
     * Set the transformation sequence.
     * <p>See the constructor:
     * <pre>Sprite(BufferedImage[] imageStrip, int[] animationSequence, Transformation[] transformationSequence);</pre>
     * for a description.
     */
    public void setTransformationSequence(Transformation[] transformationSeq) {
        // Clearing the cache here also resets the stored offsets to 0.
        currentTransIndex = 0;
        transformationSequence = transformationSeq;
        setCurrentImage(null, 0, 0);
    }

    /**
     * Return the needed x translation for transformations or other manipulation
     * like Rotate.
     */
    public int getCurNeededXTranslation() {
        return curNeededXTranslation;
    }

    /**
     * Return The needed translation for transformation or other manipulation
     * like Rotate etc.
     */
    public int getCurNeededYTranslation() {
        return curNeededYTranslation;
    }

    /** Checks for only a bounding rectangle collision with another sprite.
     * @param thisX the x-offset of this sprite's upper left corner.
     * @param thisY the y-offset of this sprite's upper left corner.
     * @param that the sprite to check for collission with.
     * @param thatX the x-offset of that sprite's upper left corner.
     * @param thatY the y-offset of that sprite's upper left corner.
     * @return true if a collision was detected, false otherwise
     */
    public boolean boundingRectangleCollide(int thisX, int thisY,
            Sprite that, int thatX, int thatY) {
        // May compute and cache the current image of both sprites. Positions are used as passed;
        // the needed translations are not added.
        BufferedImage thisImage = this.getCurrentImage();
        BufferedImage thatImage = that.getCurrentImage();

        int thisWidth = thisImage.getWidth(Utils.nullImageObserver);
        int thisHeight = thisImage.getHeight(Utils.nullImageObserver);
        int thatWidth = thatImage.getWidth(Utils.nullImageObserver);
        int thatHeight = thatImage.getHeight(Utils.nullImageObserver);

        final int thisRight = thisX + thisWidth;
        final int thatRight = thatX + thatWidth;
        final int thisBottom = thisY + thisHeight;
        final int thatBottom = thatY + thatHeight;

        // Edges are inclusive: a 10-wide sprite at x=0 and one at x=10 count as colliding.
        if ((thisBottom < thatY) || (thisY > thatBottom) ||
                (thisRight < thatX) || (thisX > thatRight)) {
            return false;
        }
        return true;
    }

    /** Checks for a full collision with another sprite.
     * Pixel level collision detection is not supported: if the bounding
     * rectangles of the two sprites overlap, an
     * <code>UnsupportedOperationException</code> is thrown.
     * @param thisX the x-offset of this sprite's upper left corner.
     * @param thisY the y-offset of this sprite's upper left corner.
     * @param that the sprite to check for collission with.
     * @param thatX the x-offset of that sprite's upper left corner.
     * @param thatY the y-offset of that sprite's upper left corner.
     * @return false if the bounding rectangles don't overlap
     */
    public boolean fullCollide(int thisX, int thisY,
            Sprite that, int thatX, int thatY) {
        // Uses the same inclusive rectangle test; an overlap throws, so only false is ever
        // returned.
        BufferedImage thisImage = this.getCurrentImage();
        BufferedImage thatImage = that.getCurrentImage();

        int thisWidth = thisImage.getWidth(Utils.nullImageObserver);
        int thisHeight = thisImage.getHeight(Utils.nullImageObserver);
        int thatWidth = thatImage.getWidth(Utils.nullImageObserver);
        int thatHeight = thatImage.getHeight(Utils.nullImageObserver);

        int thisRight = thisX + thisWidth;
        int thatRight = thatX + thatWidth;
        int thisBottom = thisY + thisHeight;
        int thatBottom = thatY + thatHeight;

        if ((thisBottom >= thatY) && (thisY <= thatBottom) &&
                (thisRight >= thatX) && (thisX <= thatRight)) {

            throw new UnsupportedOperationException();
        }
        return false;
    }
}
