/*
 * Builds and runs one puzzle room. load() creates the scene, its sprites, looping devil animations
 * and a flame particle system, and registers an accelerometer shake listener. onAreaTouched then
 * moves the puzzle forward through shared flags. When the shake listener fires, the fire is
 * removed after two seconds and scongelata is set, which unlocks the devil. Two hits on the devil
 * make the cauldron touchable, and touching the cauldron makes the key touchable. Touching the
 * bars (ferro) while inventory slot 0 reports 2 sets liberaferro, so door1 can slide aside and
 * expose door2, whose touch leaves the scene. load() must run before run(), onAreaTouched or
 * unload(), since all of them use the scene it creates.
 */
package destiny.game100.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import destiny.game100.BitmapTexture;
import destiny.game100.IInputStreamOpener;
import destiny.game100.common.ExpireParticleInitializer;
import destiny.game100.common.SaccaListener;
import destiny.game100.common.SaccaSingleton;
import destiny.game100.common.SceneManager;
import destiny.game100.common.ShakeEventListener;
import destiny.game100.common.SuoniSingleton;
import destiny.game100.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ColorParticleModifier;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.color.Color;

/**
 * Serves both as the area-touch listener of its own scene and as the listener handed to
 * SaccaSingleton.initSacca in load().
 */
public class Scene9 implements SaccaListener, Scene.IOnAreaTouchListener {          // Stanza Grata (numero 9)
	private ShakeEventListener mSensorListener; //accelerometro per spegnere il fuoco
	private SensorManager mSensorManager; //accelerometro per spegnere il fuoco
	private	BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private	BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	private Sprite	door1;
	private Sprite  door2;
	private BitmapTextureAtlas mKeyTextureAtlas;
	private ITextureRegion mKeyTextureRegion;
	private Sprite key;
	private BitmapTextureAtlas mFerroTextureAtlas;
	private Sprite devil;
	private BitmapTextureAtlas devilTA;
	private ITextureRegion devilTR;
	TiledTextureRegion mFerroTextureRegion;
	AnimatedSprite ferro;
	private BitmapTextureAtlas mCalderoneTextureAtlas;
	private TextureRegion mCalderoneTextureRegion;
	private Sprite calderone;
	private BitmapTextureAtlas mParticleTextureAtlas;
	SpriteParticleSystem particleSystem;
	private ITextureRegion mParticleTextureRegion;
	private BitmapTexture backgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;
	SurfaceGestureDetector surfaceGestureDetector;
	private IEntityModifier[] modifiers;
	private BitmapTextureAtlas devil1TA;
	private ITextureRegion devil1TR;
	/**
	 * Positions of the four small devils, paired by index: devil1[i] is placed at (X[i], Y[i]), so
	 * index 2 sits at (350, 100).
	 */
	float X[] = { 100, 100, 350, 350 };
	float Y[] = { 100, 350, 100, 350 };
	/**
	 * Counts hits on the devil; hits are accepted only while it is below 3, and the devil is
	 * removed when it reaches 2.
	 */
	int colpita=0;
	Sprite devil1[] = new Sprite[4];
	/**
	 * Set once the bars have been moved; door1 only opens after this.
	 */
	boolean liberaferro=false;
	/**
	 * Set by the timer in finefuoco once the flames are gone; the devil, cauldron and key pickup
	 * branches require it.
	 */
	boolean scongelata=false;

	/**
	 * Passed to initSacca, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 9;
	/**
	 * Relative to the "gfx/" asset base path set in load, so "scene9/key.png" resolves to
	 * gfx/scene9/key.png.
	 */
	private static String BASE_PATH_IMMAGINI = "scene9/";

	private Scene scene;
	
	/**
	 * Runs on every load, so a reloaded scene starts with the fire burning, no hits on the devil
	 * and the bars in place.
	 */
	private void init(){
		colpita=0;
		scongelata=false;
		liberaferro=false;
	}
	
	@Override
	public void load() {
		
		init();
				
		scene = new Scene();

		// Runs right after the scene is created, before any sprite is attached.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// Sets the base path that the createFromAsset calls below use. The background does not
		// rely on it because it opens its asset by full path.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		try {
			backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {

						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene9/grata.png");
						}
						
					});
			// The texture must be loaded before a region is extracted from it.
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0,
					this.mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			/* Imposto lo spessore : più è grande più è avanti. */
			backgroundSprite.setZIndex(4);
		} catch (IOException e) {
			e.printStackTrace();
		}

		//animazione diavoletti
		devil1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		devil1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(devil1TA,
				SceneManager.core, BASE_PATH_IMMAGINI + "devil1.png",
				0, 0);
		devil1TA.load();
		// A fresh array is created again for the big devil below, so the small devils' sequence
		// keeps these three modifiers.
		modifiers = new IEntityModifier[3];
		modifiers[0] = new ParallelEntityModifier(new FadeInModifier(2), new ScaleModifier(2, 0.5f, 1f));
		modifiers[1] = new RotationModifier(2, 360, 0);
		modifiers[2] = new ParallelEntityModifier(new FadeOutModifier(2), new ScaleModifier(2, 1f, 0.5f));
		// One looping sequence of 6 seconds (2 s fade in while growing from half size, 2 s turn, 2
		// s fade out while shrinking); each of the four small devils runs its own copy of it.
		final LoopEntityModifier devil1Modifier = new LoopEntityModifier(new SequenceEntityModifier(modifiers));
		for(int i=0; i<devil1.length; i++)
		{
			devil1[i] = new Sprite(X[i], Y[i], devil1TR, SceneManager.core.getVertexBufferObjectManager());
			devil1[i].setZIndex(5);
			devil1[i].registerEntityModifier(devil1Modifier.deepCopy());
			scene.attachChild(devil1[i]);
		}
		
		//uscita1
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas,
		SceneManager.core, BASE_PATH_IMMAGINI + "portagrata.png",
		0, 0);
		mDoor1TextureAtlas.load();
				
		//////Chiave/////
		mKeyTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		mKeyTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mKeyTextureAtlas,
				SceneManager.core, BASE_PATH_IMMAGINI + "key.png",0, 0);
		mKeyTextureAtlas.load();
		// Attached but not yet a touch area; it becomes touchable only after the cauldron is
		// touched.
		key = new Sprite(390, 540, mKeyTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		key.setZIndex(5);
		scene.attachChild(key);
				
		//ferro porta
		mFerroTextureAtlas=new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		// Two columns by one row. Frame 0 is shown first and frame 1 after the bars are used.
		mFerroTextureRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mFerroTextureAtlas,
				SceneManager.core, BASE_PATH_IMMAGINI + "ferrograta.png",0, 0,2,1);
		mFerroTextureAtlas.load();
		ferro= new AnimatedSprite(170, 110, mFerroTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		ferro.setZIndex(3);
		scene.attachChild(ferro);
		scene.registerTouchArea(ferro);

		/////// Calderone //////
		mCalderoneTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mCalderoneTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCalderoneTextureAtlas,
				SceneManager.core, BASE_PATH_IMMAGINI + "calderone.png",0, 0);
		mCalderoneTextureAtlas.load();
		calderone = new Sprite(370, 485, mCalderoneTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		calderone.setZIndex(5);
		scene.attachChild(calderone);
				
		//devil
		devilTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		devilTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(devilTA,
				SceneManager.core, BASE_PATH_IMMAGINI + "devil.png",
				0, 0);
		devilTA.load();
		// Its loop lasts 3 seconds and turns 0 to 360, opposite to the small devils. It is not
		// touchable until the fire ends.
		devil = new Sprite(130, 100, devilTR, SceneManager.core.getVertexBufferObjectManager());
		modifiers = new IEntityModifier[3];
		modifiers[0] = new ParallelEntityModifier(new FadeInModifier(1), new ScaleModifier(1, 0.5f, 1f));
		modifiers[1] = new RotationModifier(1, 0, 360);
		modifiers[2] = new ParallelEntityModifier(new FadeOutModifier(1), new ScaleModifier(1, 1f, 0.5f));
		devil.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(modifiers)));
		devil.setZIndex(7);
		scene.attachChild(devil);
				
		///porta grata di sopra
		door1 = new Sprite(170, 100, mDoor1TextureRegion,SceneManager.core.getVertexBufferObjectManager());
		// Standard alpha blending, so the image's transparent pixels show what lies beneath.
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		scene.registerTouchArea(door1);
		door1.setZIndex(2);
				
		/////////////////////////
		///// PARTICELLE ///////
		////////////////////////
		this.mParticleTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Resolves to gfx/particle/flame1.png, outside the scene folder.
		this.mParticleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mParticleTextureAtlas, SceneManager.core, "particle/flame1.png", 0, 0);
		this.mParticleTextureAtlas.load();

		//////////////////////
		/////////ONCLICK/////////
		//////////////////////
		scene.setOnAreaTouchListener(this);
		
		// door2's image sits directly under gfx/, so it is named without BASE_PATH_IMMAGINI.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		//uscita2
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas,
		SceneManager.core, "portanera2.png",0, 0);
		mDoor2TextureAtlas.load();
		door2 = new Sprite(160, 110, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door2.setZIndex(1);
		// Not registered as a touch area here; door1's opening branch registers it.
		scene.attachChild(door2);
		
		// Needs mParticleTextureRegion, which was loaded above, and the scene to already exist.
		bigfire();
		
		//riordino su cui disegnare
		scene.sortChildren();
		
		//////////////////////
		/////ACCELEROMETRO/////
		//////////////////////
		mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			@Override
			public void onShake() {
				SuoniSingleton.getInstance().playTenda();
				// The sensor callback runs outside the engine's update thread, so scene changes
				// are queued onto that thread.
				SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						finefuoco();
						scene.registerTouchArea(devil);
					}
				});
				// Unregistered right away, so the fire is put out only once per load.
				mSensorManager.unregisterListener(mSensorListener);
			}
		});
		mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Called only from the shake callback. The two-second timer detaches the flames, unregisters
	 * itself so it fires a single time, and then sets scongelata.
	 */
	private void finefuoco(){
		scene.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
		public void onTimePassed(final TimerHandler pTimerHandler) {
			particleSystem.detachSelf();
			scene.unregisterUpdateHandler(pTimerHandler);
			scongelata=true;
			}
		}));
	}
	
	private void bigfire() {
		/* Crafting a primary SpriteParticleSystem. */
		 particleSystem = new SpriteParticleSystem(
				 new RectangleParticleEmitter(100, 390, 300, 50), 1f, 10f, 15,
		this.mParticleTextureRegion,
		SceneManager.core.getVertexBufferObjectManager());
		
		particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0f, 0.31f, 0f));
		// During the first 0.5 s each particle's red goes from 1 to 0.98, green from 1 to 0.5 and
		// blue from 0.8 to 0.2.
		particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0f, 0.5f, 1f, 0.98f, 1f, 0.5f, 0.8f, 0.2f));
		// Alpha falls from 1 to 0 over 2 s, which matches the 2 s expiry below, so particles
		// vanish just as they expire.
		particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0f, 2f, 1, 0));
		// Vertical speed is chosen between -50 and 1, so most particles drift upward.
		particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 1f, -50f, 1f));
		particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1f, -10f, 1f));
		// The scale ramp spans 5 s, but particles expire at 2 s. They therefore stop at about 0.8
		// + 0.2 × 2/5 = 0.88.
		particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 5f, 0.8f, 1f));
		particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(2f));
		// The highest z-index in the scene, so flames draw over everything else.
		particleSystem.setZIndex(8);
		
		scene.attachChild(particleSystem);
		scene.sortChildren();
		
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Only door1 and door2 are unregistered here; disposing the scene below releases the rest.
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		mSensorManager.unregisterListener(mSensorListener);
		backgroundTexture.unload();
		devil1TA.unload();
		mDoor1TextureAtlas.unload();
		mKeyTextureAtlas.unload();
		mFerroTextureAtlas.unload();
		mCalderoneTextureAtlas.unload();
		devilTA.unload();
		mParticleTextureAtlas.unload();
		mDoor2TextureAtlas.unload();
		// Guards against disposing twice, since unload can be reached from nextLevel.
		if(scene.isDisposed() == false){
			scene.dispose();
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		boolean result = true;
		switch (pSceneTouchEvent.getAction()) 
			{
			// Only ACTION_DOWN is handled. The branches form one else-if chain, so the first
			// matching condition wins.
			case TouchEvent.ACTION_DOWN:
				//ferro
				if (pTouchArea.equals(ferro) && (SaccaSingleton.getInstance().getSelezionato(0)==2)) {
					SuoniSingleton.getInstance().playRuota();
					ferro.setCurrentTileIndex(1);
					// Slides the bars from x 100 to 100 minus the region width, starting from x
					// 100 rather than their placed x of 170.
					ferro.registerEntityModifier(new MoveXModifier(2, 100, 100 -  mFerroTextureRegion.getWidth()));
					liberaferro=true;
					// The item used on the bars is removed from slot 0.
					SaccaSingleton.getInstance().removeOggetto(0);
				} else 
				//calderone
				if (pTouchArea.equals(calderone) && scongelata) {
					SuoniSingleton.getInstance().playClickMetallico2();
					calderone.registerEntityModifier(new SequenceEntityModifier(
						new MoveYModifier(2, 485, 300),
						new MoveYModifier(2, 300, 485)));
						// From now on the key is touchable, and the key branches below can apply.
						scene.registerTouchArea(key);
				} else 
				/////////chiave////////
					if (pTouchArea.equals(key)&& scongelata && (SaccaSingleton.getInstance().getSelezionato(0)==0)){
					SuoniSingleton.getInstance().playPrendi();
					SaccaSingleton.getInstance().inserisciOggetto(0,key);
				} else 
//			seleziona la chiave quindi senza calderone passa direttamente all'if di sopra
					if (pTouchArea.equals(key)&& (SaccaSingleton.getInstance().getSelezionato(0)==1)){
						SaccaSingleton.getInstance().selezionaOggetto(0);
				} else 
				if (pTouchArea.equals(key)&&(SaccaSingleton.getInstance().getSelezionato(0)==2)){
						SaccaSingleton.getInstance().deselezionaOggetto(0);
						scene.unregisterTouchArea(calderone);
						scene.sortChildren();
				} else 
				//devil
				if (pTouchArea.equals(devil)&&scongelata&&colpita<3) {
					devil.setColor(Color.RED);
					colpita++;
					SuoniSingleton.getInstance().playViolini();
					scene.sortChildren();
					if(colpita==2){
						devil.setColor(Color.BLACK);
						this.scene.registerTouchArea(calderone);
						devil.registerEntityModifier(new FadeOutModifier(1));
						devil.setVisible(false);
						scene.unregisterTouchArea(devil);
						scene.sortChildren();
					}
				} else if (pTouchArea.equals(door1)&&liberaferro) {
					SuoniSingleton.getInstance().playAperturaPorta();
					this.scene.registerTouchArea(door2);
					// door1 slides from x 150 to 150 minus its width and stops being touchable,
					// leaving door2, now registered, to be touched.
					door1.registerEntityModifier(new MoveXModifier(2, 150, 150 - mDoor1TextureRegion.getWidth()));
					scene.unregisterTouchArea(door1);
				} else {
					if (pTouchArea.equals(door2)) {
						SuoniSingleton.getInstance().playPassi();
						nextLevel();
					} else {
						// False only when no branch matched, for example ferro touched while slot
						// 0 is not 2, so the touch is not consumed.
						result = false;
					}
				}
				break;
			default:
				result = false;
				break;
			}
			return result;
		}

	/**
	 * Loads the next scene before unloading this one, so unload runs after SceneManager has
	 * switched scenes.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
}
