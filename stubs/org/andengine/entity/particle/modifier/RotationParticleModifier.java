// Stand-in for the AndEngine GLES2 engine: turns a particle (degrees) between fromTime and toTime
// (seconds of the particle's life). Particle systems here emit nothing, so it only keeps its values.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;

public class RotationParticleModifier<T extends IEntity> implements IParticleModifier<T> {
	private final float mFromTime, mToTime;
	private final float mFromRotation, mToRotation;

	public RotationParticleModifier(final float pFromTime, final float pToTime, final float pFromRotation, final float pToRotation) {
		this.mFromTime = pFromTime;
		this.mToTime = pToTime;
		this.mFromRotation = pFromRotation;
		this.mToRotation = pToRotation;
	}

	/**
	 * Both empty; AndEngine sets the start rotation, then interpolates it between the times.
	 */
	@Override
	public void onInitializeParticle(final Particle<T> pParticle) {
	}

	@Override
	public void onUpdateParticle(final Particle<T> pParticle) {
	}
}
