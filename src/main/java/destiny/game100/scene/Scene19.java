/*
 * Builds and runs a colour puzzle room in which nine petal sprites, fanned into a ring, each
 * switch between white and blue when touched; when their colours match a fixed pattern they fade
 * away and the door can be opened. load creates the scene and its textures, run hands the scene to
 * the caller, and unload frees both. Touches arrive through onAreaTouched, which drives
 * changeState, nextState and checkFinish. The sequenza flag is shared by the touch handler and an
 * update-thread task and records that the pattern was solved; touching the second door calls
 * nextLevel.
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

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.color.Color;

public class Scene19 implements SaccaListener, Scene.IOnAreaTouchListener {
	private Scene scene;
	/**
	 * Scene number passed to SaccaSingleton.initSacca and, on exit, to SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 19;

	private Sprite door1;
	private Sprite door2;

    private BitmapTextureAtlas mDoor1TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    private BitmapTextureAtlas mDoor2TextureAtlas;
    private ITextureRegion mDoor2TextureRegion;
	private BitmapTexture backgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;
	Color blu = new Color(0.2f, 0.70980394f, 0.8980392f);
	private static int numeroTotaleBottoni = 9;
	/**
	 * One sprite per petal, indexed with the same i as stato and sequenzaCorretta, so all three
	 * must have the same length.
	 */
	private Sprite petali[] = new Sprite[numeroTotaleBottoni];
	private BitmapTextureAtlas petaloTA;
	private ITextureRegion petaloTR;
	
	/**
	 * nextState cycles each petal through 0 to numeroTotaleStati-1, and each state indexes
	 * sequenzaColori, so this must not exceed that array's length.
	 */
	private static int numeroTotaleStati = 2;
	/**
	 * Target state per petal: petals 0, 2 and 7 must be blue (state 1) and the rest white (state
	 * 0).
	 */
	int[] sequenzaCorretta = { 1, 0, 1, 0, 0, 0, 0, 1, 0 };
	
	/**
	 * Once set, checkFinish returns true without comparing states, which is what lets door1 open.
	 */
	boolean sequenza = false;
	Color[] sequenzaColori = { Color.WHITE, blu };
	int[] stato = new int[numeroTotaleBottoni];

	/**
	 * Clears the solved flag so a reloaded scene starts unsolved; petal states are reset
	 * separately in the petal loop of load.
	 */
	private void init(){
		sequenza = false;
	}
	
	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(this.scene, this, NUM_SCENA);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene19/");

		
		try {
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene19/coloredRoom.png");
				}
			});

			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0f, 0f, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z indexes take effect at the sortChildren call at the end of load, giving from back
			// to front door2 (1), door1 (2), background (3) and petals (4).
			backgroundSprite.setZIndex(3);
		} catch (IOException e) {
			// The error is only printed and loading continues with the remaining sprites.
			e.printStackTrace();
		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);
		mDoor1TextureAtlas.load();

		door1 = new Sprite(112,140, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());	
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.registerTouchArea(door1);
		door1.setZIndex(2);
		scene.attachChild(door1);

		petaloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		petaloTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.petaloTA, SceneManager.core, "petalo2.png", 0, 0);
		petaloTA.load();
		
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor2TextureAtlas, SceneManager.core, "door2.gif", 0, 0);
		mDoor2TextureAtlas.load();

		// door2 sits at the same spot as door1 and gets no touch area until door1 has slid away.
		door2 = new Sprite(112,140, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());	
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);	
		scene.attachChild(door2);
		
		// Every petal shares one position and is rotated by i*40 degrees about (50,168), the
		// bottom centre of its 100x168 size, so the nine petals fan a full 360 degrees round one
		// point; petal 3, for example, is turned 120 degrees.
		for (int i = 0; i < petali.length; i++) {
			petali[i] = new Sprite(190, 150, petaloTR, SceneManager.core.getVertexBufferObjectManager());
			petali[i].setSize(100, 168);
			petali[i].setRotationCenter(50, 168);
			petali[i].setRotation(i * 40);
			petali[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.registerTouchArea(petali[i]);
			petali[i].setColor(sequenzaColori[0]);
			stato[i] = 0;
			petali[i].setZIndex(4);
			scene.attachChild(petali[i]);
		}
		scene.setOnAreaTouchListener(this);
		scene.sortChildren();
	}

	@Override
	public Scene run() {
		return this.scene;
	}

	/**
	 * Disposes the scene only if it is not already disposed, then unloads the four textures
	 * created in load.
	 */
	@Override
	public void unload() {
		if (!this.scene.isDisposed()) {
			this.scene.dispose();
		}
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		petaloTA.unload();
		mDoor2TextureAtlas.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only ACTION_DOWN is handled; every other action returns false.
		switch(pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			// Before the pattern is solved checkFinish is false, so a door1 touch falls through to
			// changeState, which finds no petal for door1 and returns false.
			if (pTouchArea == door1  && checkFinish()) {
				// The door slides left by its width plus 10. For example, a 200 px region gives
				// door1X 135 and an end of -75.
				final float door1X = (AndroidLauncher.CAMERA_WIDTH-mDoor1TextureRegion.getWidth())/2-5;
				door1.registerEntityModifier(new MoveXModifier(2, door1X, door1X-mDoor1TextureRegion.getWidth()-10));
				SuoniSingleton.getInstance().playAperturaPorta();
				// Swapping the touch areas makes door2 the next target and stops door1 from
				// sliding again.
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
				return true;
			}  if (pTouchArea == door2) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return false;
			} else {
			return changeState(pTouchArea);
			}
		}
		return false;
	}

	/**
	 * Finds the touched petal by identity, advances its state and rechecks the pattern; it returns
	 * false when the area is not a petal.
	 */
	private boolean changeState (Scene.ITouchArea bottone) {
		for (int i = 0; i < petali.length; i++) {
			if (bottone == petali[i]) {
				nextState(i);
				checkFinish();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With 2 states a petal goes from 0 to 1 (blue) and from 1 back to 0 (white); the new state
	 * then picks the colour from sequenzaColori.
	 */
	private void nextState(int indice) {
		if (stato[indice] < numeroTotaleStati - 1) {
			stato[indice]++;
		} else {
			stato[indice] = 0;
		}
		petali[indice].setColor(sequenzaColori[stato[indice]]);
		SuoniSingleton.getInstance().playClickMetallico();
	}
	
	/**
	 * On the first full match this plays the chimes, schedules petal removal and returns true for
	 * that call as well.
	 */
	private boolean checkFinish() {
		boolean corretto;
		if (sequenza) {
			corretto = true;
		} else {
			corretto = true;
			for (int i = 0; i < stato.length; i++) {
				if (stato[i] != sequenzaCorretta[i]) {
					corretto = false;
				}
			}
			if (corretto) {
				SuoniSingleton.getInstance().playCampanelle();
				// The fade is posted to the engine's update thread, so sequenza becomes true only
				// when that task runs, not before this method returns.
				SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < petali.length; i++) {
							sequenza = true;
							// Each petal fades over 3 seconds and loses its touch area, so it can
							// no longer change state.
							petali[i].registerEntityModifier(new FadeOutModifier(3));
							scene.unregisterTouchArea(petali[i]);
						}
					}
				});
				
				
			}
		}
		return corretto;
	}

	/**
	 * Passes scene number 19 to SceneManager.loadScene and Utility.setNextLevel, then frees this
	 * scene's graph and textures.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
}
