/*
 * A four-dial rotation puzzle gates the exit. load builds the sprites, and onAreaTouched turns a
 * tapped dial one 45 degree step through ruota, then calls checkFinito. Once every dial matches
 * soluzione, the dials fade out and the key and the two door halves become touchable. The key goes
 * through SaccaSingleton slot 0, and only while that slot reports state 2 do the door halves slide
 * apart and show the arrow sprite. Tapping the arrow calls nextLevel, which hands off to
 * SceneManager and then releases every texture that load created.
 */
package destiny.game100.scene;

import android.opengl.GLES20;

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
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.color.Color;

public class Scene38 implements SaccaListener, Scene.IOnAreaTouchListener{

	private static int NUMERO_ELEMENTI=4;
	
	private static int	 NUM_SCENA=38;
	boolean finito=false;

	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTexture backgroundTexture;
	
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas door1dTA;
	private ITextureRegion door1dTR;
	private Sprite door1s;
	private Sprite door1d;
	
	private BitmapTextureAtlas keyTA;
	private ITextureRegion keyTR;
	private Sprite key;
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	private Sprite door2;
	
	Scene scene;
	/**
	 * Current step of each dial, from 0 to 7, multiplied by 45 to get degrees; init overwrites it
	 * from situazioneIniziale so each load starts from the same layout.
	 */
	int situazioneAttuale[]={3,1,2,0};
	int situazioneIniziale[]={3,1,2,0};
	Sprite[] elementi= new Sprite[NUMERO_ELEMENTI];
	/**
	 * Target step per dial, and checkFinito needs an exact match; from the start {3,1,2,0} the
	 * dials need 5, 7, 2 and 4 taps, since dial 0 wraps 3 to 7 and then to 0.
	 */
	int[] soluzione={0,0,4,4};
	/**
	 * Top-left corners of the dials, indexed like elementi and the assets 0.png to 3.png.
	 */
	int[] xElementi= {23,325,325,23};	
	int[] yElementi={83,83,286,286};
	BitmapTextureAtlas[] elementiTA =  new BitmapTextureAtlas[NUMERO_ELEMENTI];
	ITextureRegion elementiTR[] = new ITextureRegion[NUMERO_ELEMENTI];
	Color[] sequenzaColori={Color.RED, Color.BLUE, Color.GREEN, Color.PINK};
	
	private void init() {
		finito=false;
		for(int i=0; i<situazioneAttuale.length;i++)
			situazioneAttuale[i]=situazioneIniziale[i];
		
	}
	
		
	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
	
		// The asset lookups below resolve against this folder until the base path is switched back
		// to gfx/ before freccia.png is loaded.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene38/");
		
		try {
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener(){
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene38/bg.jpg");
				}
			});
			
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, this.mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);
		
		} catch (IOException e) {
			// If the background fails to load, the scene goes on without it.
			e.printStackTrace();
		}
			
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256,512,TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "doors.png",0,0);
		mDoor1TextureAtlas.load();
		
		door1dTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256,512,TextureOptions.BILINEAR);
		door1dTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door1dTA, SceneManager.core, "doord.png",0,0);
		door1dTA.load();
		
		door1s= new Sprite(100,127,mDoor1TextureRegion,SceneManager.core.getVertexBufferObjectManager());
		door1s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1s);
		door1s.setZIndex(4);
		
		door1d= new Sprite(250,127,door1dTR,SceneManager.core.getVertexBufferObjectManager());
		door1d.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1d);
		door1d.setZIndex(4);
		
		keyTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128,256,TextureOptions.BILINEAR);
		keyTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTA, SceneManager.core, "key.png",0,0);
		keyTA.load();
		key= new Sprite(80,100,keyTR,SceneManager.core.getVertexBufferObjectManager());
		key.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		key.setZIndex(2);
		// The key is attached but not registered as a touch area; checkFinito registers it, so it
		// can only be taken after the puzzle is solved.
		scene.attachChild(key);
		for(int i=0;i<elementi.length;i++){
		
			elementiTA[i]= new BitmapTextureAtlas(SceneManager.core.getTextureManager(),256,256,TextureOptions.BILINEAR);
			elementiTR[i]= BitmapTextureAtlasTextureRegionFactory.createFromAsset(elementiTA[i], SceneManager.core, i+".png", 0, 0);
			elementiTA[i].load();
			
			elementi[i]=new Sprite(xElementi[i],yElementi[i], elementiTR[i],SceneManager.core.getVertexBufferObjectManager());
			elementi[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			elementi[i].setZIndex(8);
			// Sets the starting angle so the sprite agrees with situazioneAttuale before any tap.
			elementi[i].setRotation(situazioneAttuale[i]*45);
			scene.attachChild(elementi[i]);
			scene.registerTouchArea(elementi[i]);
		}
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),256,512,TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA, SceneManager.core, "freccia.png",0,0);
		door2TA.load();
		
		
		door2 = new Sprite(215,150,door2TR,SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(2);
		// The arrow stays hidden and is not registered as a touch area until the door halves open.
		door2.setVisible(false);
		scene.attachChild(door2);
		
		// Z-indexes apply only after this sort: background 1, key and arrow 2, door halves 4,
		// dials 8 on top.
		scene.sortChildren();
		
		scene.setOnAreaTouchListener(this);
	}
	
	// Each element turns in 45 degree steps, eight positions per full turn
	private void ruota(int indiceElemento){
		SuoniSingleton.getInstance().playRuota2();
		float fromRotazione = situazioneAttuale[indiceElemento]*45;
		// Advances one step modulo 8, so step 7 becomes 0.
		situazioneAttuale[indiceElemento]=(situazioneAttuale[indiceElemento]+1)%8;
		float toRotazione = situazioneAttuale[indiceElemento]*45;
		// Animating from 315 to 0 would spin backward through almost a full circle, so 360 keeps
		// the turn a forward 45 degrees; the next turn starts from 0, which shows the same angle.
		if(toRotazione==0)
			toRotazione=360;
		elementi[indiceElemento].registerEntityModifier(new
		      RotationModifier(0.5f, fromRotazione, toRotazione)); 
	
	}
	

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Frees every atlas and texture that load created, so the scene's sprites can't be drawn
		// correctly afterward without a new load.
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		door1dTA.unload();
		keyTA.unload();
		for(BitmapTextureAtlas ta : elementiTA)
			ta.unload();
		door2TA.unload();
	}

	
	private void nextLevel() {
		// SceneManager loads the next scene from this scene's number, Utility records the number,
		// and only then are this scene's textures released.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		// Only finger-up events are handled; anything else falls through and returns false.
		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP){
			
			for(int i=0;i<elementi.length;i++){
				if(pTouchArea==elementi[i]){
					ruota(i);
					checkFinito();
					return true;
				}
			}
			// Slot 0 state drives the key: state 0 stores it in the inventory, state 1 selects it,
			// and state 2 deselects it.
			if(pTouchArea == key && SaccaSingleton.getInstance().getSelezionato(0)==0){
				SuoniSingleton.getInstance().playPrendi();
				SaccaSingleton.getInstance().inserisciOggetto(0, key);
				return true;				
			}
			if(pTouchArea == key && SaccaSingleton.getInstance().getSelezionato(0)==1){
				SaccaSingleton.getInstance().selezionaOggetto(0);
				return true;				
			}
			if(pTouchArea == key && SaccaSingleton.getInstance().getSelezionato(0)==2){
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;				
			}
			// The doors react only while slot 0 is in state 2. Each half slides 75 px outward over
			// 2 s (100 to 25 and 250 to 325), both are unregistered so the opening runs once, and
			// the arrow becomes visible and touchable.
			if((pTouchArea == door1s || pTouchArea == door1d)&& SaccaSingleton.getInstance().getSelezionato(0)==2){
				door1s.registerEntityModifier(new MoveXModifier(2,100,25));
				door1d.registerEntityModifier(new MoveXModifier(2,250,325));
				scene.unregisterTouchArea(door1d);
				scene.unregisterTouchArea(door1s);
				SuoniSingleton.getInstance().playAperturaPorta();
				scene.registerTouchArea(door2);
				door2.setVisible(true);
				return true;
			}
			if(pTouchArea==door2 && finito && pSceneTouchEvent.isActionUp()){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Solved only when all four steps equal soluzione; a dial turned past its target needs a full
	 * eight-step cycle to come back.
	 */
	private void checkFinito(){
		boolean corretto=true;
		for(int i=0;i<situazioneAttuale.length;i++)
			if(situazioneAttuale[i]!=soluzione[i])
				corretto=false;
			
		if(corretto){
			SuoniSingleton.getInstance().playCampanelle();
			finito=true;
			for(int i=0;i<elementi.length;i++){
				elementi[i].registerEntityModifier(new FadeOutModifier(2));
				// Unregistering the dials stops further taps from rotating them or repeating the
				// solve sequence.
				scene.unregisterTouchArea(elementi[i]);
			}
			scene.registerTouchArea(key);
			scene.registerTouchArea(door1d);
			scene.registerTouchArea(door1s);
		}
	}
}
