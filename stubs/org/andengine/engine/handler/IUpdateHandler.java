// Stand-in for the AndEngine GLES2 engine: something run on every engine frame.
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
