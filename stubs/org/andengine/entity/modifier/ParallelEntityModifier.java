// Stand-in for the AndEngine GLES2 engine: runs its modifiers together; it ends when the longest
// one ends. Its own listener fires around the whole group.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ParallelEntityModifier extends BaseEntityModifier {
	private final IEntityModifier[] mModifiers;

	public ParallelEntityModifier(final IEntityModifier... pEntityModifiers) {
		this(null, pEntityModifiers);
	}

	public ParallelEntityModifier(final IEntityModifierListener pListener, final IEntityModifier... pEntityModifiers) {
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
			duration = Math.max(duration, modifier.getDuration());
		}
		return duration;
	}

	@Override
	protected float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
		float used = 0;
		for (final IEntityModifier modifier : this.mModifiers) {
			used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
		}
		return used;
	}

	@Override
	protected boolean reachedEnd() {
		for (final IEntityModifier modifier : this.mModifiers) {
			if (!modifier.isFinished()) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onReset() {
		for (final IEntityModifier modifier : this.mModifiers) {
			modifier.reset();
		}
	}

	@Override
	protected void applyStart(final IEntity pItem) {
		for (final IEntityModifier modifier : this.mModifiers) {
			applyStartOf(modifier, pItem);
		}
	}

	@Override
	public ParallelEntityModifier deepCopy() {
		return new ParallelEntityModifier(this.getListener(), copyAll(this.mModifiers));
	}
}
