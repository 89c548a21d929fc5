// Stand-in for the AndEngine GLES2 engine: keeps the fonts that were loaded.
package org.andengine.opengl.font;

import java.util.ArrayList;
import java.util.List;

public class FontManager {
	private final List<Font> mFonts = new ArrayList<>();

	public void loadFont(final Font pFont) {
		if (!this.mFonts.contains(pFont)) {
			this.mFonts.add(pFont);
		}
	}

	public void unloadFont(final Font pFont) {
		this.mFonts.remove(pFont);
	}
}
