/*
 * Runs a bomb puzzle: nine number sprites in a 3x3 grid must be tapped in a set order, after which
 * a TNT sprite ticks through three frames and explodes. Touches reach onAreaTouched, which passes
 * taps to changeState until finito is set. changeState tracks progress in prossimo and calls
 * bombaEsplosa when the sequence is complete. That method starts a one-shot countdown whose fourth
 * tick fades in the mask, hides the numbers and door1, and makes door2 touchable, so that tapping
 * door2 moves to the next level. unload cancels the timer and frees all textures.
 */
package destiny.game100.scene;

import android.opengl.GLES20;
import android.os.CountDownTimer;

import destiny.game100.BitmapTexture;
import destiny.game100.IInputStreamOpener;
import destiny.game100.common.SaccaListener;
import destiny.game100.common.SaccaSingleton;
import destiny.game100.common.SceneManager;
import destiny.game100.common.SuoniSingleton;
import destiny.game100.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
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

public class Scene18 implements SaccaListener,Scene.IOnAreaTouchListener {
	/**
	 * Scene number; it picks gfx/scene18/ and is passed to SaccaSingleton, SceneManager and
	 * Utility.
	 */
	private static int NUM_SCENA=18;
	private Scene scene;
	private BitmapTexture backgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	private BitmapTextureAtlas mDoor2TA;
	private ITextureRegion door2TR;
	private Sprite door2;
	private BitmapTextureAtlas maskTA;
	private ITextureRegion maskTR;
	private Sprite mask;
	/**
	 * numeri[i] shows numeriString[i].png; with the layout in load, index 0 is the top-left cell
	 * and index 8 the bottom-right.
	 */
	private Sprite[] numeri= new Sprite[9];
	AnimatedSprite tnt;
	private BitmapTextureAtlas tntTA;
	private TiledTextureRegion tntTR;
	Color colore;

	private String[] numeriString = {"1","2","3",
								     "4","5","6",
								     "7","8","9"};
	private BitmapTextureAtlas[] numeriTA=new BitmapTextureAtlas[9];
	private ITextureRegion[] numeriTR=new ITextureRegion[9];

	/**
	 * Counts ticks of the explosion timer; the values 0 to 3 each trigger one step.
	 */
	int contatore=0;
	int durataTimer=5000;
	private static int numeroTotaleBottoni=9;
	private static int numeroTotaleStati=2;
	Rectangle[] rect=new Rectangle[4];
	boolean stoccato,s2toccato,s3toccato,s4toccato,s5toccato;
	boolean s6toccato=false;
	int spostamento=0;

	public CountDownTimer tempo=null;
	/**
	 * Grid indices to tap in order. With the layout in load this is top-right, centre,
	 * bottom-right, bottom-left, top-left, which are images 3, 5, 9, 7 and 1.
	 */
	int sequenzaCorretta[]={
							2,
							4,
							8,
							6,
							0
					        };
	/**
	 * Correct taps made in a row, which is also the index of the next expected number.
	 */
	int prossimo=0;
	boolean finito;
	int[] stato=new int[numeroTotaleBottoni];
	/**
	 * Holds the last spin started on each number so that a wrong tap can detach it.
	 */
	IEntityModifier[] modifierSegni=new IEntityModifier[numeroTotaleBottoni];
	IEntityModifier ieMod;
	int rotto=0;
	@Override
	public void load() {
		// Clears the progress counters, the timer reference and the flags so a reloaded scene
		// starts over.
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
	      // Z-indices in this scene: door2 1, door1 2, background 3, tnt 5, numbers 6, mask 10;
	      // sortChildren in load applies them.
	      backgroundSprite.setZIndex(3);
	      
	    } catch(final IOException e) {
	         e.printStackTrace();
	    }
		//Carico la porta chiusa
		mDoor1TextureAtlas=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),256,512,TextureOptions.BILINEAR);
		mDoor1TextureRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas,SceneManager.core,"door.png",0,0);
		mDoor1TextureAtlas.load();
		door1=new Sprite(150,200,mDoor1TextureRegion,SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);
		
		// The mask sits at (0,0) above everything else but starts fully transparent; the explosion
		// fades it in.
		maskTA=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),1024,1024,TextureOptions.BILINEAR);
		maskTR=BitmapTextureAtlasTextureRegionFactory.createFromAsset(maskTA,SceneManager.core,"mask.png",0,0);
		maskTA.load();
		mask=new Sprite(0,0,maskTR,SceneManager.core.getVertexBufferObjectManager());
		mask.setAlpha(0);
		scene.attachChild(mask);
		mask.setZIndex(10);
		mask.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		
		tntTA=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512,256,TextureOptions.BILINEAR);
		// Three frames in one row; the explosion timer steps through tiles 0, 1 and 2 before
		// hiding the sprite.
		tntTR=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(tntTA,SceneManager.core,"tnt.png",0,0,3,1);
		tntTA.load();
		tnt=new AnimatedSprite(150,430,tntTR,SceneManager.core.getVertexBufferObjectManager());
		tnt.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(tnt);
		tnt.setZIndex(5);
		
		for(int i=0;i<numeri.length;i++){
			// Each number gets its own 64x64 atlas.
			numeriTA[i]=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),64,64,TextureOptions.BILINEAR);
			numeriTR[i]=BitmapTextureAtlasTextureRegionFactory.createFromAsset(numeriTA[i],SceneManager.core,numeriString[i]+".png",0,0);
			numeriTA[i].load();
		}
		//configuro i numeri
		numeri[0]=new Sprite(155,200,numeriTR[0],SceneManager.core.getVertexBufferObjectManager());
		numeri[1]=new Sprite(210,200,numeriTR[1],SceneManager.core.getVertexBufferObjectManager());
		numeri[2]=new Sprite(275,200,numeriTR[2],SceneManager.core.getVertexBufferObjectManager());
		numeri[3]=new Sprite(155,280,numeriTR[3],SceneManager.core.getVertexBufferObjectManager());
		numeri[4]=new Sprite(210,280,numeriTR[4],SceneManager.core.getVertexBufferObjectManager());
		numeri[5]=new Sprite(275,280,numeriTR[5],SceneManager.core.getVertexBufferObjectManager());
		numeri[6]=new Sprite(155,360,numeriTR[6],SceneManager.core.getVertexBufferObjectManager());
		numeri[7]=new Sprite(210,360,numeriTR[7],SceneManager.core.getVertexBufferObjectManager());
		numeri[8]=new Sprite(275,360,numeriTR[8],SceneManager.core.getVertexBufferObjectManager());
		for(int i=0;i<numeri.length;i++){
			stato[i]=0;
			numeri[i].setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.attachChild(numeri[i]);
			// All nine numbers take touches from the start; door2 becomes a touch area only after
			// the explosion.
			scene.registerTouchArea(numeri[i]);
			numeri[i].setZIndex(6);
		}

		//Carico la porta del livello successivo
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mDoor2TA=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),216,512,TextureOptions.BILINEAR);
		door2TR=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TA,SceneManager.core,"portanera2.png",0,0);
		mDoor2TA.load();
		// Sprite-level handler: ACTION_DOWN marks the gesture as grabbed and goes straight to
		// nextLevel. MOVE and UP return true only for a grabbed gesture, so they are claimed
		// rather than passed on.
		door2=new Sprite(155f,200f,door2TR,SceneManager.core.getVertexBufferObjectManager()){
			boolean mGrabbed=false;
			@Override
			public boolean onAreaTouched(final TouchEvent touchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(touchEvent.getAction()){
					case TouchEvent.ACTION_DOWN:{
						this.mGrabbed = true;
						nextLevel();
						return true;
					}
					case TouchEvent.ACTION_MOVE:{
						if(this.mGrabbed){
							return true;
						}
						break;
					}
					case TouchEvent.ACTION_UP:{
						if(this.mGrabbed){
							this.mGrabbed = false;
							return true;
						}
						break;
					}
				}
				return false;
			}		
			
		};
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		
		// Binding on ACTION_DOWN, and on ACTION_MOVE below, keeps the later events of a gesture on
		// the area first touched.
		scene.setTouchAreaBindingOnActionDownEnabled(true); 
		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
		scene.setTouchAreaBindingOnActionMoveEnabled(true);

	}
	private void init(){
		rotto=0;
		prossimo=0;
		tempo=null;
		contatore=0;
		spostamento=0;
		finito=false;
		stoccato=false;
		s2toccato=false;
		s3toccato=false;
		s4toccato=false;
		s5toccato=false;
		s6toccato=false;
	}
	@Override
	public Scene run() {
		return scene;
	}
	@Override
	public void unload() {
		// Cancelling stops a countdown that is still running, so its pending ticks do not change
		// this scene's sprites after disposal.
		if(tempo!=null) tempo.cancel();
		if(scene.isDisposed() == false)
			   scene.dispose();
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		maskTA.unload();
		tntTA.unload();
		for(int i=0;i<numeriTA.length;i++){
			numeriTA[i].unload();
		}
		mDoor2TA.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		switch(pSceneTouchEvent.getAction()){
			case TouchEvent.ACTION_DOWN:
				// Once the sequence is complete, only door2 goes to the next level. The numbers
				// stay registered, but their taps are ignored.
				if(pTouchArea==door2 && finito){
					SuoniSingleton.getInstance().playPassi();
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
		//Ruoto il numero toccato e controllo la sequenza
		int indice=0;
		// The search leaves indice at 0 for an area that is not a number.
		if(!finito){
			for(int i=0;i<numeri.length;i++){
				if(bottone==numeri[i]){
					indice=i;
				}
			}
		}
		// A correct tap plays a sound, spins the number for 1 s and stores that modifier. A wrong
		// tap resets progress: after 2 and 4, a tap on 2 sets prossimo to 0 rather than 1, so the
		// sequence restarts at index 2.
		if(sequenzaCorretta[prossimo]==indice){
			SuoniSingleton.getInstance().playRuota();
			modifierSegni[indice]=new RotationModifier(1,0,360);
			numeri[indice].registerEntityModifier(modifierSegni[indice]);
			prossimo++;
		} else {
			prossimo=0;
			// Detaches the spin last stored for the tapped number, which stops it if it is still
			// turning.
			numeri[indice].unregisterEntityModifier(modifierSegni[indice]);
		}
		// finito then keeps every later tap out of changeState, so prossimo never indexes past
		// the end.
		if(prossimo==sequenzaCorretta.length){
			finito=true;
			bombaEsplosa();
		}
	}
	/**
	 * Built on the UI thread because CountDownTimer needs a Looper thread. The timer runs 7000 ms
	 * with 1000 ms ticks and never restarts, since onFinish is empty.
	 */
	private void bombaEsplosa(){
		SceneManager.core.runOnUiThread(new Runnable() {
			public void run() {
				tempo=new CountDownTimer(1000*7,1000)  {
				     public void onTick(long millisUntilFinished) {
				    	 // Ticks with contatore 0, 1 and 2 show TNT frames 0 to 2 with a tick
				    	 // sound, tick 3 is the explosion, and later ticks only increase
				    	 // contatore.
				    	 if(contatore==0){
				    		 tnt.setCurrentTileIndex(0);
				    		 SuoniSingleton.getInstance().playTickBomba();
				    	 } else if(contatore==1){
				    		 tnt.setCurrentTileIndex(1);
				    		 SuoniSingleton.getInstance().playTickBomba();
				    	 } else if(contatore==2){
				    		 tnt.setCurrentTileIndex(2);
				    		 SuoniSingleton.getInstance().playTickBomba();
				    	 } else if(contatore==3){
				    		 SuoniSingleton.getInstance().playBomba();
				    		 // The TNT is hidden by setting alpha to 0; it stays attached to the
				    		 // scene.
				    		 tnt.setAlpha(0);
				    		 // Scene changes are queued on the engine update thread instead of
				    		 // being made from the UI thread the tick runs on.
				    		 SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
				    			 public void run() {
				    				 // Fades the mask from alpha 0 to 1 over 0.1 s.
				    				 mask.registerEntityModifier(new FadeInModifier(0.1f));
				    				 for(Sprite p:numeri){
				    					 p.setAlpha(0);
				    				 }
				    				 door1.setAlpha(0);
				    				 // From here on door2 receives taps, and onAreaTouched turns
				    				 // them into nextLevel because finito is already true.
				    				 scene.registerTouchArea(door2);
				    				 scene.unregisterTouchArea(door1);
				    			 }
				    		 });
				    		 
				    	}
				    	 contatore++;
				     }
				     @Override
				     public void onFinish() {
				     }
				};     	
				tempo.start();	 	
			}
		});
		
	}
	private void nextLevel(){
		// Switches the scene and records the level first; unload runs last and releases this
		// scene's timer and textures.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
	
}
