// Stand-in for the AndEngine GLES2 engine: a text that the engine reveals a few characters per
// second; nothing is drawn here, so it holds its whole text from the start.
package org.andengine.entity.text;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class TickerText extends Text {
	public TickerText(final float pX, final float pY, final Font pFont, final CharSequence pText,
			final TickerTextOptions pTickerTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pFont, pText, pTickerTextOptions, pVertexBufferObjectManager);
	}

	public static class TickerTextOptions extends TextOptions {
		/**
		 * The characters-per-second value is dropped, unlike AndEngine, which keeps it in the
		 * options and reveals the text at that rate.
		 */
		public TickerTextOptions(final HorizontalAlign pHorizontalAlign, final float pCharactersPerSecond) {
			super(pHorizontalAlign);
		}
	}
}
