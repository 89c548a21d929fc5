// Stand-in for the AndEngine GLES2 engine: the root entity of a screen - background, touch areas
// and touch dispatch.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private IBackground mBackground;
	private final List<ITouchArea> mTouchAreas = new ArrayList<>();
	private IOnAreaTouchListener mOnAreaTouchListener;
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private boolean mTouchAreaBindingOnActionMoveEnabled;
	/** The area bound to the (single) pointer by a handled DOWN or MOVE, while binding is on. */
	private ITouchArea mBoundTouchArea;
	private boolean mDisposed;

	public Scene() {
		super(0, 0);
	}

	public IBackground getBackground() {
		return this.mBackground;
	}

	public void setBackground(final IBackground pBackground) {
		this.mBackground = pBackground;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (this.mBackground != null) {
			this.mBackground.onUpdate(pSecondsElapsed);
		}
		super.onUpdate(pSecondsElapsed);
	}

	/** Only flags the scene: a disposed scene keeps updating and taking touches. */
	public void dispose() {
		this.mDisposed = true;
	}

	public boolean isDisposed() {
		return this.mDisposed;
	}

	// ---------------------------------------------------------------- touch

	/** Appends (a second registration of the same area is a second entry, as in AndEngine). */
	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	/** Removes the first entry of the area; an absent area is ignored. */
	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return this.mTouchAreas.remove(pTouchArea);
	}

	/** A copy, in registration order. */
	public List<ITouchArea> getTouchAreas() {
		return new ArrayList<>(this.mTouchAreas);
	}

	public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener) {
		this.mOnAreaTouchListener = pOnAreaTouchListener;
	}

	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
		this.mTouchAreaBindingOnActionDownEnabled = pEnabled;
	}

	public void setTouchAreaBindingOnActionMoveEnabled(final boolean pEnabled) {
		this.mTouchAreaBindingOnActionMoveEnabled = pEnabled;
	}

	/**
	 * AndEngine's dispatch: a MOVE/UP/CANCEL first goes to the bound area, if any (UP and CANCEL end
	 * the binding). Otherwise the areas are tried in registration order (AndEngine's default
	 * "back to front"); each that contains the point gets the event through its own onAreaTouched,
	 * then - if that returned false - through the scene's IOnAreaTouchListener. The first true ends
	 * the dispatch. Areas unregistered during the dispatch are not offered it any more.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final boolean bindingEnabled = this.mTouchAreaBindingOnActionDownEnabled || this.mTouchAreaBindingOnActionMoveEnabled;

		if (!pSceneTouchEvent.isActionDown() && bindingEnabled && this.mBoundTouchArea != null) {
			final ITouchArea bound = this.mBoundTouchArea;
			if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
				this.mBoundTouchArea = null;
			}
			if (this.onAreaTouchEvent(pSceneTouchEvent, x, y, bound)) {
				return true;
			}
		}

		for (final ITouchArea area : new ArrayList<>(this.mTouchAreas)) {
			if (this.mTouchAreas.contains(area) && area.contains(x, y) && this.onAreaTouchEvent(pSceneTouchEvent, x, y, area)) {
				if ((this.mTouchAreaBindingOnActionDownEnabled && pSceneTouchEvent.isActionDown())
						|| (this.mTouchAreaBindingOnActionMoveEnabled && pSceneTouchEvent.isActionMove())) {
					this.mBoundTouchArea = area;
				}
				return true;
			}
		}
		// When no area takes the event this stub returns false; AndEngine's Scene would then hand
		// it to an IOnSceneTouchListener set with setOnSceneTouchListener, which this stub has no
		// setter for.
		return false;
	}

	private boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pX, final float pY, final ITouchArea pTouchArea) {
		final float[] local = pTouchArea instanceof IEntity entity ? entity.convertSceneToLocalCoordinates(pX, pY) : new float[] { pX, pY };
		if (pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
			return true;
		}
		return this.mOnAreaTouchListener != null
				&& this.mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, pTouchArea, local[0], local[1]);
	}

	// ---------------------------------------------------------------- nested types

	public interface ITouchArea {
		boolean contains(float pX, float pY);

		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	public interface IOnAreaTouchListener {
		boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}
}
