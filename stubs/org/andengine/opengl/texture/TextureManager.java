// Stand-in for the AndEngine GLES2 engine: keeps the textures that were loaded.
package org.andengine.opengl.texture;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class TextureManager {
	private final Set<ITexture> mTexturesLoaded = Collections.newSetFromMap(new IdentityHashMap<>());

	/** @return false if the texture was already loaded. */
	public boolean loadTexture(final ITexture pTexture) {
		return this.mTexturesLoaded.add(pTexture);
	}

	/** @return false if the texture was not loaded. */
	public boolean unloadTexture(final ITexture pTexture) {
		return this.mTexturesLoaded.remove(pTexture);
	}
}
