/*
 * Builds a scene where a mouth covers a door, and the player must hold a button for five seconds
 * to move it. A draggable grass sprite is drawn over the button. Holding the button starts an
 * Android CountDownTimer on the UI thread that vibrates and fades in two eyes; letting go resets
 * the eyes and cancels the timer. If the timer ends while the button is still held, finito is set
 * and, on the update thread, the mouth slides and spins aside and the door behind it becomes
 * touchable; pressing that door calls nextLevel. toccato, finito and tempo are shared by the touch
 * handlers and the timer callbacks.
 */
package destiny.game100.scene;

import android.os.CountDownTimer;

import destiny.game100.AndroidLauncher;
import destiny.game100.BitmapTexture;
import destiny.game100.IInputStreamOpener;
import destiny.game100.common.SaccaListener;
import destiny.game100.common.SaccaSingleton;
import destiny.game100.common.SceneManager;
import destiny.game100.common.SuoniSingleton;
import destiny.game100.common.Utility;
import destiny.game100.common.VibrationSingleton;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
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

public class Scene3 implements SaccaListener{
	private static int NUM_SCENA=3;
	/// Generali di scena
	private Scene scene;
	private BitmapTexture backgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mPulsanteTextureAtlas;
	private BitmapTextureAtlas mOcchioTextureAtlas;
	private ITextureRegion mOcchioTextureRegion;
	private ITextureRegion mOcchio1TextureRegion;
	private BitmapTextureAtlas mOcchio1TextureAtlas;
	private BitmapTextureAtlas mErbaTextureAtlas;
	private ITextureRegion mErbaTextureRegion;
	
	
	
	private Sprite occhio;
	private Sprite occhio1;

	private Sprite door1;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;


	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;

	private Sprite door2;

	private Sprite erba;

	AnimatedSprite pulsante;
	private TiledTextureRegion mPulsanteTextureRegion;

	/**
	 * True from the moment a hold starts the timer until release; it blocks a second timer and is
	 * read by onFinish to confirm the button is still held.
	 */
	boolean toccato;
	/**
	 * Hold time in milliseconds, also the alpha denominator in onTick.
	 */
	int durataTimer = 5000;
	boolean finito=false;
	/**
	 * The running hold timer, or null; the release handler and unload cancel it.
	 */
	public CountDownTimer tempo=null;
/**
 * Called from load so that a reloaded scene starts with no hold in progress.
 */
private void init(){
	toccato=false;
	finito=false;
	tempo = null;
}
	@Override
	public void load() {		
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this,NUM_SCENA);
		////////////////////////////////////////////////////////////
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene3/");
		try {
			backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {

						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene3/door3.png");
						}
					});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
					// Z-index 2 puts the background above door2 (1) and under the mouth (3).
					backgroundSprite.setZIndex(2);
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		///////////////////////////////////////////////
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR); 
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "bocca.png", 0, 0); 
		mDoor1TextureAtlas.load();
		// Centred horizontally at (CAMERA_WIDTH - width) / 2; it is registered as a touch area but
		// has no handler of its own.
		door1 = new Sprite((AndroidLauncher.CAMERA_WIDTH-mDoor1TextureRegion.getWidth())/2, 110,mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		scene.registerTouchArea(door1);
		door1.setZIndex(3);
		///////////////////////////////////////////////////////////////////////DOOR SUCCESSIVA
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR); 
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor2TextureAtlas, SceneManager.core, "door2.gif", 0, 0); 
		mDoor2TextureAtlas.load();
		// The door out of the scene is not registered for touch until the mouth moves; every event
		// is reported as handled, and only ACTION_DOWN plays steps and calls nextLevel.
		door2 = new Sprite(85, 125,mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
				}
				return true;
			}
		};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		
		////////////////////////////////////////////////////////////////////////PULSANTE
		
		mPulsanteTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 128, TextureOptions.BILINEAR); 
		mPulsanteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mPulsanteTextureAtlas, SceneManager.core, "pulsanteBocca.png", 0, 0,2,1); 
		// Hold button, with two frames from pulsanteBocca.png.
		pulsante = new AnimatedSprite(60, 520,mPulsanteTextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;		
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// CountDownTimer delivers its callbacks through a Handler on the thread that
					// creates it, so it is built inside a UI-thread runnable.
					SceneManager.core.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The guard stops a repeated press from starting a second timer while
							// one is running, and ignores presses once the scene is solved.
							if (!toccato && !finito){
								// Ticks every 50 ms over 5000 ms.
								tempo = new CountDownTimer(durataTimer, 50) {
									public void onTick(long millisUntilFinished) {
										// Skips a tick that reports the full duration; every other
										// tick vibrates for 40 ms and sets both eyes to the
										// elapsed fraction, e.g. 3000 ms left gives
										// (5000-3000)/5000 = 0.4.
										if (millisUntilFinished!=durataTimer){
											VibrationSingleton.getInstance().vibra(40);
											occhio.setAlpha(((float)durataTimer-millisUntilFinished)/durataTimer);
											occhio1.setAlpha(((float)durataTimer-millisUntilFinished)/durataTimer);
										}

									}
									public void onFinish() {
										// The release handler clears toccato, so only a hold that
										// lasted the whole duration opens the mouth.
										if (toccato){
											SuoniSingleton.getInstance().playRuota();
											occhio.setAlpha(1f);
											occhio1.setAlpha(1f);
											finito=true;
											// The scene's lists change on the update thread, not on
											// this UI thread.
											SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
												@Override
												public void run() {
													// The mouth moves from 5 px left of centre to a
													// further width + 50 px left over 2 seconds while
													// turning from 360 to 0 degrees; the button and eyes
													// are hidden, and touch passes from the mouth to
													// door2.
													float door1X = (AndroidLauncher.CAMERA_WIDTH-mDoor1TextureRegion.getWidth())/2-5; 
													door1.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2,  door1X,door1X-mDoor1TextureRegion.getWidth()-50), new RotationModifier(2, 360, 0)));
													pulsante.setVisible(false);
															occhio.setVisible(false);
													occhio1.setVisible(false);
													scene.registerTouchArea(door2);
													scene.unregisterTouchArea(door1);
												}
											});
										}
									}
								};
								tempo.start();
								toccato = true;
							}
						}
					});
					break;
				case TouchEvent.ACTION_UP:
					System.out.println("ACTION_UP");
					// Queued behind the press's runnable, so a quick tap still cancels the
					// timer that the press starts.
					SceneManager.core.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toccato = false;
							// The eyes go back to invisible, so every hold restarts from zero.
							occhio.setAlpha(0f);
							occhio1.setAlpha(0f);
							if (tempo!=null) tempo.cancel();
						}
					});
					break;
				}
				return true;
			}
		};
		// Frames change every 500 ms.
		pulsante.animate(500);
		mPulsanteTextureAtlas.load();
		pulsante.setZIndex(4);
		///////////////////////////////////////////////////////////////////////////ERBA
		
		mErbaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 128, TextureOptions.BILINEAR); 
		mErbaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mErbaTextureAtlas, SceneManager.core, "erba.png", 0, 0); 
		mErbaTextureAtlas.load();
		// Grass drawn above the button (z-index 5 against 4) at nearly the same spot; the player
		// can drag it away.
		erba = new Sprite(50, 520,mErbaTextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;		
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					
					// Grows to 1.5 while held.
					setScale(1.5f);
					mGrabbed = true;
					
					break;
				case TouchEvent.ACTION_MOVE:
					if(mGrabbed) {
						// Keeps the sprite centred under the finger in scene coordinates.
						setPosition(pSceneTouchEvent.getX() - this.getWidth()/2, pSceneTouchEvent.getY() - erba.getHeight()/2);
					}
					break;
				case TouchEvent.ACTION_UP:
					if(mGrabbed) {
						mGrabbed = false;
						// Restored to normal size on release, and only if this sprite took the
						// press.
						setScale(1);
					}
					break;
				}
				return true;
			}
		};
		erba.setZIndex(5);
		
		scene.registerTouchArea(erba);
		scene.attachChild(erba);
		scene.attachChild(pulsante);
		scene.registerTouchArea(pulsante);
		// Binding sends a touch's later MOVE and UP events to the area that took its DOWN, so a
		// drag that outruns the grass, or a finger that slides off the button, still reaches the
		// same handler.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		scene.sortChildren();
		scene.setTouchAreaBindingOnActionMoveEnabled(true);
		accendiOcchi();
		
		
		
	}



	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {		
		scene.unregisterTouchArea(erba);
		scene.unregisterTouchArea(pulsante);
		if (tempo!=null) tempo.cancel();
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		mDoor2TextureAtlas.unload();
		mPulsanteTextureAtlas.unload();
		mErbaTextureAtlas.unload();
		mOcchioTextureAtlas.unload();
		mOcchio1TextureAtlas.unload();
		if (!scene.isDisposed())
			scene.dispose();
	}
	/**
	 * Creates both eyes from the same image in separate 32x32 atlases, at (178,273) and (266,273);
	 * they stay fully transparent until a hold fades them in.
	 */
	private void accendiOcchi(){
		mOcchioTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR); 
		mOcchioTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mOcchioTextureAtlas, SceneManager.core, "occhio2.png", 0, 0); 
		mOcchioTextureAtlas.load();
		
		mOcchio1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR); 
		mOcchio1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mOcchio1TextureAtlas, SceneManager.core, "occhio2.png", 0, 0); 
		mOcchio1TextureAtlas.load();

		occhio = new Sprite(178, 273,mOcchioTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		occhio1 = new Sprite(266, 273,mOcchio1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		occhio.setBlendFunction(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(occhio);
		occhio.setZIndex(4);
		occhio.setAlpha(0);
		occhio1.setBlendFunction(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(occhio1);
		occhio1.setZIndex(4);
		occhio1.setAlpha(0);
	}
	
	/**
	 * Passes this scene's number to loadScene, releases this scene's resources, then passes the
	 * same number to setNextLevel.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}
}
