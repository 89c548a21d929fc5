// Stand-in for the AndEngine GLES2 engine: makes Fonts from TTF asset files.
package org.andengine.opengl.font;

import android.content.res.AssetManager;

import java.io.IOException;

import org.andengine.opengl.texture.ITexture;

public final class FontFactory {
	private static String sAssetBasePath = "";

	private FontFactory() {
	}

	/** @param pAssetBasePath empty, or ending with '/'; read by each later create call. */
	public static void setAssetBasePath(final String pAssetBasePath) {
		if (!pAssetBasePath.isEmpty() && !pAssetBasePath.endsWith("/")) {
			// Throws IllegalArgumentException here, where AndEngine throws IllegalStateException
			// for the same path.
			throw new IllegalArgumentException("pAssetBasePath must end with '/' or be empty.");
		}
		sAssetBasePath = pAssetBasePath;
	}

	/** @throws RuntimeException (unchecked) if the asset file is missing. */
	public static Font createFromAsset(final FontManager pFontManager, final ITexture pTexture, final AssetManager pAssetManager,
			final String pAssetPath, final float pSize, final boolean pAntiAlias, final int pColor) {
		final String path = sAssetBasePath + pAssetPath;
		try {
			// The anti-alias flag and colour build no typeface or glyph texture here.
			pAssetManager.open(path).close(); // only checks that the file exists
			return new Font(pFontManager, pTexture, path, pSize, pColor);
		} catch (final IOException e) {
			throw new RuntimeException("Font asset not found: " + path, e);
		}
	}
}
