// Stand-in for the AndEngine GLES2 engine: a modifier that moves values from a start to an end
// over a fixed duration, optionally along an ease curve.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class DurationEntityModifier extends BaseEntityModifier {
	protected final float mDuration;
	protected final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;

	protected DurationEntityModifier(final float pDuration, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
		super(pListener);
		this.mDuration = pDuration;
		this.mEaseFunction = pEaseFunction;
	}

	@Override
	public float getDuration() {
		return this.mDuration;
	}

	@Override
	protected float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
		final float remaining = this.mDuration - this.mSecondsElapsed;
		final float used;
		if (pSecondsElapsed >= remaining) {
			used = Math.max(0, remaining);
			this.mSecondsElapsed = this.mDuration;
		} else {
			used = pSecondsElapsed;
			this.mSecondsElapsed += pSecondsElapsed;
		}
		this.onApply(pItem, this.percentage(this.mSecondsElapsed));
		return used;
	}

	private float percentage(final float pSecondsElapsed) {
		if (this.mDuration <= 0 || pSecondsElapsed >= this.mDuration) {
			return 1;
		}
		return this.mEaseFunction == null ? pSecondsElapsed / this.mDuration : this.mEaseFunction.getPercentage(pSecondsElapsed, this.mDuration);
	}

	@Override
	protected boolean reachedEnd() {
		return this.mSecondsElapsed >= this.mDuration;
	}

	@Override
	protected void onReset() {
		this.mSecondsElapsed = 0;
	}

	@Override
	protected void applyStart(final IEntity pItem) {
		this.onApply(pItem, this.mDuration <= 0 ? 1 : 0);
	}

	/** Applies the values at pPercentage of the way (0 = start, 1 = end). */
	protected abstract void onApply(IEntity pItem, float pPercentage);

	protected static float lerp(final float pFrom, final float pTo, final float pPercentage) {
		return pFrom + (pTo - pFrom) * pPercentage;
	}
}
