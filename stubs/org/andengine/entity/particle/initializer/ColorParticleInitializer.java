// Stand-in for the AndEngine GLES2 engine: gives a particle a colour.
// Particle systems here emit nothing, so it only keeps its values.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;
import org.andengine.util.color.Color;

public class ColorParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private final Color mColor;

	public ColorParticleInitializer(final float pRed, final float pGreen, final float pBlue) {
		this(new Color(pRed, pGreen, pBlue));
	}

	public ColorParticleInitializer(final Color pColor) {
		this.mColor = pColor;
	}

	/**
	 * Empty here; AndEngine sets the entity's colour.
	 */
	@Override
	public void onInitializeParticle(final Particle<T> pParticle) {
	}
}
