// Stand-in for the AndEngine GLES2 engine: fades an entity's alpha from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends DurationEntityModifier {
	private final float mFromAlpha, mToAlpha;

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		super(pDuration, null, null);
		this.mFromAlpha = pFromAlpha;
		this.mToAlpha = pToAlpha;
	}

	@Override
	protected void onApply(final IEntity pItem, final float pPercentage) {
		pItem.setAlpha(lerp(this.mFromAlpha, this.mToAlpha, pPercentage));
	}

	@Override
	public AlphaModifier deepCopy() {
		return new AlphaModifier(this.mDuration, this.mFromAlpha, this.mToAlpha);
	}
}
