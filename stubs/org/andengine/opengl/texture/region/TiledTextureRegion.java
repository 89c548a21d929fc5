// Stand-in for the AndEngine GLES2 engine: an image split into columns x rows equal tiles
// (row-major); its width and height are one tile's.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion implements ITextureRegion {
	private final ITexture mTexture;
	private final float mTextureX, mTextureY, mTileWidth, mTileHeight;
	private final int mTileColumns, mTileRows;
	private final String mAssetPath;

	/** pWidth and pHeight are the whole image's. */
	public TiledTextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pWidth,
			final float pHeight, final int pTileColumns, final int pTileRows, final String pAssetPath) {
		if (pTileColumns < 1 || pTileRows < 1) {
			throw new IllegalArgumentException("A tiled region needs at least one column and one row.");
		}
		this.mTexture = pTexture;
		this.mTextureX = pTextureX;
		this.mTextureY = pTextureY;
		this.mTileWidth = pWidth / pTileColumns;
		this.mTileHeight = pHeight / pTileRows;
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
		this.mAssetPath = pAssetPath;
	}

	@Override
	public float getWidth() {
		return this.mTileWidth;
	}

	@Override
	public float getHeight() {
		return this.mTileHeight;
	}

	@Override
	public String getAssetPath() {
		return this.mAssetPath;
	}

	public int getTileCount() {
		return this.mTileColumns * this.mTileRows;
	}

	@Override
	public String toString() {
		return "TiledTextureRegion(" + this.mAssetPath + ", " + this.mTileColumns + "x" + this.mTileRows + " tiles of "
				+ this.mTileWidth + "x" + this.mTileHeight + " at " + this.mTextureX + "," + this.mTextureY + ")";
	}
}
