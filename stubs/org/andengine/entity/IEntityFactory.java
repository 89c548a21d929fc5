// Stand-in for the AndEngine GLES2 engine: makes the entity of one particle.
package org.andengine.entity;

public interface IEntityFactory<T extends IEntity> {
	T create(float pX, float pY);
}
