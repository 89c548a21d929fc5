// Stand-in for the AndEngine GLES2 engine: the base scene-graph node - transform, appearance,
// children, update handlers and entity modifiers.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.BaseEntityModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public class Entity implements IEntity {
	/** A registered modifier and the instance actually running here (a copy if it runs elsewhere too). */
	private record ModifierEntry(IEntityModifier registered, IEntityModifier running) {
	}

	private IEntity mParent;
	private final List<IEntity> mChildren = new ArrayList<>();
	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
	private final List<ModifierEntry> mEntityModifiers = new ArrayList<>();

	private float mX, mY, mWidth, mHeight;
	private float mScaleX = 1, mScaleY = 1;
	private float mRotation;
	private boolean mRotationCenterSet;
	private float mRotationCenterX, mRotationCenterY;
	private float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	private boolean mVisible = true;
	private int mZIndex;
	private Object mUserData;

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this(pX, pY, 0, 0);
	}

	public Entity(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mX = pX;
		this.mY = pY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	// ---------------------------------------------------------------- scene graph

	@Override
	public IEntity getParent() {
		return this.mParent;
	}

	@Override
	public void setParent(final IEntity pEntity) {
		this.mParent = pEntity;
	}

	@Override
	public void attachChild(final IEntity pEntity) {
		if (pEntity.getParent() != null) {
			throw new IllegalStateException("pEntity already has a parent: '" + pEntity.getParent() + "'.");
		}
		this.mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		if (this.mChildren.remove(pEntity)) {
			pEntity.setParent(null);
			return true;
		}
		return false;
	}

	@Override
	public boolean detachSelf() {
		final IEntity parent = this.mParent;
		return parent != null && parent.detachChild(this);
	}

	@Override
	public int getChildCount() {
		return this.mChildren.size();
	}

	@Override
	public IEntity getChildByIndex(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	@Override
	public void sortChildren() {
		this.mChildren.sort(Comparator.comparingInt(IEntity::getZIndex));
	}

	// ---------------------------------------------------------------- geometry

	@Override
	public float getX() {
		return this.mX;
	}

	@Override
	public float getY() {
		return this.mY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	public float getWidth() {
		return this.mWidth;
	}

	@Override
	public float getHeight() {
		return this.mHeight;
	}

	@Override
	public void setSize(final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override
	public float getScaleX() {
		return this.mScaleX;
	}

	@Override
	public float getScaleY() {
		return this.mScaleY;
	}

	@Override
	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	@Override
	public float getRotation() {
		return this.mRotation;
	}

	@Override
	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	@Override
	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		this.mRotationCenterSet = true;
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	public float getRotationCenterX() {
		return this.mRotationCenterSet ? this.mRotationCenterX : this.mWidth / 2;
	}

	public float getRotationCenterY() {
		return this.mRotationCenterSet ? this.mRotationCenterY : this.mHeight / 2;
	}

	/** Local to parent: scale about the middle, rotate about the rotation centre, move by (x, y). */
	private float[] convertLocalToParent(final float pX, final float pY) {
		final float scx = this.mWidth / 2, scy = this.mHeight / 2;
		float x = scx + (pX - scx) * this.mScaleX;
		float y = scy + (pY - scy) * this.mScaleY;
		if (this.mRotation != 0) {
			final float rcx = this.getRotationCenterX(), rcy = this.getRotationCenterY();
			final double rad = Math.toRadians(this.mRotation);
			final float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
			final float dx = x - rcx, dy = y - rcy;
			x = rcx + dx * cos - dy * sin;
			y = rcy + dx * sin + dy * cos;
		}
		return new float[] { x + this.mX, y + this.mY };
	}

	/** The inverse of convertLocalToParent; NaN when a scale is 0. */
	private float[] convertParentToLocal(final float pX, final float pY) {
		float x = pX - this.mX;
		float y = pY - this.mY;
		if (this.mRotation != 0) {
			final float rcx = this.getRotationCenterX(), rcy = this.getRotationCenterY();
			final double rad = Math.toRadians(-this.mRotation);
			final float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
			final float dx = x - rcx, dy = y - rcy;
			x = rcx + dx * cos - dy * sin;
			y = rcy + dx * sin + dy * cos;
		}
		final float scx = this.mWidth / 2, scy = this.mHeight / 2;
		x = this.mScaleX == 0 ? Float.NaN : scx + (x - scx) / this.mScaleX;
		y = this.mScaleY == 0 ? Float.NaN : scy + (y - scy) / this.mScaleY;
		return new float[] { x, y };
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		final float[] p = this.convertLocalToParent(pX, pY);
		return this.mParent == null ? p : this.mParent.convertLocalToSceneCoordinates(p[0], p[1]);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final float[] p = this.mParent == null ? new float[] { pX, pY } : this.mParent.convertSceneToLocalCoordinates(pX, pY);
		return this.convertParentToLocal(p[0], p[1]);
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] < this.mWidth && local[1] >= 0 && local[1] < this.mHeight;
	}

	@Override
	public boolean collidesWith(final IEntity pOther) {
		// Compares axis-aligned boxes around the scene corners, so two rotated entities can count
		// as colliding while their outlines do not touch; AndEngine tests the rotated rectangles
		// themselves.
		final float[] a = sceneBounds(this), b = sceneBounds(pOther);
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	/** {minX, minY, maxX, maxY} of the entity's four corners in scene coordinates. */
	private static float[] sceneBounds(final IEntity pEntity) {
		final float w = pEntity.getWidth(), h = pEntity.getHeight();
		final float[] bounds = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (final float[] corner : new float[][] { { 0, 0 }, { w, 0 }, { 0, h }, { w, h } }) {
			final float[] p = pEntity.convertLocalToSceneCoordinates(corner[0], corner[1]);
			bounds[0] = Math.min(bounds[0], p[0]);
			bounds[1] = Math.min(bounds[1], p[1]);
			bounds[2] = Math.max(bounds[2], p[0]);
			bounds[3] = Math.max(bounds[3], p[1]);
		}
		return bounds;
	}

	// ---------------------------------------------------------------- appearance

	@Override
	public float getAlpha() {
		return this.mAlpha;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	@Override
	public void setColor(final Color pColor) {
		this.mRed = pColor.getRed();
		this.mGreen = pColor.getGreen();
		this.mBlue = pColor.getBlue();
		this.mAlpha = pColor.getAlpha();
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	@Override
	public Color getColor() {
		// Builds a new Color on each call, so changing it leaves the entity as it is; AndEngine
		// returns the entity's own Color object.
		return new Color(this.mRed, this.mGreen, this.mBlue, this.mAlpha);
	}

	@Override
	public boolean isVisible() {
		return this.mVisible;
	}

	@Override
	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	@Override
	public int getZIndex() {
		return this.mZIndex;
	}

	@Override
	public void setZIndex(final int pZIndex) {
		this.mZIndex = pZIndex;
	}

	@Override
	public Object getUserData() {
		return this.mUserData;
	}

	@Override
	public void setUserData(final Object pUserData) {
		this.mUserData = pUserData;
	}

	// ---------------------------------------------------------------- updates

	@Override
	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	@Override
	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers.remove(pUpdateHandler);
	}

	/**
	 * Null and finished modifiers are ignored. The modifier's start values are applied at once; it
	 * runs from the next frame. A modifier instance already running on an entity runs here as a copy.
	 */
	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		if (pEntityModifier == null) {
			return;
		}
		// Applying start values at registration and copying an instance already running elsewhere
		// are stub behaviour; AndEngine applies start values on the first update and lets one
		// shared instance advance once for every entity it is registered on.
		IEntityModifier running = pEntityModifier;
		if (pEntityModifier instanceof BaseEntityModifier base) {
			running = base.claim(this);
		} else if (pEntityModifier.isFinished()) {
			running = null;
		}
		if (running != null) {
			this.mEntityModifiers.add(new ModifierEntry(pEntityModifier, running));
		}
	}

	/** Stops the modifier (given as registered, or as the instance handed to its listener). */
	@Override
	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		boolean removed = false;
		for (final ModifierEntry entry : new ArrayList<>(this.mEntityModifiers)) {
			if (pEntityModifier != null && (entry.registered() == pEntityModifier || entry.running() == pEntityModifier)) {
				this.removeModifierEntry(entry);
				removed = true;
			}
		}
		return removed;
	}

	private void removeModifierEntry(final ModifierEntry pEntry) {
		if (this.mEntityModifiers.remove(pEntry) && pEntry.running() instanceof BaseEntityModifier base) {
			base.release();
		}
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		// Update handlers run before entity modifiers here; AndEngine's Entity runs the modifiers
		// first, then the update handlers, then the children.
		for (final IUpdateHandler handler : new ArrayList<>(this.mUpdateHandlers)) {
			if (this.mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		for (final ModifierEntry entry : new ArrayList<>(this.mEntityModifiers)) {
			if (this.mEntityModifiers.contains(entry)) {
				entry.running().onUpdate(pSecondsElapsed, this);
				if (entry.running().isFinished()) {
					this.removeModifierEntry(entry);
				}
			}
		}
		for (final IEntity child : new ArrayList<>(this.mChildren)) {
			if (child.getParent() == this) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}
}
