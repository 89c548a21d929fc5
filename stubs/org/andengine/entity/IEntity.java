// Stand-in for the AndEngine GLES2 engine: a node of the scene graph.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public interface IEntity {
	// Scene graph.
	IEntity getParent();

	/** Engine use: set by attachChild/detachChild. */
	void setParent(IEntity pEntity);

	/** @throws IllegalStateException if pEntity already has a parent. */
	void attachChild(IEntity pEntity);

	boolean detachChild(IEntity pEntity);

	boolean detachSelf();

	int getChildCount();

	IEntity getChildByIndex(int pIndex);

	/** Stable sort of the children by z-index (equal z-indices keep their attach order). */
	void sortChildren();

	// Geometry: (x, y) is the top-left corner in the parent's coordinates; y grows downwards.
	float getX();

	float getY();

	void setPosition(float pX, float pY);

	float getWidth();

	float getHeight();

	void setSize(float pWidth, float pHeight);

	float getScaleX();

	float getScaleY();

	/** Scales both axes about the scale centre (the middle of the entity). */
	void setScale(float pScale);

	/** Degrees, clockwise on screen, about the rotation centre. */
	float getRotation();

	void setRotation(float pRotation);

	/** In local pixels; by default the rotation centre is the middle of the entity. */
	void setRotationCenter(float pRotationCenterX, float pRotationCenterY);

	float[] convertLocalToSceneCoordinates(float pX, float pY);

	float[] convertSceneToLocalCoordinates(float pX, float pY);

	/** Whether the scene point lies on the entity, following position, scale, rotation and parents. */
	boolean contains(float pX, float pY);

	/** Whether the scene-coordinate bounding boxes of the two entities overlap. */
	boolean collidesWith(IEntity pOther);

	// Appearance.
	float getAlpha();

	void setAlpha(float pAlpha);

	/** Sets red, green, blue and alpha from pColor. */
	void setColor(Color pColor);

	void setColor(float pRed, float pGreen, float pBlue);

	Color getColor();

	boolean isVisible();

	void setVisible(boolean pVisible);

	int getZIndex();

	void setZIndex(int pZIndex);

	Object getUserData();

	void setUserData(Object pUserData);

	// Updates.
	void registerUpdateHandler(IUpdateHandler pUpdateHandler);

	boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);

	void registerEntityModifier(IEntityModifier pEntityModifier);

	boolean unregisterEntityModifier(IEntityModifier pEntityModifier);

	/** One frame: update handlers, then entity modifiers, then children. */
	void onUpdate(float pSecondsElapsed);
}
