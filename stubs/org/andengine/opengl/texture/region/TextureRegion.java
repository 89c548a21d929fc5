// Stand-in for the AndEngine GLES2 engine: a rectangle of a texture holding one image.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
	private final ITexture mTexture;
	private final float mTextureX, mTextureY, mWidth, mHeight;
	private final String mAssetPath;

	/**
	 * The asset path argument is an addition of this stub; AndEngine's constructor takes the
	 * texture, position and size only.
	 */
	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pWidth,
			final float pHeight, final String pAssetPath) {
		this.mTexture = pTexture;
		this.mTextureX = pTextureX;
		this.mTextureY = pTextureY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mAssetPath = pAssetPath;
	}

	@Override
	public float getWidth() {
		return this.mWidth;
	}

	@Override
	public float getHeight() {
		return this.mHeight;
	}

	@Override
	public String getAssetPath() {
		return this.mAssetPath;
	}

	@Override
	public String toString() {
		return "TextureRegion(" + this.mAssetPath + ", " + this.mWidth + "x" + this.mHeight + " at " + this.mTextureX + "," + this.mTextureY + ")";
	}
}
