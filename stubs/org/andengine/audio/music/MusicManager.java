// Stand-in for the AndEngine GLES2 engine: the engine's music manager (there is no audio device here).
package org.andengine.audio.music;

/**
 * Empty here; the engine's MusicManager keeps the created Music and their master volume.
 */
public class MusicManager {
}
