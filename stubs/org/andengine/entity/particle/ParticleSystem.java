// Stand-in for the AndEngine GLES2 engine: a particle system. It keeps its factory, emitter,
// rates, initializers and modifiers, and emits nothing (nothing is drawn here).
package org.andengine.entity.particle;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.IEntityFactory;
import org.andengine.entity.particle.emitter.BaseParticleEmitter;
import org.andengine.entity.particle.initializer.IParticleInitializer;
import org.andengine.entity.particle.modifier.IParticleModifier;

/**
 * Never spawns particles, unlike AndEngine's, which spawns them at a rate between the two rates,
 * up to the particle maximum.
 */
public class ParticleSystem<T extends IEntity> extends Entity {
	private final IEntityFactory<T> mEntityFactory;
	private final BaseParticleEmitter mParticleEmitter;
	private final float mRateMinimum, mRateMaximum;
	private final int mParticlesMaximum;
	private final List<IParticleInitializer<T>> mParticleInitializers = new ArrayList<>();
	private final List<IParticleModifier<T>> mParticleModifiers = new ArrayList<>();

	public ParticleSystem(final IEntityFactory<T> pEntityFactory, final BaseParticleEmitter pParticleEmitter,
			final float pRateMinimum, final float pRateMaximum, final int pParticlesMaximum) {
		this.mEntityFactory = pEntityFactory;
		this.mParticleEmitter = pParticleEmitter;
		this.mRateMinimum = pRateMinimum;
		this.mRateMaximum = pRateMaximum;
		this.mParticlesMaximum = pParticlesMaximum;
	}

	public void addParticleInitializer(final IParticleInitializer<T> pParticleInitializer) {
		this.mParticleInitializers.add(pParticleInitializer);
	}

	public void addParticleModifier(final IParticleModifier<T> pParticleModifier) {
		this.mParticleModifiers.add(pParticleModifier);
	}
}
