// Stand-in for the AndEngine GLES2 engine: runs its modifiers one after another; time left over
// when one ends goes to the next. Its own listener fires around the whole sequence.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier extends BaseEntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mCurrentIndex;

	public SequenceEntityModifier(final IEntityModifier... pEntityModifiers) {
		this(null, pEntityModifiers);
	}

	public SequenceEntityModifier(final IEntityModifierListener pListener, final IEntityModifier... pEntityModifiers) {
		super(pListener);
		if (pEntityModifiers.length == 0) {
			throw new IllegalArgumentException("pEntityModifiers must not be empty!");
		}
		this.mModifiers = pEntityModifiers.clone();
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for (final IEntityModifier modifier : this.mModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
	}

	@Override
	protected float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
		float remaining = pSecondsElapsed;
		while (this.mCurrentIndex < this.mModifiers.length) {
			final IEntityModifier current = this.mModifiers[this.mCurrentIndex];
			remaining -= current.onUpdate(remaining, pItem);
			if (!current.isFinished()) {
				break;
			}
			this.mCurrentIndex++;
			if (remaining <= 0) {
				break;
			}
		}
		return pSecondsElapsed - remaining;
	}

	@Override
	protected boolean reachedEnd() {
		return this.mCurrentIndex >= this.mModifiers.length;
	}

	@Override
	protected void onReset() {
		this.mCurrentIndex = 0;
		for (final IEntityModifier modifier : this.mModifiers) {
			modifier.reset();
		}
	}

	@Override
	protected void applyStart(final IEntity pItem) {
		applyStartOf(this.mModifiers[0], pItem);
	}

	@Override
	public SequenceEntityModifier deepCopy() {
		return new SequenceEntityModifier(this.getListener(), copyAll(this.mModifiers));
	}
}
