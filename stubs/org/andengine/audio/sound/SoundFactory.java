// Stand-in for the AndEngine GLES2 engine: makes Sounds from asset files.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public final class SoundFactory {
	private static String sAssetBasePath = "";

	private SoundFactory() {
	}

	/** @param pAssetBasePath empty, or ending with '/'; read by each later create call. */
	public static void setAssetBasePath(final String pAssetBasePath) {
		if (!pAssetBasePath.isEmpty() && !pAssetBasePath.endsWith("/")) {
			throw new IllegalArgumentException("pAssetBasePath must end with '/' or be empty.");
		}
		sAssetBasePath = pAssetBasePath;
	}

	/** @throws IOException if the asset file is missing. */
	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath)
			throws IOException {
		final String path = sAssetBasePath + pAssetPath;
		// pSoundManager is ignored and nothing is loaded; the engine's factory loads the sample
		// into the manager's SoundPool.
		pContext.getAssets().open(path).close(); // only checks that the file exists
		return new Sound(path);
	}
}
