// Stand-in for the AndEngine GLES2 engine: an RGBA colour, components 0..1.
package org.andengine.util.color;

public class Color {
	public static final Color WHITE = new Color(1, 1, 1);
	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color RED = new Color(1, 0, 0);
	public static final Color GREEN = new Color(0, 1, 0);
	public static final Color BLUE = new Color(0, 0, 1);
	public static final Color YELLOW = new Color(1, 1, 0);
	public static final Color CYAN = new Color(0, 1, 1);
	public static final Color PINK = new Color(1, 0, 1);

	/**
	 * Final fields make every Color, the shared constants included, unchangeable, unlike
	 * AndEngine's Color, which has setters.
	 */
	private final float mRed, mGreen, mBlue, mAlpha;

	public Color(final float pRed, final float pGreen, final float pBlue) {
		this(pRed, pGreen, pBlue, 1);
	}

	public Color(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
		this.mAlpha = pAlpha;
	}

	public Color(final Color pColor) {
		this(pColor.mRed, pColor.mGreen, pColor.mBlue, pColor.mAlpha);
	}

	public float getRed() {
		return this.mRed;
	}

	public float getGreen() {
		return this.mGreen;
	}

	public float getBlue() {
		return this.mBlue;
	}

	public float getAlpha() {
		return this.mAlpha;
	}

	/** Alpha in the top byte, then blue, green, red (as AndEngine packs it for GL). */
	public int getABGRPackedInt() {
		return (byteOf(this.mAlpha) << 24) | (byteOf(this.mBlue) << 16) | (byteOf(this.mGreen) << 8) | byteOf(this.mRed);
	}

	private static int byteOf(final float pComponent) {
		return Math.round(Math.max(0, Math.min(1, pComponent)) * 255);
	}

	@Override
	public boolean equals(final Object pOther) {
		return pOther instanceof Color c && c.mRed == this.mRed && c.mGreen == this.mGreen
				&& c.mBlue == this.mBlue && c.mAlpha == this.mAlpha;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(this.mRed, this.mGreen, this.mBlue, this.mAlpha);
	}

	@Override
	public String toString() {
		return "Color(" + this.mRed + ", " + this.mGreen + ", " + this.mBlue + ", " + this.mAlpha + ")";
	}
}
