// Stand-in for the AndEngine GLES2 engine: a plain coloured rectangle.
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Rectangle extends Entity {
	public Rectangle(final float pX, final float pY, final float pWidth, final float pHeight,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		// The VBO manager is ignored, as nothing is drawn.
		super(pX, pY, pWidth, pHeight);
	}
}
