// Stand-in for the AndEngine GLES2 engine: where a particle system emits from (kept, not used).
package org.andengine.entity.particle.emitter;

public abstract class BaseParticleEmitter {
	protected final float mCenterX, mCenterY;

	protected BaseParticleEmitter(final float pCenterX, final float pCenterY) {
		this.mCenterX = pCenterX;
		this.mCenterY = pCenterY;
	}
}
