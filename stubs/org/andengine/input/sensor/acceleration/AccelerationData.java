// Stand-in for the AndEngine GLES2 engine: one accelerometer reading (m/s², device axes).
package org.andengine.input.sensor.acceleration;

public class AccelerationData {
	private final float[] mValues = new float[3];

	/** Takes up to the first three values (x, y, z); missing ones are 0. */
	public AccelerationData(final float[] pValues) {
		// Axes stay as the device gives them, with no swap for display rotation as AndEngine's
		// makes.
		if (pValues != null) {
			System.arraycopy(pValues, 0, this.mValues, 0, Math.min(3, pValues.length));
		}
	}

	public float getX() {
		return this.mValues[0];
	}

	public float getY() {
		return this.mValues[1];
	}
}
