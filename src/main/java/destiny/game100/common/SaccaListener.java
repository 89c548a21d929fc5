/*
 * A level implements these three calls; its scene exists only between load and unload.
 */
package destiny.game100.common;

import org.andengine.entity.scene.Scene;

/**
 * A level as the bag bar, SceneManager and the launcher see it: load builds its scene, run
 * returns it, unload releases it.
 */
public interface SaccaListener {
    void load();

    Scene run();

    void unload();
}
