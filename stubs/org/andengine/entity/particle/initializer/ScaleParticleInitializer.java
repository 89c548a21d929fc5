// Stand-in for the AndEngine GLES2 engine: gives a particle a scale.
// Particle systems here emit nothing, so it only keeps its values.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;

public class ScaleParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private final float mScale;

	public ScaleParticleInitializer(final float pScale) {
		this.mScale = pScale;
	}

	/**
	 * Empty here; AndEngine sets the entity's scale.
	 */
	@Override
	public void onInitializeParticle(final Particle<T> pParticle) {
	}
}
