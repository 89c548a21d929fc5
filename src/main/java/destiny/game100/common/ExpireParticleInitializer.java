/*
 * An initializer added to a particle system: every particle it sets up gets the same expire time,
 * so all particles of that system live equally long.
 */
package destiny.game100.common;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;
import org.andengine.entity.particle.initializer.IParticleInitializer;

/**
 * Removes each particle after the given lifetime in seconds.
 */
public class ExpireParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
    private final float mLifeTime;

    public ExpireParticleInitializer(float pLifeTime) {
        mLifeTime = pLifeTime;
    }

    @Override
    public void onInitializeParticle(Particle<T> pParticle) {
        pParticle.setExpireTime(mLifeTime);
    }
}
