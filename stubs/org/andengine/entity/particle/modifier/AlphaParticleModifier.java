// Stand-in for the AndEngine GLES2 engine: moves a particle's alpha between fromTime and toTime
// (seconds of the particle's life). Particle systems here emit nothing, so it only keeps its values.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;

public class AlphaParticleModifier<T extends IEntity> implements IParticleModifier<T> {
	private final float mFromTime, mToTime;
	private final float mFromAlpha, mToAlpha;

	public AlphaParticleModifier(final float pFromTime, final float pToTime, final float pFromAlpha, final float pToAlpha) {
		this.mFromTime = pFromTime;
		this.mToTime = pToTime;
		this.mFromAlpha = pFromAlpha;
		this.mToAlpha = pToAlpha;
	}

	/**
	 * Both empty; AndEngine sets the start alpha, then interpolates it between the times.
	 */
	@Override
	public void onInitializeParticle(final Particle<T> pParticle) {
	}

	@Override
	public void onUpdateParticle(final Particle<T> pParticle) {
	}
}
