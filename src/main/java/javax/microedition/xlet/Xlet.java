package javax.microedition.xlet;

/**
 * The PBP xlet interface. The xlet manager only tests for it, to refuse such xlets.
 */
public interface Xlet {
}
