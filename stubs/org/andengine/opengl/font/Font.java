// Stand-in for the AndEngine GLES2 engine: a font from a TTF asset at a size and colour.
package org.andengine.opengl.font;

import org.andengine.opengl.texture.ITexture;

public class Font {
	private final FontManager mFontManager;
	private final ITexture mTexture;
	private final String mAssetPath;
	private final float mSize;
	private final int mColor;

	Font(final FontManager pFontManager, final ITexture pTexture, final String pAssetPath, final float pSize, final int pColor) {
		this.mFontManager = pFontManager;
		this.mTexture = pTexture;
		this.mAssetPath = pAssetPath;
		this.mSize = pSize;
		this.mColor = pColor;
	}

	/** The asset file, e.g. "font/U.TTF". */
	public String getAssetPath() {
		return this.mAssetPath;
	}

	public float getSize() {
		return this.mSize;
	}

	public void load() {
		this.mTexture.load();
		this.mFontManager.loadFont(this);
	}

	public void unload() {
		this.mTexture.unload();
		this.mFontManager.unloadFont(this);
	}
}
