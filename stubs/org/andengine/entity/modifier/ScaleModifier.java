// Stand-in for the AndEngine GLES2 engine: scales an entity (both axes) from one factor to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends DurationEntityModifier {
	private final float mFromScale, mToScale;

	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
		super(pDuration, null, null);
		this.mFromScale = pFromScale;
		this.mToScale = pToScale;
	}

	@Override
	protected void onApply(final IEntity pItem, final float pPercentage) {
		pItem.setScale(lerp(this.mFromScale, this.mToScale, pPercentage));
	}

	@Override
	public ScaleModifier deepCopy() {
		return new ScaleModifier(this.mDuration, this.mFromScale, this.mToScale);
	}
}
