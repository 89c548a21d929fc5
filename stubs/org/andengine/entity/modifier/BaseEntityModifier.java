// Stand-in for the AndEngine GLES2 engine: the common part of every entity modifier - started and
// finished state, listener calls, and the per-entity instance used when one is registered twice.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class BaseEntityModifier implements IEntityModifier {
	private final IEntityModifierListener mListener;
	private boolean mStarted;
	private boolean mFinished;
	/** Whether an entity is running this very instance. */
	private boolean mClaimed;

	protected BaseEntityModifier(final IEntityModifierListener pListener) {
		this.mListener = pListener;
	}

	protected IEntityModifierListener getListener() {
		return this.mListener;
	}

	@Override
	public final float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			if (this.mListener != null) {
				this.mListener.onModifierStarted(this, pItem);
			}
		}
		final float used = this.onAdvance(pSecondsElapsed, pItem);
		if (this.reachedEnd()) {
			this.mFinished = true;
			if (this.mListener != null) {
				this.mListener.onModifierFinished(this, pItem);
			}
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public void reset() {
		this.mStarted = false;
		this.mFinished = false;
		this.onReset();
	}

	@Override
	public abstract BaseEntityModifier deepCopy();

	/**
	 * Engine use (Entity.registerEntityModifier): the instance to run on pEntity - this one, or a
	 * fresh copy when this one already runs on an entity (one loop registered on several sprites) -
	 * with its start values applied to pEntity. Null when this modifier has already finished.
	 */
	public BaseEntityModifier claim(final IEntity pEntity) {
		if (this.mFinished) {
			return null;
		}
		final BaseEntityModifier running = this.mClaimed ? this.deepCopy() : this;
		running.mClaimed = true;
		if (!running.mStarted) {
			running.applyStart(pEntity);
		}
		return running;
	}

	/** Engine use: the entity no longer runs this instance. */
	public void release() {
		this.mClaimed = false;
	}

	/** Advances the own state by up to pSecondsElapsed, applies values, returns the seconds used. */
	protected abstract float onAdvance(float pSecondsElapsed, IEntity pItem);

	protected abstract boolean reachedEnd();

	protected abstract void onReset();

	/** Sets pItem to the values this modifier starts from, without calling listeners. */
	protected abstract void applyStart(IEntity pItem);

	static void applyStartOf(final IEntityModifier pModifier, final IEntity pItem) {
		if (pModifier instanceof BaseEntityModifier base) {
			base.applyStart(pItem);
		}
	}

	static IEntityModifier[] copyAll(final IEntityModifier[] pModifiers) {
		final IEntityModifier[] copies = new IEntityModifier[pModifiers.length];
		for (int i = 0; i < pModifiers.length; i++) {
			copies[i] = pModifiers[i].deepCopy();
		}
		return copies;
	}
}
