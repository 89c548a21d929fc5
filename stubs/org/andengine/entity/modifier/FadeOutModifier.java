// Stand-in for the AndEngine GLES2 engine: alpha from 1 to 0.
package org.andengine.entity.modifier;

public class FadeOutModifier extends AlphaModifier {
	public FadeOutModifier(final float pDuration) {
		super(pDuration, 1, 0);
	}

	@Override
	public FadeOutModifier deepCopy() {
		return new FadeOutModifier(this.mDuration);
	}
}
