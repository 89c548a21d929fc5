/*
 * Runs a memory puzzle: a reference sprite repeatedly plays a sequence of nine tiles, and the
 * player must tap nine plate buttons in the matching order. load builds the scene, registers the
 * buttons as touch areas and starts a self-restarting countdown that drives the reference.
 * onAreaTouched sends each ACTION_DOWN first to the closed door, then to the door behind it, then
 * to the buttons. The fields prossimo and finito are shared by the touch handling and the door
 * logic, and unload must run to stop the timer and free every texture.
 */
package destiny.game100.scene;

import android.opengl.GLES20;
import android.os.CountDownTimer;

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
import org.andengine.entity.modifier.RotationModifier;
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

public class Scene17 implements SaccaListener,Scene.IOnAreaTouchListener {
	/**
	 * Scene number; it picks the asset folder gfx/scene17/ and is passed to SaccaSingleton,
	 * SceneManager and Utility.
	 */
	private static int NUM_SCENA=17;

	/**
	 * Sizes the button, texture and state arrays; numeriString must have at least this many
	 * entries and every value in sequenzaCorretta must be below it.
	 */
	private static int numeroTotaleBottoni=9;
	private Scene scene;
	private BitmapTexture backgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	private Sprite door2;
	/**
	 * Indexed by asset, not by screen position: bottoni[i] shows numeriString[i].png.
	 */
	Sprite[] bottoni= new Sprite[numeroTotaleBottoni];
	/**
	 * Tick counter for the reference animation; the timer never resets it, so the modulo in onTick
	 * carries the cycle across restarts.
	 */
	int contatore=0;
	private String[] numeriString = {"1","2","3",
								     "4","5","6",
								     "7","8","9"};
	private BitmapTextureAtlas[] piattiTA=new BitmapTextureAtlas[numeroTotaleBottoni];
	private ITextureRegion[] piattiTR=new ITextureRegion[numeroTotaleBottoni];

	private BitmapTextureAtlas piattoTA;
	private TiledTextureRegion piattoTR;
	AnimatedSprite riferimento;
	int[] stato=new int[numeroTotaleBottoni];

	public CountDownTimer tempo=null;
	/**
	 * Button indices to tap in order; with these values the player taps button 0, then 1, and so
	 * on up to 8.
	 */
	int sequenzaCorretta[]={
							0,
							1,
							2,
							3,
							4,
					        5,
					        6,
					        7,
					        8
					        };
	/**
	 * Number of correct taps made in a row, which is also the index of the next expected button.
	 */
	int prossimo=0;
	/**
	 * Set once the sequence is complete; from then on button taps are ignored and door1 starts
	 * taking touches.
	 */
	boolean finito=false;
	@Override
	public void load() {
		// Resets the counters so a scene loaded again starts a fresh puzzle.
		init();
		//Creo una nuova scena, è la scena principale
		scene=new Scene();
		//creo la sacca e le passo la scena e il listener
		SaccaSingleton.getInstance().initSacca(scene, this,NUM_SCENA);

		//Carico lo sfondo
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene"+NUM_SCENA+"/");
		try{
	      backgroundTexture=new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
	         @Override
	         public InputStream open() throws IOException{
	        	 return SceneManager.core.getAssets().open("gfx/scene"+NUM_SCENA+"/bg.png");
	         }
	      });
	      backgroundTexture.load();
	      mBackgroundTextureRegion=TextureRegionFactory.extractFromTexture(backgroundTexture);
	      Sprite backgroundSprite=new Sprite(0,0,mBackgroundTextureRegion,SceneManager.core.getVertexBufferObjectManager());
	      scene.attachChild(backgroundSprite);
	      // Z-index 3 draws the background over both doors (2 and 1) and under the buttons and
	      // reference (4); sortChildren at the end of load applies this order.
	      backgroundSprite.setZIndex(3);
	      
	    } catch(final IOException e) {
	         e.printStackTrace();
	    }
		//Carico la porta chiusa
		mDoor1TextureAtlas=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),256,512,TextureOptions.BILINEAR);
		mDoor1TextureRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas,SceneManager.core,"door.png",0,0);
		mDoor1TextureAtlas.load();
		door1=new Sprite(140f,185f,mDoor1TextureRegion,SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door1.setZIndex(2);
		scene.attachChild(door1);
		
		piattoTA=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512,64,TextureOptions.BILINEAR);
		// Nine tiles in one row of the 512x64 atlas; onTick shows tile i at step i+1 of each
		// cycle.
		piattoTR=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(piattoTA,SceneManager.core,"riferimento.png",0,0,9,1);
		piattoTA.load();
		riferimento=new AnimatedSprite(220, 150, piattoTR, SceneManager.core.getVertexBufferObjectManager());
		riferimento.setZIndex(4);
		scene.attachChild(riferimento);		
		
		
		// Each plate gets its own 128x128 atlas, loaded from 1.png to 9.png in the scene folder.
		for(int i=0;i<piattiTA.length;i++){
			piattiTA[i]=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),128,128,TextureOptions.BILINEAR);
			piattiTR[i]=BitmapTextureAtlasTextureRegionFactory.createFromAsset(piattiTA[i],SceneManager.core,numeriString[i]+".png",0,0);
			piattiTA[i].load();
		}
		//configuro i bottoni
		bottoni[8]=new Sprite(30,390,piattiTR[8],SceneManager.core.getVertexBufferObjectManager());
		bottoni[5]=new Sprite(30,280,piattiTR[5],SceneManager.core.getVertexBufferObjectManager());
		bottoni[7]=new Sprite(30,170,piattiTR[7],SceneManager.core.getVertexBufferObjectManager());
		bottoni[3]=new Sprite(100,530,piattiTR[3],SceneManager.core.getVertexBufferObjectManager());
		bottoni[4]=new Sprite(210,530,piattiTR[4],SceneManager.core.getVertexBufferObjectManager());
		bottoni[1]=new Sprite(320,530,piattiTR[1],SceneManager.core.getVertexBufferObjectManager());
		bottoni[6]=new Sprite(360,170,piattiTR[6],SceneManager.core.getVertexBufferObjectManager());
		bottoni[2]=new Sprite(360,280,piattiTR[2],SceneManager.core.getVertexBufferObjectManager());
		bottoni[0]=new Sprite(360,390,piattiTR[0],SceneManager.core.getVertexBufferObjectManager());
		for(int i=0;i<bottoni.length;i++){
			bottoni[i].setAlpha(1.0f);
			stato[i]=0;
			scene.attachChild(bottoni[i]);
			bottoni[i].setZIndex(4);
			// Every button is a touch area from the start; door1 is registered only when the
			// puzzle is solved, and door2 only after door1 opens.
			scene.registerTouchArea(bottoni[i]);
		}

		//Carico la porta del livello successivo
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mDoor2TextureAtlas=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),256,512,TextureOptions.BILINEAR);
		mDoor2TextureRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas,SceneManager.core,"portanera2.png",0,0);
		mDoor2TextureAtlas.load();
		door2=new Sprite(140f,200f,mDoor2TextureRegion,SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		scene.setOnAreaTouchListener(this);
		// Needed after all the attachChild calls so the z-indices set above take effect.
		scene.sortChildren();
		
		
		// The CountDownTimer is built on the UI thread because its Handler needs a Looper thread.
		SceneManager.core.runOnUiThread(new Runnable() {
			public void run() {
				initRipetizioneColori();
			}
		});	
	}
	
	private void init(){
		finito=false;
		prossimo=0;
		tempo=null;
		contatore=0;
	}
	
	//Mostra ciclicamente la sequenza sul riferimento, un passo al secondo
	private void initRipetizioneColori(){
		// Runs for 9000 ms, ticks every 1000 ms and restarts itself in onFinish, so it loops until
		// unload cancels it.
		tempo=new CountDownTimer(1000*sequenzaCorretta.length,1000)  {
		     public void onTick(long millisUntilFinished) {
		    	 // Ten-step cycle: step 0 spins the reference and steps 1 to 9 show tiles 0 to 8.
		    	 // Example: contatore 10 gives 0 and spins again; contatore 13 gives 3 and shows
		    	 // tile 2.
		    	 int numero=contatore%(bottoni.length+1);
		    	 
		    	 if(numero==0){
		    		 // The modifier is registered on the engine update thread rather than on the
		    		 // UI thread the tick arrives on.
		    		 SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
		    			 public void run() {
		    				 riferimento.registerEntityModifier(new RotationModifier(1,0,360));
		    			 }
		    		 });
		    	 } else {
		    		 riferimento.setCurrentTileIndex(numero-1);
		    	 }
		    	 contatore++;
		     }
		     @Override
		     public void onFinish() {
		    	 // Restarting here makes the display loop forever; because contatore is not reset,
		    	 // the cycle continues where it stopped.
		    	 start();
		     }
		};     	
		tempo.start();	 	
	}

	@Override
	public Scene run() {
		return scene;
	}


	@Override
	public void unload() {
		// Cancelling stops the self-restarting timer, which would otherwise keep changing
		// riferimento after the scene is disposed.
		if(tempo!=null) tempo.cancel();
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		if(scene.isDisposed() == false)
			   scene.dispose();
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		piattoTA.unload();
		for(int i=0;i<piattiTA.length;i++){
			piattiTA[i].unload();
		}
		mDoor2TextureAtlas.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		switch(pSceneTouchEvent.getAction()){
			case TouchEvent.ACTION_DOWN:			
				if(pTouchArea==door1 && finito){	
					SuoniSingleton.getInstance().playAperturaPorta();
					// The slide starts at the door width centred on the camera, minus 5, and moves
					// one door width further left over 2 seconds, uncovering door2.
					float door1X=(AndroidLauncher.CAMERA_WIDTH-mDoor1TextureRegion.getWidth())/2-5;
					door1.registerEntityModifier(new MoveXModifier(2,door1X,door1X-mDoor1TextureRegion.getWidth()));
					// Swapping the registrations means later taps here reach door2, and door1
					// cannot be opened a second time.
					scene.registerTouchArea(door2);
					scene.unregisterTouchArea(door1);
					return true;
				} else if(pTouchArea==door2){
					//ACTION_UP lo salto e vado dritto al prossimo livello
					SuoniSingleton.getInstance().playPassi();
					// After the level switch, control falls through to return false.
					nextLevel();
				} else if(!finito){
					changeState(pTouchArea);
				}
			break;
			default:
		}
		return false;
	}
	private void changeState(Scene.ITouchArea bottone) {
		//Ruoto il bottone toccato e controllo la sequenza
		int indice=0;
			for(int i=0;i<bottoni.length;i++){
				if(bottone==bottoni[i]){
					indice=i;
				}
		}
		bottoni[indice].setRotation(0);
		// Each tap spins the touched button once, from 0 to 360 degrees in half a second.
		bottoni[indice].registerEntityModifier(new RotationModifier(0.5f,0,360));
		SuoniSingleton.getInstance().playPiatti();
		
		// A wrong tap resets progress and does not count as a first step: after 0 and 1, a tap on
		// 0 leaves prossimo at 0, so 0 must be tapped again.
		if(sequenzaCorretta[prossimo]==indice){
			prossimo++;
		} else if (prossimo!=0){
			prossimo=0;
		}
		// Nine correct taps in a row: every button spins for 2 s, the chimes play and door1
		// becomes a touch area.
		if(prossimo==sequenzaCorretta.length){
			for(int i=0;i<bottoni.length;i++){
				bottoni[i].registerEntityModifier(new RotationModifier(2,0,360));
			}
			finito=true;
			SuoniSingleton.getInstance().playCampanelle();
			scene.registerTouchArea(door1);
		}
	}

	private void nextLevel(){
		// Switches the scene and records the level first; unload runs last and releases this
		// scene's timer and textures.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
	
}
