// Stand-in for the AndEngine GLES2 engine: moves a particle's colour between fromTime and toTime
// (seconds of the particle's life). Particle systems here emit nothing, so it only keeps its values.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;

public class ColorParticleModifier<T extends IEntity> implements IParticleModifier<T> {
	private final float mFromTime, mToTime;
	private final float mFromRed, mToRed, mFromGreen, mToGreen, mFromBlue, mToBlue;

	public ColorParticleModifier(final float pFromTime, final float pToTime, final float pFromRed, final float pToRed,
			final float pFromGreen, final float pToGreen, final float pFromBlue, final float pToBlue) {
		this.mFromTime = pFromTime;
		this.mToTime = pToTime;
		this.mFromRed = pFromRed;
		this.mToRed = pToRed;
		this.mFromGreen = pFromGreen;
		this.mToGreen = pToGreen;
		this.mFromBlue = pFromBlue;
		this.mToBlue = pToBlue;
	}

	/**
	 * Both empty; AndEngine sets the start colour, then interpolates it between the times.
	 */
	@Override
	public void onInitializeParticle(final Particle<T> pParticle) {
	}

	@Override
	public void onUpdateParticle(final Particle<T> pParticle) {
	}
}
