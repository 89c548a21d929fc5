// Stand-in for the AndEngine GLES2 engine: a music track; playing and looping are kept as state.
package org.andengine.audio.music;

public class Music {
	private final String mAssetPath;
	private boolean mPlaying;
	private boolean mLooping;

	Music(final String pAssetPath) {
		this.mAssetPath = pAssetPath;
	}

	/** The asset file, e.g. "mfx/2.ogg". */
	public String getAssetPath() {
		return this.mAssetPath;
	}

	/**
	 * Only sets a flag; the engine's Music plays through a MediaPlayer, whose state isPlaying
	 * reports.
	 */
	public void play() {
		this.mPlaying = true;
	}

	public void pause() {
		this.mPlaying = false;
	}

	public void resume() {
		this.mPlaying = true;
	}

	public void stop() {
		this.mPlaying = false;
	}

	public boolean isPlaying() {
		return this.mPlaying;
	}

	public void setLooping(final boolean pLooping) {
		this.mLooping = pLooping;
	}
}
