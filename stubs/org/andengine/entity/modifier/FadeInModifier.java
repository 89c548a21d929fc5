// Stand-in for the AndEngine GLES2 engine: alpha from 0 to 1.
package org.andengine.entity.modifier;

public class FadeInModifier extends AlphaModifier {
	public FadeInModifier(final float pDuration) {
		super(pDuration, 0, 1);
	}

	@Override
	public FadeInModifier deepCopy() {
		return new FadeInModifier(this.mDuration);
	}
}
