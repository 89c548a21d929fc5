// Stand-in for the AndEngine GLES2 engine: the view the game shows in (draws nothing); its touches
// go to the engine.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	/**
	 * The renderer listener is dropped, unlike AndEngine, whose view passes it to the GL renderer
	 * it sets up.
	 */
	public void setRenderer(final Engine pEngine, final IRendererListener pRendererListener) {
		this.mEngine = pEngine;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		if (this.mEngine == null) {
			return super.onTouchEvent(pEvent);
		}
		return this.mEngine.onTouch(this, pEvent);
	}
}
