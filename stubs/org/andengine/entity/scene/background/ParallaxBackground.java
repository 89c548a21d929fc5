// Stand-in for the AndEngine GLES2 engine: a clear colour plus layers that scroll horizontally by
// parallax value x factor (nothing is drawn; the layers are kept, so the screen can be printed).
package org.andengine.entity.scene.background;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

public class ParallaxBackground implements IBackground {
	private final Color mColor;
	private final List<ParallaxEntity> mParallaxEntities = new ArrayList<>();
	protected float mParallaxValue;

	public ParallaxBackground(final float pRed, final float pGreen, final float pBlue) {
		this.mColor = new Color(pRed, pGreen, pBlue);
	}

	public void attachParallaxEntity(final ParallaxEntity pParallaxEntity) {
		this.mParallaxEntities.add(pParallaxEntity);
	}

	/** A copy, in attach order (back to front). */
	public List<ParallaxEntity> getParallaxEntities() {
		return new ArrayList<>(this.mParallaxEntities);
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
	}

	public static class ParallaxEntity {
		private final float mParallaxFactor;
		private final IEntity mEntity;

		public ParallaxEntity(final float pParallaxFactor, final IEntity pEntity) {
			this.mParallaxFactor = pParallaxFactor;
			this.mEntity = pEntity;
		}

		public IEntity getEntity() {
			return this.mEntity;
		}
	}
}
