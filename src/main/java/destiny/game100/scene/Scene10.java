/*
 * Builds and runs a puzzle room: load creates a scene with a background panel, two stacked doors,
 * a brush item and three invisible panel sprites, and registers the scene with SaccaSingleton as
 * scene 10. Touches go through onAreaTouched, which lets the brush be taken into or selected in
 * slot 0 of SaccaSingleton; while getSelezionato(0) reports 2, tapping a panel paints it through
 * changeState, nextState and checkFinish. Once all three panels are painted, finito lets door1
 * slide open and exposes door2, whose tap calls nextLevel. load must run before run, and unload
 * frees the textures and disposes the scene.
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

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.color.Color;

public class Scene10 implements SaccaListener,
		Scene.IOnAreaTouchListener {
	private BitmapTexture backgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mPannelloLeoTextureAtlas;
	private ITextureRegion mPannelloLeoTextureRegion;
	private BitmapTextureAtlas brushTA;
	private ITextureRegion brushTR;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	/**
	 * The same number is passed to initSacca, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA= 10;
	Color bianco = new Color(1.0f, 1.0f, 1.0f);
	private Scene scene;
	private static int numeroTotaleBottoni = 3;
	private static int numeroTotaleStati = 2;

	/*
	 * OGGETTI
	 */
	private Sprite brush;

	/**
	 * Three panel sprites share one texture region; stato holds a parallel flag per sprite, 0
	 * while unpainted and 1 once painted.
	 */
	Sprite[] bottoni = new Sprite[numeroTotaleBottoni];
	private Sprite door1;
	private Sprite door2;
	/**
	 * Set true only by checkFinish, through a UI-thread Runnable, once every panel is painted; it
	 * gates the door1 tap.
	 */
	boolean finito = false;
	int[] stato = new int[numeroTotaleBottoni];
	SurfaceGestureDetector surfaceGestureDetector;

	/**
	 * Resetting finito makes a reloaded scene start with the door shut; the stato entries are
	 * reset later in load.
	 */
	private void init() {

		finito = false;
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		
		// Hands the new scene and this listener to the inventory before any sprite is attached.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene10/");
		try {
			// The opener reads its asset by full path, so this texture does not depend on the base
			// path set just above.
			backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene10/pannelli.png");
						}
					});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());

			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(3);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			mDoor1TextureAtlas = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 512, 512,
					TextureOptions.BILINEAR);
			mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mDoor1TextureAtlas,
							SceneManager.core, "pannellidoor.png", 0, 0);
			mDoor1TextureAtlas.load();
		} catch (Exception e) {

		}

		try {
			// door1 and door2 share the position 140,180; door1 gets its touch area now, door2
			// only after door1 opens.
			door1 = new Sprite(140, 180,
					mDoor1TextureRegion, SceneManager.core
							.getVertexBufferObjectManager());
			door1.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.registerTouchArea(door1);
			door1.setZIndex(2);

			scene.attachChild(door1);
		} catch (Exception e) {

		}

		brushTA = new BitmapTextureAtlas(SceneManager.core
				.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		brushTR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(brushTA, SceneManager.core,
						"brush.png", 0, 0);
		brushTA.load();
		brush = new Sprite(80, 480, brushTR,
				SceneManager.core
						.getVertexBufferObjectManager());
		brush.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);

		try {

			scene.registerTouchArea(brush);
			brush.setZIndex(3);
			scene.attachChild(brush);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			mPannelloLeoTextureAtlas = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 64, 128,
					TextureOptions.BILINEAR);
			mPannelloLeoTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mPannelloLeoTextureAtlas,
							SceneManager.core, "pannelloleo.png",
							0, 0);
			mPannelloLeoTextureAtlas.load();

			// setAssetBasePath is static and global, so the panel texture must be created before
			// this switch; portanera2.png is then read from gfx/, and the next load call resets
			// the path at its start.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
			mDoor2TextureAtlas = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 256, 512,
					TextureOptions.BILINEAR);
			mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mDoor2TextureAtlas,
							SceneManager.core, "portanera2.png", 0, 0);
			mDoor2TextureAtlas.load();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// door2 is not registered as a touch area here, so nextLevel cannot be reached until
			// door1 has opened.
			door2 = new Sprite(140, 180,
					mDoor2TextureRegion, SceneManager.core
							.getVertexBufferObjectManager());
			door2.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			door2.setZIndex(1);

		scene.attachChild(door2);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
	
			// Panels begin fully transparent at alpha 0; nextState raises alpha to 1 when a panel
			// is painted.
			bottoni[0] = new Sprite(257, 230,
					mPannelloLeoTextureRegion, SceneManager.core
							.getVertexBufferObjectManager());
			bottoni[0].setColor(bianco);
			bottoni[0].setAlpha(0);
			stato[0] = 0;
	
			bottoni[1] = new Sprite(170, 310,
					mPannelloLeoTextureRegion, SceneManager.core
							.getVertexBufferObjectManager());
			bottoni[1].setColor(bianco);
			bottoni[1].setAlpha(0);
			stato[1] = 0;
	

			bottoni[2] = new Sprite(257, 400,
					mPannelloLeoTextureRegion, SceneManager.core
							.getVertexBufferObjectManager());
			bottoni[2].setColor(bianco);
			bottoni[2].setAlpha(0);
			stato[2] = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Panels get z-index 4, the highest here, so they lie above background and brush (3),
		// door1 (2) and door2 (1).
		for (int i = 0; i < bottoni.length; i++) 
    	{
			scene.attachChild(bottoni[i]);
    		bottoni[i].setZIndex(4);
    		scene.registerTouchArea(bottoni[i]);
    	}
		try {
			scene.setOnAreaTouchListener(this);
			// sortChildren applies the z-index values set above; without it children would draw in
			// attachment order.
			scene.sortChildren();
		}
		

		catch (Exception e) {

		}
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {

		try {
			// door2 is registered only after door1 opens; the isDisposed check keeps the scene
			// from being disposed a second time if unload runs again.
			scene.unregisterTouchArea(door2);
			backgroundTexture.unload();
			mDoor1TextureAtlas.unload();
			brushTA.unload();
			mPannelloLeoTextureAtlas.unload();
			mDoor2TextureAtlas.unload();
			if(!scene.isDisposed())
			{
			scene.dispose();
			}
		} catch (Exception e) {

		}

	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only ACTION_UP does anything; every other action falls through to return false.
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_UP:
			try {
				// Opening works only after checkFinish has set finito. Door1 then loses its touch
				// area and door2 gains one, so the slide cannot be triggered twice.
				if (pTouchArea == door1 && finito) {
					System.out.println("100=1");
					for (Sprite s : bottoni) {
						s.setVisible(false);
					}
					// Slides the door left by its own width. For example, with a 300-pixel-wide
					// region, door1X is (480 - 300) / 2 - 5 = 85 and the door ends at -215.
					float door1X = (AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion
							.getWidth()) / 2.f - 5;
					door1.registerEntityModifier(new MoveXModifier(2f,
							door1X, door1X - mDoor1TextureRegion.getWidth()));
					SuoniSingleton.getInstance().playAperturaPorta();
					scene.registerTouchArea(door2);
					scene.unregisterTouchArea(door1);
					return true;

				}

				// Each brush branch returns at once, so one tap acts on at most one of them:
				// getSelezionato(0) of 0 takes the brush into slot 0, 1 selects it, 2 deselects
				// it.
				if (pTouchArea == brush
						&& SaccaSingleton.getInstance().getSelezionato(
								0) == 0) {
					System.out.println("100=2");
					SuoniSingleton.getInstance().playPrendi();
					SaccaSingleton.getInstance().inserisciOggetto(
							0, brush);
					return true;
				}
				if (pTouchArea == brush
						&& SaccaSingleton.getInstance().getSelezionato(
								0) == 1) {
					System.out.println("100=3");
					SaccaSingleton.getInstance().selezionaOggetto(0);
					return true;
				}

				if (pTouchArea == brush
						&& SaccaSingleton.getInstance().getSelezionato(
								0) == 2) {
					System.out.println("100=5");
					SaccaSingleton.getInstance().deselezionaOggetto(0);
					return true;
				}
				// Taps handled below still return false after the break.
				System.out.println("100=4");
				try {
					// door2 takes precedence over painting; any other area, door1 before finito
					// included, goes to changeState only when slot 0 reports 2, and changeState
					// ignores areas that are not panels.
					if (pTouchArea == door2) {
						SuoniSingleton.getInstance().playPassi();
						nextLevel();

					} else if (SaccaSingleton.getInstance()
							.getSelezionato(0) == 2) {
						changeState(pTouchArea);
					}
				} catch (IndexOutOfBoundsException e) {

				}
			} catch (Exception e) {

			}
			break;
		case TouchEvent.ACTION_MOVE:
			break;
		case TouchEvent.ACTION_CANCEL:
			break;
		case TouchEvent.ACTION_OUTSIDE:
			break;
		case TouchEvent.ACTION_DOWN:
			break;
		}
		return false;
	}

	/**
	 * Matches the touched area by reference against each panel; an area that is not a panel
	 * matches none and nothing happens.
	 */
	private void changeState(Scene.ITouchArea bottone) {

		for (int i = 0; i < bottoni.length; i++) {
			if (bottone == bottoni[i]) {
				nextState(i);
				checkFinish();
			}
		}

	}

	/**
	 * Only the 0 to 1 step exists, so tapping a painted panel again plays no sound and changes
	 * nothing.
	 */
	private void nextState(int indice) {
		if (stato[indice] == 0) {
			stato[indice] = 1;
			bottoni[indice].setAlpha(1);
			SuoniSingleton.getInstance().playDipingi();
		}
	}

	/**
	 * Example: stato {1,0,1} leaves corretto false, while {1,1,1} keeps it true and queues the
	 * Runnable; since finito is set on the UI thread, it may become true a moment after this
	 * returns.
	 */
	private boolean checkFinish() {
		boolean corretto = true;
		for (int i = 0; i < bottoni.length; i++) {
			if (stato[i] == 0)
				corretto = false;
		}

		if (corretto) {
			SceneManager.core.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					finito = true;
				}
			});

		}
		return corretto;
	}
	
	/**
	 * Order matters here: the next scene is loaded and recorded before unload frees this scene's
	 * textures and disposes its Scene.
	 */
	private void nextLevel() {
		try {
			SceneManager.loadScene(NUM_SCENA);
			 Utility.setNextLevel(NUM_SCENA);
			unload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
