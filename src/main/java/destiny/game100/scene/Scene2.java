/*
 * Builds and runs a room where the player drags the anello sprite onto the leo sprite to unlock a
 * pair of sliding doors. load creates the textures, places the sprites with their z indexes and
 * registers a per-frame update handler on the engine. On contact between anello and leo, that
 * handler sets the shared anelloToccato flag and removes itself. onAreaTouched reads the flag:
 * once it is set, touching either door half slides both apart and exposes door2. Touching door2
 * then calls nextLevel, which calls SceneManager.loadScene and Utility.setNextLevel and frees this
 * scene through unload.
 */
package destiny.game100.scene;

import android.opengl.GLES20;

import destiny.game100.AndroidLauncher;
import destiny.game100.BitmapTexture;
import destiny.game100.IInputStreamOpener;
import destiny.game100.common.SaccaListener;
import destiny.game100.common.SaccaSingleton;
import destiny.game100.common.SceneManager;
import destiny.game100.common.SuoniSingleton;
import destiny.game100.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;

public class Scene2 implements SaccaListener, Scene.IOnAreaTouchListener, Scene.IOnSceneTouchListener{
	private Scene scene;
	/**
	 * Scene number passed to SaccaSingleton.initSacca and, on exit, to SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 2;

	private Sprite doors;
	private Sprite doorr;
	private Sprite door2;
	/**
	 * Registered on the engine rather than on the scene, and removed either on the first collision
	 * or in unload.
	 */
	IUpdateHandler collisioneHandler;

	private Sprite leo;
	private Sprite anello;

    private BitmapTextureAtlas mDoor1TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    private BitmapTextureAtlas mAnelloTextureAtlas;
    private ITextureRegion mAnelloTextureRegion;
    private BitmapTextureAtlas mDoor2TextureAtlas;
    private ITextureRegion mDoor2TextureRegion;
    private BitmapTextureAtlas mLeoTextureAtlas;
    private ITextureRegion mLeoTextureRegion;
    private BitmapTextureAtlas doorrTA;
    private ITextureRegion doorrTR;
	private BitmapTexture backgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;
	Text text;
	/**
	 * Becomes true once anello touches leo; it locks dragging of anello and gates both door
	 * touches.
	 */
	boolean anelloToccato = false;
	
	/**
	 * Resets the flag so a reloaded scene starts with anello not yet placed.
	 */
	private void init(){
		anelloToccato = false;
	}
	
	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(this.scene, this, NUM_SCENA);
		// Base path for the scene2 assets; it is switched to gfx/ further down, before door2's
		// texture is created.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene2/");

		try {
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene2/2.png");
				}
			});

			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0f, 0f, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "doors.png", 0, 0);
		mDoor1TextureAtlas.load();

		doorrTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 512, TextureOptions.BILINEAR);
		doorrTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.doorrTA, SceneManager.core, "doorr.png", 0, 0);
		doorrTA.load();

		// doors and doorr are the left and right halves, 100 px apart at the same height; both are
		// touch areas from the start but react only once anelloToccato is set.
		doors = new Sprite(150,215, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		doors.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doors);
		scene.registerTouchArea(doors);
		doors.setZIndex(2);

		doorr = new Sprite(250,215, doorrTR, SceneManager.core.getVertexBufferObjectManager());
		doorr.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doorr);
		scene.registerTouchArea(doorr);
		doorr.setZIndex(2);

		mAnelloTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		mAnelloTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mAnelloTextureAtlas, SceneManager.core, "anello.png", 0, 0);
		mAnelloTextureAtlas.load();

		// anello handles its own touches to be dragged: ACTION_DOWN enlarges it to 1.5x and grabs
		// it, ACTION_MOVE follows the finger, and ACTION_UP restores scale 1. It returns true in
		// every case and ignores touches entirely once anelloToccato is set.
		anello = new Sprite(410,567, mAnelloTextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			// Per-sprite drag flag, so moves reposition the ring only between a down and an up on
			// it.
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(anelloToccato == false)
				{
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					this.setScale(1.5f);

					mGrabbed = true;
					break;

				case TouchEvent.ACTION_MOVE:

					if(mGrabbed) {
						// Centres the sprite on the finger: a 40x40 sprite touched at (300, 500)
						// gets the top-left corner (280, 480).
						this.setPosition(pSceneTouchEvent.getX()-this.getWidth()/2, pSceneTouchEvent.getY()-anello.getHeight()/2);
					}
					break;
				case TouchEvent.ACTION_UP:

					if(mGrabbed) {
						mGrabbed = false;
						this.setScale(1.0f);

					}
					break;
				}

				}
				return true;
			};
		};
		// Z index 4 keeps anello above the background and doors but below leo at 5.
		anello.setZIndex(4);
		scene.registerTouchArea(anello);
		scene.attachChild(anello);
		// With binding on ACTION_DOWN, later move and up events go to the area that received the
		// down even after the finger leaves its bounds, so a fast drag keeps hold of the ring.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		
		// leo is placed from the camera size and the doors image size; for example, a 480x800
		// camera and a 100x300 doors image give (260, 400).
		float posizioneLeoX = AndroidLauncher.CAMERA_WIDTH - doors.getWidth() - 120.0f;
		float posizioneLeoY = AndroidLauncher.CAMERA_HEIGHT - doors.getHeight() - 100.0f;
		
		mLeoTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		mLeoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mLeoTextureAtlas, SceneManager.core, "leone.png", 0, 0);
		mLeoTextureAtlas.load();

		leo = new Sprite(posizioneLeoX,posizioneLeoY, mLeoTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(leo);
		leo.setZIndex(5);

		// The factory's base path changes here, so door2's image is read from gfx/ and not from
		// gfx/scene2/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();

		// door2 sits at the position of doors with z index 1, behind both halves, and gets its
		// touch area only after they open.
		door2 = new Sprite(150,215, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());	
		door2.setZIndex(1);	
		scene.attachChild(door2);
		
		scene.setOnAreaTouchListener(this);
		// Runs on every engine update until verificaCollisione unregisters it.
		collisioneHandler = new IUpdateHandler() {

			@Override
			public void onUpdate(float pSecondsElapsed) {
				verificaCollisione();

			}

			@Override
			public void reset() {
			}
		};
		SceneManager.core.getEngine().registerUpdateHandler(collisioneHandler);
		
		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
		scene.setTouchAreaBindingOnActionDownEnabled(true);
	}

	@Override
	public Scene run() {
		return this.scene;
	}
	/**
	 * Removes the collision handler in case the ring was never placed, drops the door touch areas,
	 * unloads all six textures and disposes the scene if it is not already disposed.
	 */
	@Override
	public void unload() {
		SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
		scene.unregisterTouchArea(doors);
		scene.unregisterTouchArea(doorr);
		scene.unregisterTouchArea(door2);
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		doorrTA.unload();
		mAnelloTextureAtlas.unload();
		mLeoTextureAtlas.unload();
		mDoor2TextureAtlas.unload();
		if(!this.scene.isDisposed())
			this.scene.dispose();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		switch(pSceneTouchEvent.getAction()) {
		// Only ACTION_DOWN is handled; other actions return false.
		case TouchEvent.ACTION_DOWN:

			// Either half opens both: over 2 seconds each slides by the width of the doors region,
			// the left half leftward and the right half rightward. With a 100 px region, doors
			// moves from 150 to 50 and doorr from 250 to 350.
			if ((pTouchArea == doors || pTouchArea == doorr) && anelloToccato)	{
				doors.registerEntityModifier(new MoveXModifier(2,150,150-mDoor1TextureRegion.getWidth()));	
				doorr.registerEntityModifier(new MoveXModifier(2,250,250+mDoor1TextureRegion.getWidth()));
				leo.setVisible(false);
				anello.setVisible(false);
				// Swapping the touch areas leaves door2 as the only door that reacts, so the
				// halves cannot be reopened.
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(doors);
				scene.unregisterTouchArea(doorr);
				SuoniSingleton.getInstance().playAperturaPorta();
				return true;
			}
			else if ((pTouchArea == door2) && anelloToccato) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			} else return false;
		}
		return false;
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

		return false;
	}
	
	/**
	 * Called every frame by collisioneHandler. On the first overlap it restores scale 1, sets
	 * anelloToccato and parks the ring at X 250, 75 px above the doors-height line from the
	 * bottom. It then plays a click and unregisters the handler, so this branch runs only once.
	 */
	private void verificaCollisione() {
		if(anello.collidesWith(leo)) {
			anello.setScale(1.0f);
			anelloToccato = true;
			anello.setPosition(250,AndroidLauncher.CAMERA_HEIGHT-doors.getHeight()-75);
			SuoniSingleton.getInstance().playClickMetallico2();
			SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
		}
	}	

	/**
	 * Calls SceneManager.loadScene with scene number 2, frees this scene through unload, then
	 * passes 2 to Utility.setNextLevel.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
		}
	}
