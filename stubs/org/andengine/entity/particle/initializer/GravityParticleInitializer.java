// Stand-in for the AndEngine GLES2 engine: an acceleration initializer starting at earth gravity downwards.
package org.andengine.entity.particle.initializer;

import android.hardware.SensorManager;

import org.andengine.entity.IEntity;

public class GravityParticleInitializer<T extends IEntity> extends AccelerationParticleInitializer<T> {
	public GravityParticleInitializer() {
		super(0, SensorManager.GRAVITY_EARTH);
	}
}
