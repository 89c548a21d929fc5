/*
 * Builds and runs a ten-scroll toggle puzzle scene. load creates the sprites, textures and touch
 * areas, and this object, as the scene's area-touch listener, flips a scroll between its two tiles
 * on each finger lift and then re-checks the pattern. situazioneAttuale holds each scroll's
 * current tile and soluzione holds the target; when they match, checkFinito spins and fades the
 * scrolls, removes their touch areas, enables door1 and sets finito. Touching door1 then slides it
 * away and enables door2, whose touch loads the next scene and releases this scene's textures
 * through unload. load must run before run or unload, since both use the fields it fills.
 */
package destiny.game100.scene;

import android.view.MotionEvent;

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

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class Scene22 implements SaccaListener, Scene.IOnAreaTouchListener {

	private Scene scene;
	/**
	 * Scene number passed to SaccaSingleton.initSacca, SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 22;
	private ITextureRegion mBackgroundTextureRegion, mDoor1TextureRegion,
			mdoor2TR;
	private Sprite door1, door2;
	private BitmapTextureAtlas scrollTA, mDoor1TextureAtlas, mdoor2TA;
	private BitmapTexture backgroundTexture;

	Sprite bookclosed, bookopened;
	private BitmapTextureAtlas bookclosedTA, bookopenedTA;
	private ITextureRegion bookclosedTR, bookopenedTR;
	TiledTextureRegion scrollTR;
	Color[] coloriParole = { Color.RED, Color.BLUE };
	boolean finito = false;
	Rectangle[] parole = new Rectangle[10];
	/**
	 * Top-left positions of the ten scrolls: indices 0 to 4 form a row at Y 220 and 5 to 9 a row
	 * at Y 350, each row at X 20, 100, 200, 300, 400.
	 */
	int[] posizioneInizialeRX = { 20, 100, 200, 300, 400, 20, 100, 200, 300,
			400 };
	int[] posizioneInizialeRY = { 220, 220, 220, 220, 220, 350, 350, 350, 350,
			350 };
	AnimatedSprite[] scroll = new AnimatedSprite[10];
	/**
	 * Current tile of each scroll, 0 or 1; load resets every entry to 0 and onAreaTouched flips
	 * one entry per touch.
	 */
	int[] situazioneAttuale = new int[10];
	/**
	 * Target tiles compared index by index in checkFinito; six entries are 1, so from the all-zero
	 * start at least six touches are needed to solve it.
	 */
	int[] soluzione = { 1, 1, 0, 0, 1, 1, 0, 1, 0, 1 };

	int x;
	int y;

	public Scene22() {
		x = 20;
		y = 500;
	}

	private void init() {
		// Resets finito so a reloaded scene starts with door1's handler doing nothing until the
		// puzzle is solved again.
		finito = false;
	}

	@Override
	public void load() {

		init();
		scene = new Scene();
		// Hands the freshly created scene and this object to the shared SaccaSingleton, so it has
		// to come after the scene is built.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		// The asset base path is static state of the factory; the scene-local files below resolve
		// under gfx/scene22/ until it is switched before door2.
		BitmapTextureAtlasTextureRegionFactory
				.setAssetBasePath("gfx/scene22/");
		try {

			// The background is read through its own stream opener with a full asset path, so it
			// does not depend on the base path; on IOException the trace is printed and the scene
			// is built without a background sprite.
			backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene22/bg.png");
						}
					});

			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			this.scene.attachChild(backgroundSprite);
			// Draw order is set by z-index and applied by sortChildren at the end of load: door2
			// 1, background 2, door1 3, books and scrolls 4.
			backgroundSprite.setZIndex(2);
		} catch (IOException e1) {
			e1.printStackTrace();

		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"library.png", 0, 0);
		mDoor1TextureAtlas.load();

		// door1 is not a touch area until checkFinito registers it, so this handler first runs
		// after the puzzle is solved; the finito test still guards it.
		door1 = new Sprite(100, 140, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					if (finito) {

						SuoniSingleton.getInstance().playAperturaPorta();
						// Start X of the slide centres the texture width in the camera width and
						// shifts it 5 left; the door then moves one full texture width further
						// left over 2 seconds while fading out in parallel.
						float door1X = (AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion
								.getWidth()) / 2 - 5;

						door1.registerEntityModifier(new ParallelEntityModifier(
								new FadeOutModifier(2f), new MoveXModifier(2f,
										door1X,
										door1X - mDoor1TextureRegion.getWidth())));
						// Swapping touch areas makes door2 respond only after door1 has opened and
						// keeps door1 from restarting its animation.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
					// ACTION_DOWN is consumed even when the puzzle is unsolved; every other action
					// returns false.
					return true;
				default:
					return false;
				}
			}
		};

		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(3);

		bookclosedTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 128,
				TextureOptions.BILINEAR);
		bookclosedTR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bookclosedTA, SceneManager.core,
						"bookclosed.png", 0, 0);
		bookclosedTA.load();

		// The closed and open book sprites are placed once at z-index 4; nothing else in this
		// scene moves them or listens to them.
		bookclosed = new Sprite(350, 474, bookclosedTR,
				SceneManager.core.getVertexBufferObjectManager());
		bookclosed.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bookclosed);
		bookclosed.setZIndex(4);

		bookopenedTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);

		bookopenedTR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bookopenedTA, SceneManager.core,
						"bookopened.png", 0, 0);
		bookopenedTA.load();

		bookopened = new Sprite(0, 474, bookopenedTR,
				SceneManager.core.getVertexBufferObjectManager());
		bookopened.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bookopened);
		bookopened.setZIndex(4);

		scrollTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				256, 128, TextureOptions.BILINEAR);
		// The scroll image is cut into 2 columns by 1 row, giving tile 0 and tile 1, which
		// situazioneAttuale selects.
		scrollTR = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(scrollTA, SceneManager.core,
						"scroll.png", 0, 0, 2, 1);
		scrollTA.load();

		     // Each scroll starts on tile 0 at its entry in posizioneInizialeRX/RY and is
		     // registered as a touch area handled by onAreaTouched.
		     for (int i = 0; i < scroll.length; i++) {

		      situazioneAttuale[i] = 0;
		      int w, z;
		      if (i % 5 == 0) {
		       z = y;
		      } else {
		       z = y + 80;
		      }

		      w = x + ((i % 5) * 80);

		      scroll[i] = new AnimatedSprite(posizioneInizialeRX[i],posizioneInizialeRY[i], scrollTR,
		        SceneManager.core.getVertexBufferObjectManager());

		      scroll[i].setZIndex(4);
		      scene.attachChild(scroll[i]);
		      scene.registerTouchArea(scroll[i]);
		     }

		// Switches the base path so portanera2.png is read from gfx/ rather than gfx/scene22/;
		// this has to come after every scene-local asset above.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		// door2 becomes a touch area only once door1 is opened; a touch-down plays footsteps and
		// leaves the scene through nextLevel.
		door2 = new Sprite(155, 180, mdoor2TR,
				SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					return true;
				default:
					return false;

				}

			}
		};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		disegnaAttuale();
		scene.setOnAreaTouchListener(this);
		scene.sortChildren();

	}

	@Override
	public Scene run() {

		return scene;
	}

	@Override
	public void unload() {
		// Disposes the scene only if it is not already disposed, then unloads each texture that
		// load created.
		if (!scene.isDisposed()) {
			scene.dispose();

		}
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		bookclosedTA.unload();
		bookopenedTA.unload();
		scrollTA.unload();
		mdoor2TA.unload();

	}

	/**
	 * Shows each scroll's tile from situazioneAttuale and attaches an endless bob 5 pixels either
	 * side of its start Y; for scroll 5 at Y 350 it moves 355 to 345 and back, 0.5 seconds per
	 * leg. Runs once from load and again after every toggle.
	 */
	private void disegnaAttuale() {

		for (int j = 0; j < scroll.length; j++) {

			scroll[j].registerEntityModifier(new LoopEntityModifier(
					new SequenceEntityModifier(new MoveYModifier(.50f,
							posizioneInizialeRY[j] + 5,
							posizioneInizialeRY[j] - 5), new MoveYModifier(
							.50f, posizioneInizialeRY[j] - 5,
							posizioneInizialeRY[j] + 5))));
			scroll[j].setCurrentTileIndex(situazioneAttuale[j]);
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		for (int i = 0; i < scroll.length; i++) {
			// Only a finger lift on one of the scroll sprites counts, matched by identity; any
			// other touch falls through to return false.
			if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP
					&& pTouchArea == this.scroll[i]) {
				SuoniSingleton.getInstance().playLibro();
				// Toggles between tile 0 and 1, then redraws and tests the whole pattern.
				if (situazioneAttuale[i] == 0) {
					situazioneAttuale[i] = 1;
				} else {
					situazioneAttuale[i] = 0;
				}

				disegnaAttuale();

				checkFinito();

				return true;
			}

		}

		return false;
	}

	/**
	 * Stops at the first index whose tile differs from soluzione; only a full ten-for-ten match
	 * runs the completion block.
	 */
	private void checkFinito() {
		boolean corretto = true;
		for (int i = 0; i < situazioneAttuale.length; i++) {
			if (situazioneAttuale[i] != soluzione[i]) {
				corretto = false;
				break;
			}

		}

		if (corretto) {
			// Each scroll spins once over 2 seconds and then fades to transparent over 2 more, and
			// the listener callbacks do nothing; removing the touch areas freezes the solved
			// pattern.
			for (int i = 0; i < scroll.length; i++) {
				scroll[i].registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(final IModifier<IEntity> pModifier,
									final IEntity pItem) {
								
							}

							@Override
							public void onModifierFinished(final IModifier<IEntity> pModifier,
									final IEntity pItem) {
								
							}
						}, new RotationModifier(2f, 0, 360), new AlphaModifier(
								2f, 1.0f, 0.0f)));
				scene.unregisterTouchArea(scroll[i]);
			}
			// Registering door1 together with setting finito is what lets door1's handler start
			// the opening.
			scene.registerTouchArea(door1);
			finito = true;
			SuoniSingleton.getInstance().playCampanelle();

		}

	}

	/**
	 * Asks SceneManager for the scene numbered NUM_SCENA, records progress through
	 * Utility.setNextLevel, and only then disposes this scene and unloads its textures.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);

		unload();
	}

}
