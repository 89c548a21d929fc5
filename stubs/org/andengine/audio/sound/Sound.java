// Stand-in for the AndEngine GLES2 engine: a sound effect; plays are counted (no audio device here).
package org.andengine.audio.sound;

public class Sound {
	private final String mAssetPath;
	private int mPlayCount;

	Sound(final String pAssetPath) {
		this.mAssetPath = pAssetPath;
	}

	/** The asset file, e.g. "mfx/campana.ogg". */
	public String getAssetPath() {
		return this.mAssetPath;
	}

	/**
	 * Only counts; the engine's Sound plays its sample through a SoundPool.
	 */
	public void play() {
		this.mPlayCount++;
	}

	public int getPlayCount() {
		return this.mPlayCount;
	}
}
