// Stand-in for the AndEngine GLES2 engine: emits on the outline of a circle.
package org.andengine.entity.particle.emitter;

public class CircleOutlineParticleEmitter extends BaseParticleEmitter {
	protected final float mRadius;

	public CircleOutlineParticleEmitter(final float pCenterX, final float pCenterY, final float pRadius) {
		super(pCenterX, pCenterY);
		this.mRadius = pRadius;
	}
}
