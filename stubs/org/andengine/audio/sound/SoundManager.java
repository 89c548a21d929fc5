// Stand-in for the AndEngine GLES2 engine: the engine's sound manager (there is no audio device here).
package org.andengine.audio.sound;

/**
 * Empty here; the engine's SoundManager owns the SoundPool that plays each Sound.
 */
public class SoundManager {
}
