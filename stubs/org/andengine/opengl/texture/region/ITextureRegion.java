// Stand-in for the AndEngine GLES2 engine: a rectangle of a texture.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
	float getWidth();

	float getHeight();

	/** The asset file the region's image came from (e.g. "gfx/scene1/door1.png"), or null if unknown. */
	String getAssetPath();
}
