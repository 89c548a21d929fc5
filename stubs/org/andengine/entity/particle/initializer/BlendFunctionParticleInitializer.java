// Stand-in for the AndEngine GLES2 engine: gives a particle a GL blend function.
// Particle systems here emit nothing, so it only keeps its values.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;

public class BlendFunctionParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private final int mBlendFunctionSource, mBlendFunctionDestination;

	public BlendFunctionParticleInitializer(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
		this.mBlendFunctionSource = pBlendFunctionSource;
		this.mBlendFunctionDestination = pBlendFunctionDestination;
	}

	/**
	 * Empty here; AndEngine sets this blend function on the entity.
	 */
	@Override
	public void onInitializeParticle(final Particle<T> pParticle) {
	}
}
