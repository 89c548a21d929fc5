// Stand-in for the AndEngine GLES2 engine: a line (or lines) of text in a font. Its size is an
// estimate from the font size (0.6 x size per character, size per line); no glyphs are measured.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class Text extends Entity {
	private final Font mFont;
	private final TextOptions mTextOptions;
	private String mText;

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final TextOptions pTextOptions,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		this.mFont = pFont;
		this.mTextOptions = pTextOptions;
		this.setText(pText);
	}

	public TextOptions getTextOptions() {
		return this.mTextOptions;
	}

	public String getText() {
		return this.mText;
	}

	/** Any length. */
	public void setText(final CharSequence pText) {
		this.mText = pText.toString();
		int longestLine = 0;
		// Width uses the longest line and height counts lines, with no glyph measuring as
		// AndEngine does: "ab\ncdef" at size 20 gives 4 x 20 x 0.6 = 48 by 40.
		final String[] lines = this.mText.split("\n", -1);
		for (final String line : lines) {
			longestLine = Math.max(longestLine, line.length());
		}
		this.setSize(longestLine * this.mFont.getSize() * 0.6f, lines.length * this.mFont.getSize());
	}

	/** Nothing is drawn, so the GL blend function is ignored. */
	public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
	}

	public static class TextOptions {
		private final HorizontalAlign mHorizontalAlign;

		public TextOptions(final HorizontalAlign pHorizontalAlign) {
			this.mHorizontalAlign = pHorizontalAlign;
		}
	}
}
