// Stand-in for the AndEngine GLES2 engine: lasts its duration and changes nothing.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(final float pDuration) {
		super(pDuration, null, null);
	}

	@Override
	protected void onApply(final IEntity pItem, final float pPercentage) {
	}

	@Override
	public DelayModifier deepCopy() {
		return new DelayModifier(this.mDuration);
	}
}
