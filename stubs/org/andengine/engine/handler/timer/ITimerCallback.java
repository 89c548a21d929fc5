// Stand-in for the AndEngine GLES2 engine: the callback of a TimerHandler.
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
	void onTimePassed(TimerHandler pTimerHandler);
}
