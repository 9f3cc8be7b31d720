import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Caches character widths per font, shared through getInstance so each equal font is measured
 * once.
 */
public final class FontWidthCache {

	/**
	 * A vector of recently-created instances
	 */
	private static Vector instances = new Vector();

	/**
	 * The fonts of the cached instances, at the same indexes
	 */
	private static Vector fonts = new Vector();

	/**
	 * The linked font
	 */
	private Font font;

	/**
	 * The cached width data
	 */
	private byte[][] widthCache;

	/** 
	 * Returns the cache for a font, creating it if needed
	 */
	public static FontWidthCache getInstance(Font theFont) {
		// Linear search; the two vectors stay index-aligned because they are only appended
		// together.
		for (int i = 0; i < instances.size(); ++i) {
			if (fonts.elementAt(i).equals(theFont)) {
				return(FontWidthCache)instances.elementAt(i);
			}
		}
		fonts.addElement(theFont);
		FontWidthCache fwc;
		instances.addElement(fwc = new FontWidthCache(theFont));
		return fwc;
	}

	/** 
	 * Creates a FontWidthCache
	 */
	private FontWidthCache(Font theFont) {
		font = theFont;
		widthCache = new byte[256][];
		for (int i = 0; i < 256; ++i) {
			widthCache[i] = null;
		}
	}

	public final int charWidth(char ch) {
		// The high byte picks a page of 256 entries, allocated only when a character from it is
		// first measured.
		int codePointFirstByte = (ch >> 8) & 0xff;
		int codePointSecondByte = ch & 0xff;
		if (widthCache[codePointFirstByte] == null) {
			widthCache[codePointFirstByte] = new byte[256];
			for (int i = 0; i < 256; ++i) {
				// -1 marks an unmeasured width.
				widthCache[codePointFirstByte][i] = -1;
			}
		}
		if (widthCache[codePointFirstByte][codePointSecondByte] == -1) {
			widthCache[codePointFirstByte][codePointSecondByte] 
				= (byte)font.charWidth(ch);
		}
		return widthCache[codePointFirstByte][codePointSecondByte];
	}

}
