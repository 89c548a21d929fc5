// Stand-in for the AndEngine GLES2 engine: moves an entity's x from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveXModifier extends DurationEntityModifier {
	private final float mFromX, mToX;

	public MoveXModifier(final float pDuration, final float pFromX, final float pToX) {
		this(pDuration, pFromX, pToX, null, null);
	}

	public MoveXModifier(final float pDuration, final float pFromX, final float pToX, final IEntityModifierListener pListener) {
		this(pDuration, pFromX, pToX, pListener, null);
	}

	public MoveXModifier(final float pDuration, final float pFromX, final float pToX, final IEaseFunction pEaseFunction) {
		this(pDuration, pFromX, pToX, null, pEaseFunction);
	}

	private MoveXModifier(final float pDuration, final float pFromX, final float pToX, final IEntityModifierListener pListener,
			final IEaseFunction pEaseFunction) {
		super(pDuration, pListener, pEaseFunction);
		this.mFromX = pFromX;
		this.mToX = pToX;
	}

	@Override
	protected void onApply(final IEntity pItem, final float pPercentage) {
		pItem.setPosition(lerp(this.mFromX, this.mToX, pPercentage), pItem.getY());
	}

	@Override
	public MoveXModifier deepCopy() {
		return new MoveXModifier(this.mDuration, this.mFromX, this.mToX, this.getListener(), this.mEaseFunction);
	}
}
