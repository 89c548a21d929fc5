// Stand-in for the AndEngine GLES2 engine: a time-driven change applied to an item of type T.
package org.andengine.util.modifier;

public interface IModifier<T> {
	/** Total seconds; Float.POSITIVE_INFINITY for a loop. */
	float getDuration();

	boolean isFinished();

	/** Back to the state before the first update (listeners will fire again). */
	void reset();

	/**
	 * Advances by pSecondsElapsed and applies the values to pItem.
	 *
	 * @return the seconds actually used (less than given when the modifier ends within them).
	 */
	float onUpdate(float pSecondsElapsed, T pItem);

	/** A fresh, unstarted copy with the same settings and listener. */
	IModifier<T> deepCopy();
}
