/*
 * Host stand-in for the platform's image peer interface. Nothing is called through it.
 */
package sun.awt.image;

public interface BufferedImagePeer {
}
