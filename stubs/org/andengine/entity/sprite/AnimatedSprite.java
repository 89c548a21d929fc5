// Stand-in for the AndEngine GLES2 engine: a sprite showing one tile of a tiled region, which can
// cycle through the tiles.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {
	private final int mTileCount;
	private int mCurrentTileIndex;
	private long mFrameDurationMillis;
	private float mAnimationSeconds;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		this.mTileCount = pTiledTextureRegion.getTileCount();
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileIndex;
	}

	public void setCurrentTileIndex(final int pCurrentTileIndex) {
		if (pCurrentTileIndex < 0 || pCurrentTileIndex >= this.mTileCount) {
			throw new IllegalArgumentException("Tile index " + pCurrentTileIndex + " out of 0.." + (this.mTileCount - 1));
		}
		this.mCurrentTileIndex = pCurrentTileIndex;
	}

	/** Shows every tile in turn, each for pFrameDurationEach ms, looping forever, from tile 0. */
	public void animate(final long pFrameDurationEach) {
		this.mFrameDurationMillis = pFrameDurationEach;
		this.mAnimationSeconds = 0;
		this.mCurrentTileIndex = 0;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (this.mFrameDurationMillis > 0) {
			this.mAnimationSeconds += pSecondsElapsed;
			final long frame = (long) (this.mAnimationSeconds * 1000 / this.mFrameDurationMillis);
			this.mCurrentTileIndex = (int) (frame % this.mTileCount);
		}
	}
}
