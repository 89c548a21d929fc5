// Stand-in for the AndEngine GLES2 engine: emits at one point.
package org.andengine.entity.particle.emitter;

public class PointParticleEmitter extends BaseParticleEmitter {
	public PointParticleEmitter(final float pX, final float pY) {
		super(pX, pY);
	}
}
