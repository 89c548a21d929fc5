// Stand-in for the AndEngine GLES2 engine: turns an entity from one angle (degrees) to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationModifier extends DurationEntityModifier {
	private final float mFromRotation, mToRotation;

	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		super(pDuration, null, null);
		this.mFromRotation = pFromRotation;
		this.mToRotation = pToRotation;
	}

	@Override
	protected void onApply(final IEntity pItem, final float pPercentage) {
		pItem.setRotation(lerp(this.mFromRotation, this.mToRotation, pPercentage));
	}

	@Override
	public RotationModifier deepCopy() {
		return new RotationModifier(this.mDuration, this.mFromRotation, this.mToRotation);
	}
}
