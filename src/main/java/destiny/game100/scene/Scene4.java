/*
 * Builds a puzzle scene whose door slides open when the phone is shaken. load() stacks three
 * sprites and sorts them by z-index: door2 at the back, door1 in front of it, and the background
 * image on top. It then registers an accelerometer shake listener. The first shake plays a sound,
 * slides door1 left by its own width on the update thread, makes door2 touchable and removes the
 * sensor listener. A touch-down on door2 then plays footsteps and calls nextLevel(), which also
 * runs unload() to release the sensor, touch areas, textures and scene.
 */
package destiny.game100.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import destiny.game100.AndroidLauncher;
import destiny.game100.BitmapTexture;
import destiny.game100.IInputStreamOpener;
import destiny.game100.common.SaccaListener;
import destiny.game100.common.SaccaSingleton;
import destiny.game100.common.SceneManager;
import destiny.game100.common.ShakeEventListener;
import destiny.game100.common.SuoniSingleton;
import destiny.game100.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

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

/*
 * SCENA CON LA PORTA CHE SI PUO' APRIRE AGITANDO IL CELLULARE
 */

public class Scene4 implements SaccaListener, Scene.IOnAreaTouchListener {
	/**
	 * Scene number passed to SaccaSingleton, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 4;
	private BitmapTexture backgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	private Sprite door2;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	/**
	 * Kept as fields so both the shake callback and unload() unregister the same listener from the
	 * same manager.
	 */
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;

	private Scene scene;
	SurfaceGestureDetector surfaceGestureDetector;

	private void init() {}

	@Override
	public void load() {

		init();
		scene = new Scene();

		// Hands the new scene and this listener to the singleton before any sprite is attached.
		SaccaSingleton.getInstance().initSacca(this.scene, this, NUM_SCENA);
		
		// Base path for createFromAsset, so shakedoor.png below resolves under gfx/scene4/; the
		// background opens its full asset path itself.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene4/");

		try {
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene4/shake.png");
				}
			});
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite =  new Sprite(0, 0, this.mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			this.scene.attachChild(backgroundSprite);
			// Z-index 3 draws the background above both doors once sortChildren() runs.
			backgroundSprite.setZIndex(3);
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		// INIZIALIZZAZIONE APERTURA GRIGIA SFONDO
		this.mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas,
				SceneManager.core, "shakedoor.png", 0, 0);
		this.mDoor1TextureAtlas.load();

		this.mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		// Centres door1's region horizontally, then shifts it 5 px left, so door1's region must
		// exist first. For a camera width of 480 and a region width of 200 this gives 135.
		float door2X = ((AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2) - 5;

		// Switches the base path so portanera2.png is read from gfx/ instead of the scene folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor2TextureAtlas,
				SceneManager.core, "portanera2.png", 0, 0);
		this.mDoor2TextureAtlas.load();
		
		this.door2 = new Sprite(door2X, 95.0f, this.mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		this.door2.setZIndex(1);
		// door2 is drawn at 80% size and behind door1 (z-index 1).
		this.door2.setScale(0.8f);
		this.scene.attachChild(this.door2);
		
		// door2X + 5 equals the centred x that the shake animation starts from, so door1 does not
		// jump when it begins to move.
		this.door1 = new Sprite(door2X + 5, 135.0f, this.mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		// door1 is blended by its alpha.
		this.door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.scene.attachChild(this.door1);
		this.door1.setZIndex(2);

		this.scene.setOnAreaTouchListener(this);
		// Applies the z-indices set above, so the draw order is door2, then door1, then the
		// background.
		this.scene.sortChildren();
		mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);

		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

			@Override
			public void onShake() {
				// The sound plays directly in the sensor callback; only the scene changes are
				// posted to the update thread.
				SuoniSingleton.getInstance().playAperturaPorta();
				// The scene's lists change on the update thread, not in this sensor callback.
				SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						float door1X = (AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2;
						// Slides door1 over 2 seconds from its centred x to one full region width
						// further left, uncovering door2.
						door1.registerEntityModifier(new MoveXModifier(2, door1X, door1X - mDoor1TextureRegion.getWidth()));
						// door2 becomes tappable only after the shake, so onAreaTouched cannot
						// advance the level before the door has opened.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
				});
				// Removing the listener inside its own callback makes the opening happen at most
				// once per load().
				mSensorManager.unregisterListener(mSensorListener);
				
			}
		});
		
		// Samples the default accelerometer at SENSOR_DELAY_UI; ShakeEventListener decides what
		// counts as a shake.
		mSensorManager.registerListener(mSensorListener, 
		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public Scene run() {
		return this.scene;
	}

	@Override
	public void unload() {
		mSensorManager.unregisterListener(mSensorListener);
		this.scene.unregisterTouchArea(this.door1);
		this.scene.unregisterTouchArea(this.door2);
		this.backgroundTexture.unload();
		this.mDoor1TextureAtlas.unload();
		this.mDoor2TextureAtlas.unload();
		// The guard lets unload() run again without disposing the scene a second time.
		if (!this.scene.isDisposed()) {
			this.scene.dispose();
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		boolean handled = false;
		switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				// Only a touch-down on door2 is handled; other actions and areas return false.
				if (pTouchArea == this.door2) {
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					handled = true;
				}
				break;
			default:
		}
		return handled;
	}

	private void nextLevel() {
		// Requests the scene change with this scene's number first, then frees this scene's
		// resources and records progress.
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}
}
