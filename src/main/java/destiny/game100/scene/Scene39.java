/*
 * A balance puzzle: twelve draggable items, each with a weight in valoreElementi, must all be
 * dropped into two rectangular areas so that both areas hold equal totals. Each item is an
 * anonymous Sprite that tracks its own grab and calls checkFinito when released. checkFinito uses
 * checkElementoInserito to assign every item to an area; on a match it animates the items away and
 * registers the two tree sprites. Tapping a tree slides both trees aside and registers the door
 * sprite, whose tap calls nextLevel to hand off to SceneManager and free this scene's textures.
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
import org.andengine.entity.modifier.SequenceEntityModifier;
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

public class Scene39 implements SaccaListener, Scene.IOnAreaTouchListener{
	private static int	 NUM_SCENA=39;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTexture backgroundTexture;
	private BitmapTextureAtlas mDoor1STA;
	private ITextureRegion mDoor1STR;
	private Sprite door1S;
	private BitmapTextureAtlas mDoor1DTA;
	private ITextureRegion mDoor1DTR;
	private Sprite door1D;
	private Sprite door2 ;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	private BitmapTextureAtlas scaleTA;
	TiledTextureRegion scaleTR;
	AnimatedSprite scale ;
	
	Scene scene;
	Sprite[] elementi= new Sprite[12];
	BitmapTextureAtlas[] elementiTA=  new BitmapTextureAtlas[12];
	ITextureRegion elementiTR[]= new ITextureRegion[12];
	boolean finito=false;
	int[] xElementi=new int[]{20,  385, 385, 20, 100,170,100,242,  314,314,  20,385 };
	int[] yElementi={406,  406,  475,475, 475, 540,540,540, 475, 540,540, 540};
	/**
	 * Weight per item, indexed like elementi and the assets 0.png to 11.png; the weights total
	 * 222, so a solution needs 111 per side, which items 0 to 5 give (9+16+25+32+29+0).
	 */
	int[] valoreElementi={9, 16, 25, 32, 29, 0, 17, 26, 27, 28, 3, 10};
	/**
	 * The two drop areas span x 15 to 230 and x 237 to 452, both over y 15 to 375; every item
	 * starts at y 406 or more, so at first each one lies outside both.
	 */
	int[] xGriglia={15,237};
	int[] yGriglia={15,15};
	int[] larghezzaGriglia={215,215};
	int[] altezzaGriglia={360,360};
	
	
	
	private void init() {
		finito=false;
	}
	
	
	

	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene39/");
		
		try {
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener(){
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene39/bg.jpg");
				}
			});
			
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, this.mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDoor1STA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256,512,TextureOptions.BILINEAR);
		mDoor1STR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1STA, SceneManager.core, "treeS.png",0,0);
		mDoor1STA.load();
		door1S= new Sprite(15,15,mDoor1STR,SceneManager.core.getVertexBufferObjectManager());
		door1S.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1S);
		door1S.setZIndex(3);
		
		mDoor1DTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256,512,TextureOptions.BILINEAR);
		mDoor1DTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1DTA, SceneManager.core, "treeD.png",0,0);
		mDoor1DTA.load();
		door1D= new Sprite(237,15,mDoor1DTR,SceneManager.core.getVertexBufferObjectManager());
		door1D.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1D);
		door1D.setZIndex(3);
		
		
		scaleTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 1000,256,TextureOptions.BILINEAR);
		scaleTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(scaleTA, SceneManager.core, "scale.png",0,0,4,1);
		scaleTA.load();
		scale = new AnimatedSprite(130,350,scaleTR,SceneManager.core.getVertexBufferObjectManager());
		// The sprite sheet is split into 4 columns and 1 row, and each frame shows for 500 ms in a
		// loop.
		scale.animate(500);
		scale.setZIndex(6);
		scale.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(scale);
		for(int i=0;i<elementi.length;i++){
			elementiTA[i]= new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512,512,TextureOptions.BILINEAR);
			elementiTR[i]= BitmapTextureAtlasTextureRegionFactory.createFromAsset(elementiTA[i], SceneManager.core, i+".png", 0, 0);
			elementiTA[i].load();
			elementi[i]= new Sprite(xElementi[i],yElementi[i],elementiTR[i],SceneManager.core.getVertexBufferObjectManager()){
				
				// Each item keeps its own grab flag, so a move or release counts only after a
				// press began on that same item.
				boolean mGrabbed = false;
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					switch ( pSceneTouchEvent.getAction() ) {
					
					case TouchEvent.ACTION_DOWN:
						mGrabbed = true;
						return true;
					case TouchEvent.ACTION_MOVE:
						if ( mGrabbed ) {
							// Centers the item under the finger rather than keeping the offset of
							// the first touch point.
							setPosition(
									pSceneTouchEvent.getX() - this.getWidth() / 2f,
									pSceneTouchEvent.getY() - this.getHeight() / 2f
									);
							return true;
						}
						break;
					case TouchEvent.ACTION_UP:
						if ( mGrabbed ) {
							SuoniSingleton.getInstance().playAggancio();
							// The check runs after every drop, so the puzzle resolves as soon as
							// the last item lands correctly.
							Scene39.this.checkFinito();
							mGrabbed = false;
							return true;
						}
						break;
					}
					return false;
				}
			};
			elementi[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.attachChild(elementi[i]);
			elementi[i].setZIndex(7);
			scene.registerTouchArea(elementi[i]);
		}
		
		// The base path goes back to gfx/ because the door asset is shared outside this scene's
		// folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");	
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),216,512,TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA, SceneManager.core, "portanera2.png",0,0);
		mdoor2TA.load();
		// The door is drawn at z 2, behind the trees at z 3, and is registered only after the
		// trees move aside.
		door2 = new Sprite(160,40,mdoor2TR,SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(2);
		scene.attachChild(door2);
		
		// Sorting applies the z-indexes: background 1, door 2, trees 3, scale 6, items 7.
		scene.sortChildren();	
		scene.setOnAreaTouchListener(this);		
	}
	

	
	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		backgroundTexture.unload();
		mDoor1STA.unload();
		mDoor1DTA.unload();
		scaleTA.unload();
		for(BitmapTextureAtlas ta : elementiTA)
			ta.unload();
		mdoor2TA.unload();
	}




	void checkFinito(){
		boolean corretto=true;
		int somma1=0;
		int somma2=0;
		for(int i=0;i<elementi.length;i++){
			switch(checkElementoInserito(i)){
				case(0):
					somma1+=valoreElementi[i];
					break;
				case(1):
					somma2+=valoreElementi[i];
					break;
				case(-1):
					// One item outside both areas ends the check at once, leaving the sums
					// unfinished and the puzzle unsolved.
					return;
			}
		}
		if(somma1!=somma2)
			corretto=false;
		if(corretto){
			for(int i=0;i<elementi.length;i++){
				scene.unregisterTouchArea(elementi[i]);
				// Each item is unregistered first so it can't be dragged, then spins a full turn
				// over 2 s and fades out over the next 2.5 s.
				elementi[i].registerEntityModifier
				(
						new SequenceEntityModifier(
										new RotationModifier(2,0,360),
										new FadeOutModifier(2.5f)					   
						) 
				);
					
			}
			SuoniSingleton.getInstance().playCampanelle();
			scene.registerTouchArea(door1D);
			scene.registerTouchArea(door1S);
			finito=true;
		}
	}
	
	// 0 if the element lies in the left area, 1 if in the right area, -1 otherwise
	private int checkElementoInserito(int i){
		// Only the item's top-left corner is tested, with strict bounds, so a corner exactly on an
		// edge, such as x 15, counts as outside.
		float x= elementi[i].getX();
		float y= elementi[i].getY();
		if(x>xGriglia[0] && x<xGriglia[0]+larghezzaGriglia[0] && y>yGriglia[0] && y<yGriglia[0]+altezzaGriglia[0])
			return 0;
		else if (x>xGriglia[1] && x<xGriglia[1]+larghezzaGriglia[1] && y>yGriglia[1] && y<yGriglia[1]+altezzaGriglia[1])
			return 1;
		else
		 return -1;	
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		switch(pSceneTouchEvent.getAction()){			
		case TouchEvent.ACTION_UP:
			// After the solve, each tree slides 75 px outward over 2 s (15 to -60 and 237 to 312);
			// both are unregistered so this runs once.
			if((pTouchArea==door1S ||pTouchArea==door1D) && finito){
				door1S.registerEntityModifier(new MoveXModifier(2,15,-60));
				door1D.registerEntityModifier(new MoveXModifier(2,237,312));
				scene.unregisterTouchArea(door1D);
				scene.unregisterTouchArea(door1S);
				SuoniSingleton.getInstance().playAperturaPorta();
				scene.registerTouchArea(door2);
				return true;
			}
			// No finito check is needed here, since the door becomes a touch area only after the
			// trees have opened.
			if(pTouchArea==door2){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
		
		}
		return false;
	}
	private void nextLevel(){
		// Same hand-off as in the door branch: load the next scene through SceneManager, record
		// the level, then free the textures.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}


}
