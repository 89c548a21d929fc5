// Stand-in for the AndEngine GLES2 engine: an easing curve.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	/** Fraction of the way from start to end value (0 at the start, 1 at the end). */
	float getPercentage(float pSecondsElapsed, float pDuration);
}
