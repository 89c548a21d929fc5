// Stand-in for the AndEngine GLES2 engine: a particle system whose particles are sprites of one region.
package org.andengine.entity.particle;

import org.andengine.entity.particle.emitter.BaseParticleEmitter;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SpriteParticleSystem extends ParticleSystem<Sprite> {
	public SpriteParticleSystem(final BaseParticleEmitter pParticleEmitter, final float pRateMinimum, final float pRateMaximum,
			final int pParticlesMaximum, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super((pX, pY) -> new Sprite(pX, pY, pTextureRegion, pVertexBufferObjectManager), pParticleEmitter, pRateMinimum, pRateMaximum,
				pParticlesMaximum);
	}
}
