// Stand-in for the AndEngine GLES2 engine: the GL buffer manager (nothing is drawn here, so it is empty).
package org.andengine.opengl.vbo;

/**
 * Empty, unlike AndEngine's manager of GL buffers.
 */
public class VertexBufferObjectManager {
}
