// Stand-in for the AndEngine GLES2 engine: a texture (an image in memory for GL; here just its size).
package org.andengine.opengl.texture;

public interface ITexture {
	int getWidth();

	int getHeight();

	/** Hands the texture to its TextureManager. */
	void load();

	/** Takes the texture back from its TextureManager. */
	void unload();
}
