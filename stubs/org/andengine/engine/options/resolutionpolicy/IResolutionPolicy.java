// Stand-in for the AndEngine GLES2 engine: how the render view is sized on the screen.
package org.andengine.engine.options.resolutionpolicy;

/**
 * No methods here, unlike AndEngine's onMeasure.
 */
public interface IResolutionPolicy {
}
