/*
 * Creates BDFont instances from a URL, with or without raw font bytes, and keeps the BDFont
 * default font behind the class lock. It asks the local GraphicsEnvironment about glyph coverage
 * through reflection, because those query methods are looked up by name at run time.
 */
package misc.bluray.jvmbi;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;

import sun.awt.BDFont;

public class FontHandler {

	public static Font createFont(byte[] fontData, URL url, String name, int style, int size) throws IOException {
		return new BDFont(url, fontData, name, style, size);
	}
	public static Font createFont(URL url, String name, int style, int size) throws IOException {
		return new BDFont(url, name, style, size);
	}

	public static void destroyFont(Font font) {
		System.err.println("FontHandler: No Font Handler destroy implemented yet");

	}

	public static int[] getSupportedCharacterRanges(Font font) {
		int[] res = null;
		try {
			Object obj = GraphicsEnvironment.getLocalGraphicsEnvironment();
			Class c = obj.getClass();
			// The method is looked up on the environment's runtime class. If it is absent, or the
			// call fails in any other way, the error is printed and null is returned.
			Method m = c.getMethod("getSupportedCharacterRanges", Font.class);
			res = (int[])m.invoke(obj, font);
		} catch(Exception e) {
		    e.printStackTrace();
		}
		return res;
	}

	public static boolean isCharAvailable(Font font, char c) {
		boolean res = false;
		try {
			Object obj = GraphicsEnvironment.getLocalGraphicsEnvironment();
			Class clz = obj.getClass();
			Method m = clz.getMethod("isCharAvailable", Font.class, char.class);
			// Unboxing the Boolean means a null result also lands in the catch, so the answer
			// stays false.
			res = (Boolean)m.invoke(obj, font, c);
		} catch(Exception e) {
		    e.printStackTrace();
		}
		return res;
	}

	public static synchronized void setDefaultFont(Font font) {
		BDFont.setDefaultFont(font);
	}

	public static synchronized Font getDefaultFont() {
		return BDFont.getDefaultFont();
	}

}
