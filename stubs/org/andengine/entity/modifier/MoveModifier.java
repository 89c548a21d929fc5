// Stand-in for the AndEngine GLES2 engine: moves an entity from (fromX, fromY) to (toX, toY).
// Argument order as in AndEngine GLES2: duration, fromX, toX, fromY, toY.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveModifier extends DurationEntityModifier {
	private final float mFromX, mToX, mFromY, mToY;

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY) {
		this(pDuration, pFromX, pToX, pFromY, pToY, null, null);
	}

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY,
			final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pListener, pEaseFunction);
		this.mFromX = pFromX;
		this.mToX = pToX;
		this.mFromY = pFromY;
		this.mToY = pToY;
	}

	@Override
	protected void onApply(final IEntity pItem, final float pPercentage) {
		pItem.setPosition(lerp(this.mFromX, this.mToX, pPercentage), lerp(this.mFromY, this.mToY, pPercentage));
	}

	@Override
	public MoveModifier deepCopy() {
		return new MoveModifier(this.mDuration, this.mFromX, this.mToX, this.mFromY, this.mToY, this.getListener(), this.mEaseFunction);
	}
}
