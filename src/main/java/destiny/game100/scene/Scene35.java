/*
 * Runs a three-wheel rotation puzzle that is unlocked by shaking the device. load() builds the
 * sprites and registers an accelerometer listener, and the first shake fades the leaves and makes
 * the wheels touchable. Each tap turns a wheel by 30 degrees, and checkFinito() compares the three
 * step counts with the target. When all three match, the wheels shrink and fade, and the end of
 * wheel 0's animation makes door1 touchable. Tapping door1 slides it away and enables door2, whose
 * tap moves on through nextLevel(); each step registers the touch area the next one needs, so they
 * can only happen in that order.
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

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.modifier.IModifier;

public class Scene35 implements SaccaListener, Scene.IOnAreaTouchListener {
	
	/**
	 * Scene number passed to the shared SaccaSingleton and, on exit, to SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 35;
	Scene scene; 
	
    private ITextureRegion mBackgroundTextureRegion;
    private BitmapTexture backgroundTexture;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    
    //porta da cui far uscire il giocatore
  	private Sprite door2;
  	private BitmapTextureAtlas door2TA;
  	private ITextureRegion door2TR;
  	
  	private ITextureRegion mDoor1TextureRegion;
  	private BitmapTextureAtlas mDoor1TextureAtlas;
  	private Sprite door1;
  	
  	private Sprite leaves;
  	private BitmapTextureAtlas leavesTA;
  	private ITextureRegion leavesTR;
  	
  	/**
  	 * The three wheels share one image, but each has its own atlas and region, so unload() has
  	 * three ruoteTA entries to free.
  	 */
  	Sprite[] ruote = new Sprite[3];
  	private BitmapTextureAtlas[] ruoteTA = new BitmapTextureAtlas[3]; 
  	private ITextureRegion[] ruoteTR = new ITextureRegion[3];

  	/**
  	 * Top-left start position of each wheel, indexed like ruote.
  	 */
  	int[] ruoteX = {0,0,330};
  	int[] ruoteY = {20,373,300};
  	/**
  	 * Target number of 30-degree steps per wheel: 8, 9 and 3 taps leave the wheels at 240, 270 and
  	 * 90 degrees.
  	 */
  	int[] rotazioneCorretta = {8,9,3};
  	/**
  	 * Current step count per wheel, kept in 0..11 by onAreaTouched and reset to 0 by load().
  	 */
  	int[] rotazione = new int[3];

  	/**
  	 * Set once the wheels match; it stops further wheel turns and is required before either door
  	 * reacts.
  	 */
  	boolean finito; 
  	
  	
	public Scene35()   {		
		super();
		init();
	}
	
	/**
	 * Called from both the constructor and load(), so a scene that is loaded again starts
	 * unsolved.
	 */
	private void init() {
		finito = false;
	}
	
    @Override
    public void load()      {
    	
    	init();	
    	
    	scene = new Scene();
    	
    	SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
    	
        // This base path applies to the createFromAsset calls below until it is changed before
        // door2; the background instead opens its file by full path through the asset manager.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene35/");
    	try {		
    		
			/** Sfondo **/
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene35/bg.png");
				}
			});
	        backgroundTexture.load();
	        mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
	        Sprite backgroundSprite = new Sprite(0,0,mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
	        scene.attachChild(backgroundSprite);
	        // Z-indices take effect through sortChildren() at the end of load(): background 1,
	        // door2 2, door1 3, wheels 4, leaves 5, so door2 is drawn behind door1.
	        backgroundSprite.setZIndex(1);
    		
		} catch (IOException e1) {
			e1.printStackTrace();
		}

        /** Porta 1 **/
        mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0);
		mDoor1TextureAtlas.load();

		door1 = new Sprite(75, 107, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		scene.attachChild(door1);
		door1.setZIndex(3);
		
		/** Leaves **/
        leavesTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512, 256, TextureOptions.BILINEAR);
        leavesTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leavesTA, SceneManager.core, "leaves.png", 0, 0);
		leavesTA.load();
		leaves = new Sprite(0, 490, leavesTR, SceneManager.core.getVertexBufferObjectManager());
		leaves.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		scene.attachChild(leaves);
		leaves.setZIndex(5);
		
		/** Ruote **/
		for (int i = 0; i < ruote.length; i++){
	        ruoteTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),160, 160, TextureOptions.BILINEAR);
	        ruoteTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(ruoteTA[i], SceneManager.core, "ruota.png", 0, 0);
	        ruoteTA[i].load();
	        
	        // The wheels are not touch areas yet; they are registered only in the shake callback.
	        ruote[i] = new Sprite(ruoteX[i],ruoteY[i], ruoteTR[i], SceneManager.core.getVertexBufferObjectManager()); 
			scene.attachChild(ruote[i]);
			ruote[i].setZIndex(4);
			
			// Resetting here makes a reused Scene35 start from 0 steps on every load.
			rotazione[i] = 0;

		}
		
		/** Porta 2 **/
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),256,512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA, SceneManager.core, "freccia.png", 0, 0);
		door2TA.load();
		
		door2 = new Sprite(210, 180 , door2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(2);
		scene.attachChild(door2);
		
		scene.sortChildren();
		
		// door1 and door2 are not registered yet, so after a shake this listener first hears only
		// from the wheels.
		scene.setOnAreaTouchListener(this);
		
		/** Accelerometro **/
		mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
		
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
	      public void onShake() {
	       
	    	SuoniSingleton.getInstance().playTenda();
	    	
	    	// Unregistering on the first shake makes the unlock happen once; later shakes are
	    	// ignored.
	    	mSensorManager.unregisterListener(mSensorListener);
	    	
	    	// The sensor callback runs on the UI thread; the scene's lists are changed on the engine's.
	    	SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
	    		@Override
	    		public void run() {
	    			leaves.registerEntityModifier(new AlphaModifier(2f, 1,0));
	    			leaves.setVisible(false);
	    			
	    			for(Sprite ruota : ruote)
	    				scene.registerTouchArea(ruota);
	    		}
	    	});
	       }
	     });

		// The listener stays registered until the first shake or until unload().
		mSensorManager.registerListener(mSensorListener,	 mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),   SensorManager.SENSOR_DELAY_UI);
    } 
    
    @Override
    public Scene run() {       
        return scene;
    }
    
    @Override
    public void unload() {
    	// mSensorManager is set only by load(), so calling unload() before any load() does
    	// nothing.
    	if (mSensorManager != null) {
    		mSensorManager.unregisterListener(mSensorListener);
    		backgroundTexture.unload();
    		mDoor1TextureAtlas.unload();
    		leavesTA.unload();
    		for (BitmapTextureAtlas ruotaTA : ruoteTA)
    			ruotaTA.unload();
    		door2TA.unload();
    	}
    }
      
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    	
    	for (int i = 0; i < ruote.length; i++){
        	// Only a finger lift on a wheel counts, so a tap turns the wheel once rather than on
        	// down, move and up.
        	if (pTouchArea == ruote[i] &&  !finito && pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
        		
        		SuoniSingleton.getInstance().playRuota2();
        		
            	// Trace: at step 11, from is 330; the step wraps to 0 and to becomes 360. The
            	// wheel therefore animates forward from 330 to 360 instead of spinning back to 0,
            	// and the next tap starts from 0, which looks the same as 360.
            	float from = 30 * rotazione[i];
        		rotazione[i] = (rotazione[i] + 1) % 12;
            	float to = 30 * rotazione[i];
            	if (to == 0){
            		to = 360;
            	}
        		ruote[i].registerEntityModifier(new RotationModifier(.5f,from , to));

        		// The check runs after every turn, so the puzzle ends on the tap that makes all
        		// three counts match.
        		checkFinito();
        		
        		return true;

        	}
        }
    	        
        // door2 is registered only after door1 is tapped, so this branch cannot fire before then.
        if (pTouchArea == door2 && finito && pSceneTouchEvent.isActionUp()){
        	SuoniSingleton.getInstance().playPassi();
        	nextLevel(); 
        	return true;
        }
        
        if (pTouchArea == door1 && finito  && pSceneTouchEvent.isActionUp()) {
        	// The slide starts from the camera width minus the texture width, halved, less 5
        	// pixels. It moves left by one texture width while fading over 2 seconds.
        	float door1X = ((AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2.0f) - 5;
			door1.registerEntityModifier(new ParallelEntityModifier( new FadeOutModifier(2f), new MoveXModifier(2f,door1X,door1X - mDoor1TextureRegion.getWidth())));
			SuoniSingleton.getInstance().playAperturaPorta();
			// Registering door2 here makes the branch above reachable; door1 is then unregistered
			// so it cannot be tapped again.
			scene.registerTouchArea(door2);
			door2.setVisible(true);
			scene.unregisterTouchArea(door1);
			return true;
		}
        
        return false;
    }
          
    /**
     * Loads the next scene first, records the progress, then frees this scene's textures and
     * sensor listener.
     */
    private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
    
    private void checkFinito() {
    	
    	boolean corretto = true;
    	
    	// Stops at the first wheel whose count differs from rotazioneCorretta.
    	for (int i = 0; i < rotazione.length; i++){
    		if (rotazione[i] != rotazioneCorretta[i]){
    			corretto = false;
    			break;
    		}
    	}
    	
    	if (corretto){
    		SuoniSingleton.getInstance().playCampanelle();
    		finito = true;
    		for (int i = 0; i < ruote.length; i++){
    			final int indice = i;
    			// The listener given first is notified when the whole sequence ends: a 2-second
    			// shrink to half size followed by a 2-second fade, so about 4 seconds after the
    			// solve.
    			ruote[i].registerEntityModifier(
    					new SequenceEntityModifier(
    							new IEntityModifier.IEntityModifierListener() {
									
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {	}
									
									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
										ruote[indice].setVisible(false);
										// Only wheel 0 registers door1, so door1 is added to the
										// touch areas once rather than three times.
										if (indice == 0)
											scene.registerTouchArea(door1);
									}
								}, 
    							new ScaleModifier(2f , 1, .5f),
    							new AlphaModifier(2f, 1, 0)
    					));
    		}
    	}
    }
}
