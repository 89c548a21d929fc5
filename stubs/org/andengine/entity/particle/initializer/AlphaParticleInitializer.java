// Stand-in for the AndEngine GLES2 engine: gives a particle an alpha.
// Particle systems here emit nothing, so it only keeps its values.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;

public class AlphaParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private final float mAlpha;

	public AlphaParticleInitializer(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	/**
	 * Empty here; AndEngine sets the entity's alpha.
	 */
	@Override
	public void onInitializeParticle(final Particle<T> pParticle) {
	}
}
