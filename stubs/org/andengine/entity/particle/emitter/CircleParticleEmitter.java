// Stand-in for the AndEngine GLES2 engine: emits anywhere inside a circle.
package org.andengine.entity.particle.emitter;

public class CircleParticleEmitter extends BaseParticleEmitter {
	protected final float mRadius;

	public CircleParticleEmitter(final float pCenterX, final float pCenterY, final float pRadius) {
		super(pCenterX, pCenterY);
		this.mRadius = pRadius;
	}
}
