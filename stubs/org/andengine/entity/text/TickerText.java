// Stand-in for the AndEngine GLES2 engine: a text revealed a few characters per second.
package org.andengine.entity.text;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class TickerText extends Text {
	private float mSecondsElapsed;

	public TickerText(final float pX, final float pY, final Font pFont, final CharSequence pText,
			final TickerTextOptions pTickerTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pFont, pText, pTickerTextOptions, pVertexBufferObjectManager);
	}

	/** How many characters of getText() are shown so far. */
	public int getCharactersVisible() {
		final float perSecond = ((TickerTextOptions) this.getTextOptions()).getCharactersPerSecond();
		return (int) Math.min(this.getText().length(), Math.floor(this.mSecondsElapsed * perSecond));
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		this.mSecondsElapsed += pSecondsElapsed;
	}

	public static class TickerTextOptions extends TextOptions {
		private final float mCharactersPerSecond;

		public TickerTextOptions(final HorizontalAlign pHorizontalAlign, final float pCharactersPerSecond) {
			super(pHorizontalAlign);
			this.mCharactersPerSecond = pCharactersPerSecond;
		}

		public float getCharactersPerSecond() {
			return this.mCharactersPerSecond;
		}
	}
}
