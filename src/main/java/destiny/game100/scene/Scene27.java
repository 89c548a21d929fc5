/*
 * Builds a sixteen-piece rotation puzzle: the pieces of one 4x4 tiled image start turned by a
 * random 90, 180 or 270 degrees, each release on a piece turns it another quarter turn, and when
 * every piece is upright a two-leaf door and a dark door behind it fade in. posizione holds each
 * piece's quarter-turn count, and it drives both the drawn rotation and the solved check; finito
 * gates the door leaves. Touching a leaf slides both leaves apart and makes the dark door
 * touchable, and pressing the dark door moves on through nextLevel. load must run before run, and
 * unload releases the textures that load created.
 */
package destiny.game100.scene;

import destiny.game100.BitmapTexture;
import destiny.game100.IInputStreamOpener;
import destiny.game100.common.SaccaListener;
import destiny.game100.common.SaccaSingleton;
import destiny.game100.common.SceneManager;
import destiny.game100.common.SuoniSingleton;
import destiny.game100.common.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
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
import org.andengine.util.modifier.IModifier;

public class Scene27 implements SaccaListener,Scene.IOnAreaTouchListener {
	/**
	 * Scene number handed to initSacca, loadScene and setNextLevel.
	 */
	private static int NUM_SCENA=27;
	/// Generali di scena
	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTexture backgroundTexture;
	private BitmapTextureAtlas mdoor2TA;

	private ITextureRegion mdoor2TR;

	private Sprite door2;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	/**
	 * Two-tile strip from door1.png: door1s draws tile 0 and door1d draws tile 1, the two leaves
	 * of the opening door.
	 */
	TiledTextureRegion mDoor1TextureRegion;
	AnimatedSprite door1s;
	AnimatedSprite door1d;
	
	/**
	 * Puzzle pieces; piece i always shows tile i of the 4x4 image, so only its rotation can be
	 * wrong.
	 */
	AnimatedSprite[] oggetti = new AnimatedSprite[16];
	/**
	 * Quarter turns per piece, kept in 0..3 after any turn; 0 means upright, and the puzzle counts
	 * as solved only when all sixteen are 0.
	 */
	int posizione[] = new int[16];
	private TiledTextureRegion oggettiTR;
	private BitmapTextureAtlas oggettiTA;
	/**
	 * Set once the puzzle is solved; until then the door leaves ignore presses.
	 */
	boolean finito=false;
/**
 * Called from load so that a reloaded scene starts unsolved.
 */
private void init(){
	finito=false;
}
	@Override
	public void load() {		
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this,NUM_SCENA);
		////////////////////////////////////////////////////////////
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene27/");
		// The background is read by its full asset path through its own opener, so it does not
		// depend on the factory base path; on IOException it is skipped with a stack trace and the
		// scene loads without it.
		try {
			backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {

						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene27/bg.png");
						}
					});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-index 1 is the same as the pieces; the sortChildren at the end of load puts the
			// dark door (4) and the leaves (5) above them.
			backgroundSprite.setZIndex(1);
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		///////////////////////////////////////////////
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR); 
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0,2,1); 
		mDoor1TextureAtlas.load();
		// Left leaf, tile 0; it stays hidden and unregistered for touch until checkFinito shows it
		// and registers it.
		door1s = new AnimatedSprite(170, 265,mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// Both leaf handlers run the same steps: each leaf slides 73 px outward over 2
					// seconds (left 170 to 97, right 244 to 317) while fading out, the dark door
					// becomes touchable, and both leaves stop taking touches so the sequence runs
					// only once.
					if (finito){
						SuoniSingleton.getInstance().playAperturaPorta();
						door1d.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2,244, 317), new AlphaModifier(2, 1, 0)));
						door1s.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2,170, 97), new AlphaModifier(2, 1, 0)));
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1d);
						scene.unregisterTouchArea(door1s);

					}
					// Any press is reported as handled, whether the puzzle is solved or not.
					return true;
				}
				return false;
			}
		
		};
		// Alpha blending lets the AlphaModifier fades show.
		door1s.setBlendFunction(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1s);
		door1s.setVisible(false);
		door1s.setCurrentTileIndex(0);
		door1s.setZIndex(5);
		
		// Right leaf, tile 1, placed 74 px right of the left leaf; its handler repeats the left
		// leaf's steps.
		door1d = new AnimatedSprite(244, 265,mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (finito){
						SuoniSingleton.getInstance().playAperturaPorta();
						door1d.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2,244, 317), new AlphaModifier(2, 1, 0)));
						door1s.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2,170, 97), new AlphaModifier(2, 1, 0)));
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1d);
						scene.unregisterTouchArea(door1s);
					}
					return true;
				}
				return false;
			}
		};
		door1d.setBlendFunction(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1d);
		door1d.setCurrentTileIndex(1);
		door1d.setVisible(false);
		door1d.setZIndex(5);
		///////////////
		oggettiTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 400, 400, TextureOptions.BILINEAR); 
		oggettiTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.oggettiTA, SceneManager.core, "puzzle.jpg", 0, 0,4,4); 
		oggettiTA.load();
		// Rotations are drawn before the sprites exist, so posiziona can apply them as each piece
		// is made.
		mischia();
		for (int i=0;i<oggetti.length;i++){
			// Grid cell from the index: column i%4, row i/4, origin (36,125); e.g. i=6 gives
			// column 2, row 1, so (236,225).
			oggetti[i]= new AnimatedSprite(i%4*100+36, (i/4)*100+125,oggettiTR, SceneManager.core.getVertexBufferObjectManager());
			oggetti[i].setCurrentTileIndex(i);
			oggetti[i].setZIndex(1);
			posiziona(i);
			
			scene.registerTouchArea(oggetti[i]);
			scene.attachChild(oggetti[i]);
		}
		
		///////////////////////////////////////////////////////////////////////DOOR SUCCESSIVA
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR); 
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		// Dark door, drawn at 0.75 scale beneath the leaves; it is registered for touch only after
		// a leaf is opened, and pressing it plays steps and calls nextLevel.
		door2 = new Sprite(153, 225,mdoor2TR, SceneManager.core.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					return true;
				}
				return false;
			}
		};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(4);
		door2.setScale(0.75f);
		door2.setVisible(false);
		scene.attachChild(door2);
		scene.sortChildren();
		// Touches on pieces are matched in this class's onAreaTouched.
		scene.setOnAreaTouchListener(this);



	}

	/**
	 * nextInt(3)+1 gives 1, 2 or 3 for each piece and never 0, so the puzzle never starts solved;
	 * a new Random is made for each draw.
	 */
	private void mischia(){
		for (int i=0;i<posizione.length;i++){
			posizione[i]=(new Random().nextInt(3))+1;
			}
		}

	/**
	 * Draws a piece at its stored quarter-turn count, e.g. 3 gives 270 degrees.
	 */
	private void posiziona(int numeroPezzo) {
		oggetti[numeroPezzo].setRotation(posizione[numeroPezzo]*90);
	}

	/**
	 * Advances one piece by a quarter turn: the stored count wraps with %4, while the animation
	 * runs from da*90 to a*90 and scales the piece up to 1.2, then back to 1 over 0.2 s once both
	 * finish. Example: count 1 animates 90 to 180 and stores 2; count 3 stores 0 but animates 270
	 * to 360, so the piece keeps turning the same way instead of spinning back.
	 */
	private void ruota(final int indice) {
		int numeroPezzo=indice;
		int da = posizione[numeroPezzo]%4;
		int a = (posizione[numeroPezzo]+1)%4;
		// The piece is raised to z-index 2 and sorted so it draws above its neighbours while it
		// grows.
		oggetti[numeroPezzo].setZIndex(2);
		scene.sortChildren();
		// Stored before a is changed to 4, so posizione keeps 0 and never holds 4.
		posizione[numeroPezzo]=a;
		if (da==3 && a==0){
			a=4;
		}
		oggetti[numeroPezzo].registerEntityModifier(new ParallelEntityModifier(new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				oggetti[indice].registerEntityModifier(new ScaleModifier(0.2f, 1.2f, 1f));
			}
		},new ScaleModifier(0.5f,1f,1.2f),new RotationModifier(0.5f, (da*90), (a*90))));
		oggetti[numeroPezzo].setZIndex(1);
		// The solved check runs right after the count changes, without waiting for the animation
		// to end.
		checkFinito();
		
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {		
		if (!scene.isDisposed())
			scene.dispose();
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		oggettiTA.unload();
		mdoor2TA.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea,float pTouchAreaLocalX, float pTouchAreaLocalY) {
		for (int i=0;i<oggetti.length;i++){
			if (pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP && pTouchArea==oggetti[i]){
				SuoniSingleton.getInstance().playAggancio();
				ruota(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Solved when every entry of posizione is 0; the loop stops at the first nonzero entry.
	 */
	private void checkFinito(){
		boolean corretto = true;
		for (int elemento : posizione) {
			if (elemento!=0){
				corretto=false;
				break;
			}
		}
		if (corretto){
			SuoniSingleton.getInstance().playCampanelle();
			// The pieces stop taking touches so the finished image cannot be turned again, and the
			// two leaves take touches in their place.
			for (Scene.ITouchArea oggetto : oggetti) {
				scene.unregisterTouchArea(oggetto);
			}
			scene.registerTouchArea(door1s);
			scene.registerTouchArea(door1d);
			// All three doors fade from 0 to 1 over 2 seconds as they become visible.
			door2.registerEntityModifier(new AlphaModifier(2, 0, 1));
			door1s.registerEntityModifier(new AlphaModifier(2, 0, 1));
			door1d.registerEntityModifier(new AlphaModifier(2, 0, 1));
			door1s.setVisible(true);
			door1d.setVisible(true);
			door2.setVisible(true);
			scene.sortChildren();
			finito=true;
			
		}
		
	}
	
	/**
	 * Passes this scene's number to SceneManager.loadScene and Utility.setNextLevel, then releases
	 * this scene's resources.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
}
