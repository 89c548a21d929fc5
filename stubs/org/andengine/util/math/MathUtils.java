// Stand-in for the AndEngine GLES2 engine: the shared random source.
package org.andengine.util.math;

import java.util.Random;

public final class MathUtils {
	public static final Random RANDOM = new Random(System.nanoTime());

	private MathUtils() {
	}
}
