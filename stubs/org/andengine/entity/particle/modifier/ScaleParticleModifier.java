// Stand-in for the AndEngine GLES2 engine: moves a particle's scale between fromTime and toTime
// (seconds of the particle's life). Particle systems here emit nothing, so it only keeps its values.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;

public class ScaleParticleModifier<T extends IEntity> implements IParticleModifier<T> {
	private final float mFromTime, mToTime;
	private final float mFromScale, mToScale;

	public ScaleParticleModifier(final float pFromTime, final float pToTime, final float pFromScale, final float pToScale) {
		this.mFromTime = pFromTime;
		this.mToTime = pToTime;
		this.mFromScale = pFromScale;
		this.mToScale = pToScale;
	}

	/**
	 * Both empty; AndEngine sets the start scale, then interpolates it between the times.
	 */
	@Override
	public void onInitializeParticle(final Particle<T> pParticle) {
	}

	@Override
	public void onUpdateParticle(final Particle<T> pParticle) {
	}
}
