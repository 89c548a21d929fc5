// Stand-in for the AndEngine GLES2 engine: one particle - its entity and when it expires.
package org.andengine.entity.particle;

import org.andengine.entity.IEntity;

public class Particle<T extends IEntity> {
	private final T mEntity;
	/** Seconds of life after which the particle dies; -1 = lives until its system goes. */
	private float mExpireTime = -1;

	public Particle(final T pEntity) {
		this.mEntity = pEntity;
	}

	public T getEntity() {
		return this.mEntity;
	}

	/**
	 * Only stored here; AndEngine's Particle dies once its lifetime exceeds this.
	 */
	public void setExpireTime(final float pExpireTime) {
		this.mExpireTime = pExpireTime;
	}
}
