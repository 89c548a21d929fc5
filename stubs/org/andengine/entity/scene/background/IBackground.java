// Stand-in for the AndEngine GLES2 engine: what a scene shows behind its children.
package org.andengine.entity.scene.background;

public interface IBackground {
	void onUpdate(float pSecondsElapsed);
}
