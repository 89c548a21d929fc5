// Stand-in for the AndEngine GLES2 engine: gives a particle a random angle between min and max degrees.
// Particle systems here emit nothing, so it only keeps its values.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;

public class RotationParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private final float mMinRotation, mMaxRotation;

	public RotationParticleInitializer(final float pMinRotation, final float pMaxRotation) {
		this.mMinRotation = pMinRotation;
		this.mMaxRotation = pMaxRotation;
	}

	/**
	 * Empty here; AndEngine sets a random rotation between the bounds.
	 */
	@Override
	public void onInitializeParticle(final Particle<T> pParticle) {
	}
}
