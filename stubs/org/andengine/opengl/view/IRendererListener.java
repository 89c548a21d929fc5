// Stand-in for the AndEngine GLES2 engine: told about the GL surface; there is no GL surface here.
package org.andengine.opengl.view;

/**
 * No methods, unlike AndEngine's, which has surface-created and surface-changed callbacks.
 */
public interface IRendererListener {
}
