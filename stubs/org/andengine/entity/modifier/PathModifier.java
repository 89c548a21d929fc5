// Stand-in for the AndEngine GLES2 engine: moves an entity's top-left corner along a polyline at
// constant speed over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class PathModifier extends DurationEntityModifier {
	private final Path mPath;

	/**
	 * A path of a single point is accepted here and holds the entity at that point for the whole
	 * duration, whereas AndEngine's PathModifier throws an IllegalArgumentException for a path
	 * with fewer than two waypoints.
	 */
	public PathModifier(final float pDuration, final Path pPath) {
		super(pDuration, null, null);
		this.mPath = pPath;
	}

	@Override
	protected void onApply(final IEntity pItem, final float pPercentage) {
		final float[] p = this.mPath.pointAt(pPercentage);
		pItem.setPosition(p[0], p[1]);
	}

	@Override
	public PathModifier deepCopy() {
		return new PathModifier(this.mDuration, this.mPath);
	}

	public static class Path {
		private final float[] mXs, mYs;
		private final float mLength;

		public Path(final float[] pCoordinatesX, final float[] pCoordinatesY) {
			if (pCoordinatesX.length != pCoordinatesY.length || pCoordinatesX.length == 0) {
				throw new IllegalArgumentException("Coordinate arrays must have the same, non-zero length.");
			}
			this.mXs = pCoordinatesX.clone();
			this.mYs = pCoordinatesY.clone();
			float length = 0;
			for (int i = 1; i < this.mXs.length; i++) {
				length += this.segmentLength(i);
			}
			this.mLength = length;
		}

		private float segmentLength(final int pEndIndex) {
			return (float) Math.hypot(this.mXs[pEndIndex] - this.mXs[pEndIndex - 1], this.mYs[pEndIndex] - this.mYs[pEndIndex - 1]);
		}

		/** The point at pPercentage of the path's length (of its segments, if its length is 0). */
		float[] pointAt(final float pPercentage) {
			final int last = this.mXs.length - 1;
			if (last == 0 || pPercentage <= 0) {
				return new float[] { this.mXs[0], this.mYs[0] };
			}
			if (pPercentage >= 1) {
				return new float[] { this.mXs[last], this.mYs[last] };
			}
			if (this.mLength == 0) {
				final int index = Math.min(last, (int) (pPercentage * last) + 1);
				return new float[] { this.mXs[index], this.mYs[index] };
			}
			float remaining = pPercentage * this.mLength;
			for (int i = 1; i <= last; i++) {
				final float segment = this.segmentLength(i);
				if (remaining <= segment && segment > 0) {
					final float t = remaining / segment;
					return new float[] { this.mXs[i - 1] + (this.mXs[i] - this.mXs[i - 1]) * t,
							this.mYs[i - 1] + (this.mYs[i] - this.mYs[i - 1]) * t };
				}
				remaining -= segment;
			}
			return new float[] { this.mXs[last], this.mYs[last] };
		}
	}
}
