// Stand-in for the AndEngine GLES2 engine: restarts its modifier each time it ends, forever.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier extends BaseEntityModifier {
	private final IEntityModifier mModifier;

	public LoopEntityModifier(final IEntityModifier pEntityModifier) {
		super(null);
		this.mModifier = pEntityModifier;
	}

	@Override
	public float getDuration() {
		return Float.POSITIVE_INFINITY;
	}

	@Override
	protected float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
		float remaining = pSecondsElapsed;
		while (remaining > 0) {
			final float used = this.mModifier.onUpdate(remaining, pItem);
			remaining -= used;
			if (!this.mModifier.isFinished()) {
				break;
			}
			this.mModifier.reset();
			if (used <= 0) {
				break; // a loop of zero length: wait for the next frame
			}
		}
		return pSecondsElapsed - remaining;
	}

	@Override
	protected boolean reachedEnd() {
		return false;
	}

	@Override
	protected void onReset() {
		this.mModifier.reset();
	}

	@Override
	protected void applyStart(final IEntity pItem) {
		applyStartOf(this.mModifier, pItem);
	}

	@Override
	public LoopEntityModifier deepCopy() {
		return new LoopEntityModifier(this.mModifier.deepCopy());
	}
}
