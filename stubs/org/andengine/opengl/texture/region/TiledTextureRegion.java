// Stand-in for the AndEngine GLES2 engine: an image split into columns x rows equal tiles
// (row-major); its width and height are one tile's.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion extends TextureRegion {
	private final int mTileColumns, mTileRows;

	/** pWidth and pHeight are the whole image's. */
	public TiledTextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pWidth,
			final float pHeight, final int pTileColumns, final int pTileRows, final String pAssetPath) {
		super(pTexture, pTextureX, pTextureY, pWidth / pTileColumns, pHeight / pTileRows, pAssetPath);
		if (pTileColumns < 1 || pTileRows < 1) {
			throw new IllegalArgumentException("A tiled region needs at least one column and one row.");
		}
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
	}

	public int getTileCount() {
		return this.mTileColumns * this.mTileRows;
	}
}
