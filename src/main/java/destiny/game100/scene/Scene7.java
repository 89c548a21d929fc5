/*
 * Builds a puzzle room. A full-screen cover image fades out when the device is shaken, and nine
 * star buttons each cycle through four colours when tapped. Setting every star to a fixed colour
 * pattern solves the puzzle. load() creates the textures, sprites and accelerometer listener, and
 * onAreaTouched sends each tap either to the star cycling or to the door logic. Two shared flags,
 * scossa (set on shake) and finito (set on solve), must both be true before door1 slides aside to
 * expose door2, and tapping door2 advances the level and calls unload().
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

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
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

public class Scene7 implements SaccaListener, Scene.IOnAreaTouchListener{
    
	//---------------------GFX
	private static int NUM_SCENA = 7;
	private Scene scene;
	private BitmapTexture backgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas, mDoor2TextureAtlas, mScrignoTextureAtlas, mPergaTextureAtlas;
	private ITextureRegion mDoor1TextureRegion, mDoor2TextureRegion, mScrignoTextureRegion, mPergaTextureRegion;
	private BitmapTextureAtlas stellaTA;
	private ITextureRegion stellaTR;
	private Sprite door1,door2, scrigno, perga;
	/**
	 * Sizes both stato and stella, so it must equal the nine sprites created in load().
	 */
	private static int numeroTotaleBottoni = 9;
	/**
	 * Must equal the length of sequenzaColori, since each state 0 to 3 is used as an index into
	 * it.
	 */
	private static int numeroTotaleStati = 4;
	
	Color blu = new Color (0.2f,0.70980394f,0.8980392f);
	Color giallo = new Color (1,0.73333335f,0.2f);
	Color rosso = new Color (1,0.26666668f,0.26666668f);
	
	boolean scossa=false;
	
	//0 rosso, 1 blu, 2 giallo, 3 verde;
	
	Color verde = new Color(0.6f, 0.8f, 0);
	/**
	 * A star's state value indexes this array, so its order decides which colour each state shows.
	 */
	Color[]sequenzaColori ={rosso,blu,giallo,verde};
	
	/**
	 * Current state of each star, kept parallel to stella by index and reset to 0 in load().
	 */
	int[]stato= new int[numeroTotaleBottoni];
	private Sprite[] stella = new Sprite[numeroTotaleBottoni];
	
	/**
	 * The instance initializer fills in the target states. Indices 0 and 6 keep the default 0, so
	 * stars 0 to 8 must read red, blue, yellow, green, blue, green, red, yellow, blue.
	 */
	int[]sequenzaCorretta=new int[numeroTotaleBottoni];{
	sequenzaCorretta[1]=1;
	sequenzaCorretta[2]=2;
	sequenzaCorretta[3]=3;
	sequenzaCorretta[4]=1;
	sequenzaCorretta[5]=3;
	sequenzaCorretta[7]=2;
	sequenzaCorretta[8]=1;
	}
	
	/**
	 * Set by checkFinish once every star matches, and cleared only by init() and load(); door1
	 * opens only while it and scossa are both true.
	 */
	boolean finito ;
	  
	//-------------------------------
	  private SensorManager mSensorManager;
	  private ShakeEventListener mSensorListener;
	  
	  
    SurfaceGestureDetector surfaceGestureDetector; 
    
	@Override
	public void load() {
	    // Resets both flags so that a reloaded scene starts locked again.
	    init();
		
		scene = new Scene(); 
		finito = false;	
		
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		// Every createFromAsset call below resolves under this folder until the base path is
		// switched back further down.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene7/");
		//background
		try{
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene7/coloredRoom.png");
				}
			});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
	        Sprite backg = new Sprite(0,0,mBackgroundTextureRegion,SceneManager.core.getVertexBufferObjectManager()); 
	        scene.attachChild(backg);
	        // The background sits at z 3, above door1 (z 2) and door2 (z 1), so both doors are
	        // drawn beneath it.
	        backg.setZIndex(3);
		}catch(IOException e){
			e.printStackTrace();
		 }
		
        
        //porta1
        mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
        mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);
        mDoor1TextureAtlas.load();
        door1 = new Sprite(140, 194,  mDoor1TextureRegion,SceneManager.core.getVertexBufferObjectManager());
        door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
        // door1 accepts touches from the start, but onAreaTouched opens it only after the shake
        // and the solve; before that, its taps fall through to changeState.
        scene.registerTouchArea(door1);
        door1.setZIndex(2);
        scene.attachChild(door1);
        
        //scrigno
        mScrignoTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 1024, TextureOptions.BILINEAR);
        mScrignoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mScrignoTextureAtlas, SceneManager.core, "scrigno.jpg", 0, 0);
        mScrignoTextureAtlas.load();
        scrigno = new Sprite(0, 0,  mScrignoTextureRegion,SceneManager.core.getVertexBufferObjectManager());
        scrigno.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
        scene.registerTouchArea(scrigno);
        // At z 10 this image is drawn above every other sprite until the shake fades it out.
        scrigno.setZIndex(10);
        scene.attachChild(scrigno);
        
        //perga
        mPergaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
        mPergaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPergaTextureAtlas, SceneManager.core, "pergarotta.png", 0, 0);
        mPergaTextureAtlas.load();
        perga = new Sprite(145, 260,  mPergaTextureRegion,SceneManager.core.getVertexBufferObjectManager());
        perga.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
        scene.registerTouchArea(perga);
        perga.setZIndex(4);
        scene.attachChild(perga);
        
        stellaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),64,128,TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
        stellaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(stellaTA, SceneManager.core, "stella.png", 0, 0);
        stellaTA.load();
        // Switched only after the star texture is loaded, so portanera2.png below is read from
        // gfx/ and not from gfx/scene7/.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        
        //porta2
        mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
        mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
        mDoor2TextureAtlas.load();
        door2 = new Sprite(140,200,  mDoor2TextureRegion,SceneManager.core.getVertexBufferObjectManager());
        door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
        door2.setZIndex(1);
        // door2 gets no touch area here; it becomes tappable only once door1 has slid open.
        scene.attachChild(door2);
        
        //-------------------------------------
      mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
      mSensorListener = new ShakeEventListener();
		
      // The callback arrives from the sensor listener, so the two-second fade is posted to the
      // engine's update thread. Unregistering the listener inside the callback makes the sound and
      // fade happen a single time.
      mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
        @Override
        public void onShake() { 
        	SuoniSingleton.getInstance().playTenda();
        	SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
        		@Override
        		public void run() {
        			scrigno.registerEntityModifier(new AlphaModifier(2, 1, 0));
        		}
        	});
        	mSensorManager.unregisterListener(mSensorListener);
        	scossa=true;
        }
      });
      
      mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	      
      //------------------------------------------
        
      stella[0] = new Sprite(35, 427, stellaTR, SceneManager.core.getVertexBufferObjectManager());
      stella[1] = new Sprite(35, 318, stellaTR, SceneManager.core.getVertexBufferObjectManager());
      stella[2] = new Sprite(35, 212, stellaTR, SceneManager.core.getVertexBufferObjectManager());
      stella[3] = new Sprite(35, 100, stellaTR, SceneManager.core.getVertexBufferObjectManager());
      stella[4] = new Sprite(200, 100, stellaTR, SceneManager.core.getVertexBufferObjectManager());
      stella[5] = new Sprite(360, 100, stellaTR, SceneManager.core.getVertexBufferObjectManager());
      stella[6] = new Sprite(360, 212, stellaTR, SceneManager.core.getVertexBufferObjectManager());
      stella[7] = new Sprite(360, 318, stellaTR, SceneManager.core.getVertexBufferObjectManager());
      stella[8] = new Sprite(360, 427, stellaTR, SceneManager.core.getVertexBufferObjectManager());
      
      // Every star starts in state 0, shown in sequenzaColori[0], red.
      for (int i=0;i<stella.length;i++){
    	  stella[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
          scene.registerTouchArea(stella[i]);
          stella[i].setColor(sequenzaColori[0]);
          stato[i]=0;
          stella[i].setZIndex(4);
          scene.attachChild(stella[i]);
      }


        scene.setOnAreaTouchListener(this);
        // Sorting is needed for the z indices set above to take effect in draw order.
        scene.sortChildren();
    }
	
	private void init(){
		finito = false;
		scossa = false;

	}
	
	@Override
	public Scene run() {
		
		return scene;
	}
	
	@Override
	public void unload() {
		scene.unregisterTouchArea(door1); 
		scene.unregisterTouchArea(door2); 
		// Unregistering again here covers the case where the device was never shaken, since only
		// the shake callback removes the listener otherwise.
		mSensorManager.unregisterListener(mSensorListener);
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		mScrignoTextureAtlas.unload();
		mPergaTextureAtlas.unload();
		stellaTA.unload();
		mDoor2TextureAtlas.unload();
		
		
		// The guard keeps an already disposed scene from being disposed a second time.
		if (!scene.isDisposed()) {
			scene.dispose();

		}
		
	}
	
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
		switch(pSceneTouchEvent.getAction()){
		case TouchEvent.ACTION_DOWN:
			// Only an ACTION_DOWN on door1 with both flags true opens the door, and only this
			// branch returns true.
			if (pTouchArea == door1 && scossa && finito){
				SuoniSingleton.getInstance().playAperturaPorta();
				// door slides left from the centre of a 480 wide screen
				float door1X = (AndroidLauncher.CAMERA_WIDTH-mDoor1TextureRegion.getWidth())/2-5;
				// The door moves from door1X to door1X minus its own texture width over 2 seconds,
				// so it ends exactly one door width further left.
				door1.registerEntityModifier(new MoveXModifier(2, door1X, door1X - (mDoor1TextureRegion.getWidth())));
				// Swapping the touch areas stops door1 from retriggering the slide and turns door2
				// into the exit.
				scene.registerTouchArea(door2); 
				scene.unregisterTouchArea(door1); 
				return true;
			}
			if(pTouchArea==door2){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			}else {
				changeState(pTouchArea);
			}
		}
		return false;
	}
	
	/**
	 * Finds which star was tapped by comparing references against stella, advances that star and
	 * rechecks the pattern. Non-star areas match nothing and do nothing.
	 */
	private void changeState(Scene.ITouchArea bottone){
		for (int i=0;i<stella.length;i++){
			if (bottone == stella[i]){
				SuoniSingleton.getInstance().playClickMetallico();
				nextState(i);
				checkFinish();
			}
		}
	}
	private void nextState(int indice){
		//se non è l'ultimo stato
		if (stato[indice]<numeroTotaleStati-1){
			stato[indice]++;
		}else{
			stato[indice]=0;
		}
		stella[indice].setColor(sequenzaColori[stato[indice]]);
	}
	private boolean checkFinish(){
		// Once solved, the scene stays solved, even if stars are later tapped to other colours.
		if (finito){
			return true;
		}else{
			boolean corretto = true;
			// All nine stars are compared without stopping early, and any single mismatch leaves
			// corretto false.
			for (int i=0;i<stato.length;i++){
				if (stato[i]!=sequenzaCorretta[i]){
					corretto = false;
				}
			}
			if (corretto){
				// finito is set before the effects are posted, so the rotation, bells and hiding
				// of the parchment run only once.
				finito=true;
				SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						for (Sprite st:stella){
							st.registerEntityModifier(new RotationModifier(3,0,360));
						}
						SuoniSingleton.getInstance().playCampanelle();
						perga.setVisible(false);
						
					}
				});
				

			}
			return corretto;
		}
	}
	private void nextLevel() {
    	// Asks SceneManager to load using this scene's number, records progress through Utility,
    	// and only then releases this scene's textures, listener and scene.
    	SceneManager.loadScene(NUM_SCENA);    	
    	Utility.setNextLevel(NUM_SCENA);
     	unload();
	}

}
