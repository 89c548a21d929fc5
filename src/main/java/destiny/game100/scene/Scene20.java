/*
 * Builds and runs a puzzle room with AndEngine sprites and a chain of unlocks that share the
 * boolean flags below. The knife is taken and selected through slot 0 of SaccaSingleton, and
 * touching the ivy with it selected cuts the ivy and makes the four shields tappable. Each shield
 * tap turns that shield and advances its state; when all four states match sequenzaCorretta, the
 * two gates slide away and the sword becomes touchable. Holding the sword for durataTimer ms fades
 * in the light overlay and unlocks the double door, which reveals door2, whose touch calls
 * nextLevel. Touches reach onAreaTouched, or the sword's and door2's own handlers, on the update
 * thread; the sword's timer runs on the UI thread.
 */
package destiny.game100.scene;

import android.opengl.GLES20;
import android.os.CountDownTimer;

import destiny.game100.BitmapTexture;
import destiny.game100.IInputStreamOpener;
import destiny.game100.common.ParticlesSingleton;
import destiny.game100.common.SaccaListener;
import destiny.game100.common.SaccaSingleton;
import destiny.game100.common.SceneManager;
import destiny.game100.common.SuoniSingleton;
import destiny.game100.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.modifier.IModifier;

/**
 * load builds everything into a fresh Scene, run hands that Scene out (null until load has run),
 * and unload frees the textures that load created.
 */
public class Scene20 implements SaccaListener, Scene.IOnAreaTouchListener {
	// ===========================================================
	// Constants
	// ===========================================================
	private static int NUM_SCENA = 20;
	// ===========================================================
	// Fields
	// ===========================================================
	int durataTimer = 3000;
	Scene scene;

	private BitmapTexture mBackgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas coltelloTA;
	private ITextureRegion coltelloTR;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1dTextureAtlas;
	private ITextureRegion mDoor1dTextureRegion;
	private Sprite door1s;
	private Sprite door1d;
	private Sprite coltello;
	private Sprite door2;
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	private Sprite spada;
	private BitmapTextureAtlas spadaTA;
	private ITextureRegion spadaTR;
	private Sprite edera;
	private BitmapTextureAtlas ederaTA;
	private ITextureRegion ederaTR;
	private Sprite luce;
	private BitmapTextureAtlas luceTA;
	private ITextureRegion luceTR;
	ITextureRegion[] scudoTR = new ITextureRegion[4];
	private Font mFont;
	private BitmapTextureAtlas scudoTA;
	private BitmapTextureAtlas doorrTA;
	private ITextureRegion doorrTR;
	private Sprite doorr;
	private BitmapTextureAtlas doorsTA;
	private ITextureRegion doorsTR;
	private Sprite doors;
	/**
	 * Puzzle progress: toccato while the sword is held, tagliata once the ivy is cut, sequenza
	 * once the shields are solved, finito once the sword hold completes.
	 */
	boolean toccato, tagliata = false, sequenza, finito;
	/**
	 * Shield positions by index: (0,450), (0,30), (410,30), (410,450); the index also selects the
	 * matching entry in stato and sequenzaCorretta.
	 */
	int[] X = { 0, 0, 410, 410 };
	int[] Y = { 450, 30, 30, 450 };
	Sprite scudo[] = new Sprite[4];
	private static int numeroTotaleBottoni = 4;
	private static int numeroTotaleStati = 4;
	public CountDownTimer tempo = null;
	/**
	 * Per-shield state in 0..numeroTotaleStati-1, advanced cyclically by nextState and reset to 0
	 * in load.
	 */
	int stato[] = new int[numeroTotaleBottoni];
	/**
	 * Angle applied by a tap, indexed by the state before that tap, so the angle shown lags the
	 * state by one step.
	 */
	int[] sequenzaRotazioni = { 30, 60, 90, 180 };

	/**
	 * Target states: shield 0 tapped 1 time, shield 1 tapped 0 or 4 times, shield 2 tapped 3 times
	 * and shield 3 tapped 2 times, each modulo 4.
	 */
	int[] sequenzaCorretta = { 1, 0, 3, 2 };

	/**
	 * Resets the flags so a scene loaded again starts unsolved; tempo is dropped without being
	 * cancelled.
	 */
	private void init() {
		tempo = null;
		toccato = false;
		sequenza = false;
		finito = false;
		tagliata = false;
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// Relative asset names below resolve under this folder until the base path is switched
		// back after accendLuce.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene20/");
		// risorse scena
		try {
			// The background uses its own opener with a full asset path, so the base path does not
			// apply; an IOException is only printed and the scene is built without a background.
			mBackgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene20/bg.png");
				}
			});
			mBackgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mBackgroundTexture);
			Sprite backGround = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backGround);
			// Z order: door2 1, door halves 2, sword 4, gates 5, background 6, shields 7, ivy 8,
			// knife 9, light 10; the sortChildren call at the end of load applies it.
			backGround.setZIndex(6);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ederaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		ederaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(ederaTA, SceneManager.core, "edera.png", 0, 0);
		ederaTA.load();
		edera = new Sprite(150, 0, ederaTR, SceneManager.core.getVertexBufferObjectManager());
		edera.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(edera);
		// The ivy and the knife are the only touch areas registered at start; everything else is
		// registered as the puzzle advances.
		scene.registerTouchArea(edera);
		edera.setZIndex(8);

		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "bg1.png", 0, 0);
		mDoor1TextureAtlas.load();

		// The door halves are registered only when the sword hold finishes, and they respond only
		// once finito is true.
		door1s = new Sprite(60, 50, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1s);
		door1s.setZIndex(2);

		mDoor1dTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1dTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1dTextureAtlas, SceneManager.core, "bg1d.png", 0, 0);
		mDoor1dTextureAtlas.load();
		door1d = new Sprite(240, 50, mDoor1dTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1d.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1d);
		door1d.setZIndex(2);

		coltelloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		coltelloTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(coltelloTA, SceneManager.core, "coltello.png", 0, 0);
		coltelloTA.load();

		coltello = new Sprite(100, 480, coltelloTR, SceneManager.core.getVertexBufferObjectManager());
		coltello.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(coltello);
		scene.registerTouchArea(coltello);
		coltello.setZIndex(9);

		doorrTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		doorrTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(doorrTA, SceneManager.core, "gateD.png", 0, 0);
		doorrTA.load();

		doorsTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		doorsTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(doorsTA, SceneManager.core, "gateS.png", 0, 0);
		doorsTA.load();

		// The gates sit in front of the sword (z 5 over 4) until checkFinish slides them out.
		doorr = new Sprite(250, 60, doorrTR, SceneManager.core.getVertexBufferObjectManager());
		doorr.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doorr);
		doorr.setZIndex(5);

		doors = new Sprite(50, 60, doorsTR, SceneManager.core.getVertexBufferObjectManager());
		doors.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doors);
		doors.setZIndex(5);

		spadaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 516, TextureOptions.BILINEAR);
		spadaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(spadaTA, SceneManager.core, "spada.png", 0, 0);

		// The sword is registered as a touch area only when doorr's slide-out ends; its handler
		// always returns true, consuming every touch it gets.
		spada = new Sprite(200, 80, spadaTR, SceneManager.core.getVertexBufferObjectManager()) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction())
				{
					case TouchEvent.ACTION_DOWN:
						SceneManager.core.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A new hold starts only after the shields are solved, not while
								// one is already running, and not after the sword is done.
								if (sequenza && !toccato && !finito) {
									// Created on the UI thread, so onTick and onFinish run there
									// too; ticks arrive about every 30 ms for 3000 ms.
									tempo = new CountDownTimer(durataTimer, 30) {

										@Override
										public void onTick(long millisUntilFinished) {
											// Skips a tick that reports the full duration, where
											// the alpha would be 0.
											if (millisUntilFinished != durataTimer)
											{
												setScale(1.2f);
												// Alpha rises linearly with elapsed time, e.g. 1500
												// ms remaining gives (3000-1500)/3000 = 0.5.
												luce.setAlpha((float) (durataTimer - millisUntilFinished) / (float) durataTimer);
											}
										}

										@Override
										public void onFinish() {
											// Acts only if the finger is still down; ACTION_UP
											// clears toccato and cancels the timer.
											if (toccato)
											{
												luce.setAlpha(1.0f);
												// Entity and touch-area changes are posted to the
												// engine's update thread rather than made from the
												// UI thread.
												SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
													@Override
													public void run() {
														stelle();
														finito = true;
														// Spins a full turn, turns back to 180 degrees, then
														// fades out over 2 s.
														registerEntityModifier(new SequenceEntityModifier(new RotationModifier(0.5f, 0, 360), new RotationModifier(0.5f, 360, 180), new AlphaModifier(2, 1, 0)));
														// Raising the z index to 7 puts the sword above the
														// background while it spins.
														setZIndex(7);
														scene.unregisterTouchArea(spada);
														scene.registerTouchArea(door1s);
														scene.registerTouchArea(door1d);
														scene.sortChildren();
													}
												});
											}
										}
									};
									tempo.start();
									// Set after start so onFinish can tell a completed hold from a
									// released one.
									toccato = true;

								}
							}
						});
						break;
					case TouchEvent.ACTION_UP:
						System.out.println("ACTION_UP");
						// Queued after the runnable of ACTION_DOWN, so a short tap still cancels its
						// timer.
						SceneManager.core.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toccato = false;
								setScale(1);
								luce.setAlpha(0.0f);
								if (tempo != null) tempo.cancel();
							}
						});
						break;
				}
				return true;
			}
		};
		spadaTA.load();
		spada.setZIndex(4);
		scene.attachChild(spada);

		// A single 64x64 atlas backs all four shields.
		scudoTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		scudoTA.load();
		for (int i = 0; i < scudo.length; i++)
		{
			// Each region is cut from scudo.png at the same atlas origin, so all shields share one
			// image.
			scudoTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(scudoTA, SceneManager.core, "scudo.png", 0, 0);
			scudo[i] = new Sprite(X[i], Y[i], scudoTR[i], SceneManager.core.getVertexBufferObjectManager());
			scudo[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			stato[i] = 0;
			scudo[i].setZIndex(7);
			scene.attachChild(scudo[i]);
		}

		// Must run before the base path changes, because luce.png is resolved under gfx/scene20/.
		accendLuce();
		// From here, relative names resolve under gfx/, which is where portanera2.png is loaded
		// from.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA, SceneManager.core, "portanera2.png", 0, 0);
		door2TA.load();
		// door2 is registered only after the door halves open; ACTION_DOWN on it leaves the room
		// at once.
		door2 = new Sprite(160, 70, door2TR, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction())
				{
					case TouchEvent.ACTION_DOWN:
						// mGrabbed makes move and up events return true only after this handler
						// has seen the down.
						mGrabbed = true;
						SuoniSingleton.getInstance().playPassi();
						nextLevel();
						return true;
					case TouchEvent.ACTION_MOVE:
						if (mGrabbed)
						{
							return true;
						}
						break;
					case TouchEvent.ACTION_UP:
						if (mGrabbed)
						{
							mGrabbed = false;
							return true;
						}
						break;
				}
				return false;
			}
		};
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		// Touch areas without their own onAreaTouched, such as the ivy, knife, shields and door
		// halves, are handled by this class's onAreaTouched.
		scene.setOnAreaTouchListener(this);
		// Binding keeps sending move and up events to the area that got the down, so the sword
		// receives ACTION_UP even if the finger slides off it.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		scene.sortChildren();
		scene.setTouchAreaBindingOnActionMoveEnabled(true);

	}

	@Override
	public Scene run() {
		return this.scene;
	}

	@Override
	public void unload() {
		// Tears down the scene and then unloads every atlas that load created, including luceTA
		// from accendLuce, so load must have run first.
		scene.unregisterTouchArea(spada);
		if (scene.isDisposed() == false) {
			scene.dispose();
		}
		mBackgroundTexture.unload();
		ederaTA.unload();
		mDoor1TextureAtlas.unload();
		mDoor1dTextureAtlas.unload();
		coltelloTA.unload();
		doorrTA.unload();
		doorsTA.unload();
		spadaTA.unload();
		scudoTA.unload();
		luceTA.unload();
		door2TA.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Acts only on ACTION_UP and returns whether the touch was consumed; the else-if chain
		// picks the first matching case.
		boolean ritorno = false;
		switch (pSceneTouchEvent.getAction())
		{
			case TouchEvent.ACTION_DOWN:
				break;
			case TouchEvent.ACTION_UP:
				// The door halves open only after the sword hold has set finito.
				if ((pTouchArea == door1s || pTouchArea == door1d) && finito)
				{
					// The halves slide apart by their own width over 2 s, and the right half then
					// fades out.
					door1s.registerEntityModifier(new MoveXModifier(2.0f, 60, 60 - mDoor1TextureRegion.getWidth()));
					door1d.registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(2.0f, 240, 240 + mDoor1dTextureRegion.getWidth()), new FadeOutModifier(0.2f)));
					// door2 becomes touchable, and the halves are removed so they cannot be opened
					// again.
					scene.registerTouchArea(door2);
					scene.unregisterTouchArea(door1s);
					scene.unregisterTouchArea(door1d);
					SuoniSingleton.getInstance().playAperturaPorta();
					ritorno = true;
					break;
				} else if (pTouchArea == door2)
				{
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					ritorno = true;
					break;
				} else if (pTouchArea == edera && !tagliata && SaccaSingleton.getInstance().getSelezionato(0) == 2)
				{
					// The ivy is cut only when slot 0 reports 2, the same value the knife branch
					// below uses to deselect.
					SuoniSingleton.getInstance().playTaglio();
					tagliata = true;
					edera.setVisible(false);
					scene.unregisterTouchArea(edera);
					// Slot 0 is deselected after use, so a later knife tap reads a different slot
					// value.
					SaccaSingleton.getInstance().deselezionaOggetto(0);
					// Shields become touchable only once the ivy is cut.
					for (Scene.ITouchArea touchArea : scudo)
					{
						scene.registerTouchArea(touchArea);
					}
					ritorno = true;
					break;
				} else if (pTouchArea == coltello && SaccaSingleton.getInstance().getSelezionato(0) == 0)
				{// prendi
					// Slot value 0: the knife is put into slot 0 of the bag.
					SuoniSingleton.getInstance().playPrendi();
					SaccaSingleton.getInstance().inserisciOggetto(0, coltello);
					ritorno = true;
					break;
				} else if (pTouchArea == coltello && SaccaSingleton.getInstance().getSelezionato(0) == 1)
				{
					// Slot value 1: slot 0 is selected.
					SaccaSingleton.getInstance().selezionaOggetto(0);
					ritorno = true;
					break;
				} else if (pTouchArea == coltello && SaccaSingleton.getInstance().getSelezionato(0) == 2)
				{
					// Slot value 2: slot 0 is deselected.
					SaccaSingleton.getInstance().deselezionaOggetto(0);
					ritorno = true;
					break;
				}if (sequenza == false)
				{
					// Any other area goes to changeState, but only until the shields are solved;
					// changeState returns false for areas that are not shields.
					ritorno = changeState(pTouchArea);
					break;
				}
		}
		return ritorno;
	}

	/**
	 * Finds which shield was touched by identity, advances it and rechecks the solution after
	 * every tap.
	 */
	private boolean changeState(Scene.ITouchArea bottone) {
		for (int i = 0; i < scudo.length; i++)
		{
			if (bottone == scudo[i])
			{

				SuoniSingleton.getInstance().playClickMetallico();
				nextState(i);
				checkFinish();
				return true;
			}

		}
		return false;

	}

	private void nextState(int indice) {

		// Example: at state 2 the shield is turned to 90 degrees and the state becomes 3; at state
		// 3 it turns to 180 and wraps to 0.
		scudo[indice].setRotation(sequenzaRotazioni[stato[indice]]);
		if (stato[indice] < numeroTotaleStati - 1) stato[indice]++;
		else stato[indice] = 0;
	}

	private boolean checkFinish() {
		// Succeeds only if every shield's state equals its target; the first mismatch ends the
		// check.
		boolean corretto = true;
		for (int i = 0; i < stato.length; i++)
		{
			if (stato[i] != sequenzaCorretta[i])
			{
				corretto = false;
				break;
			}
		}
		if (corretto)
		{
			SuoniSingleton.getInstance().playCampanelle();

			// The smoke, the flag and the gate animations are applied on the update thread.
			SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					smoke();
					sequenza = true;

					// The left gate waits 7 s, then slides left by its width over 4 s.
					doors.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

						}
					}, new DelayModifier(7f), new MoveXModifier(4f, 50, 50 - doorsTR.getWidth())));
					// The right gate's listener fires when its whole sequence ends, 7 + 4 + 0.2 =
					// 11.2 s later, and only then is the sword made touchable.
					doorr.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							scene.registerTouchArea(spada);
							sequenza = true;
						}
					}, new DelayModifier(7f), new SequenceEntityModifier(new MoveXModifier(4f, 250, 250 + doorrTR.getWidth()), new FadeOutModifier(0.2f))));
				}
			});
			scene.unregisterTouchArea(doorr);
			scene.unregisterTouchArea(doors);
		}
		return corretto;
	}

	private void nextLevel() {
		// Calls SceneManager.loadScene, records the level through Utility, and then frees this
		// scene's resources.
		SceneManager.loadScene(NUM_SCENA);

		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

	private void smoke() {
		// Runs the particle effect on this scene with the argument 10.
		ParticlesSingleton.getInstance().nexus(scene, 10);

	}

	private void stelle() {
		// The star particle system is detached after 3 s, and its timer handler unregisters itself
		// so it fires only once.
		final SpriteParticleSystem sps = ParticlesSingleton.getInstance().stelle(220, 300, scene, 3);
		scene.registerUpdateHandler(new TimerHandler(3f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				sps.detachSelf();
				scene.sortChildren();
				scene.unregisterUpdateHandler(pTimerHandler);
			}
		}));
	}

	private void accendLuce() {
		// The overlay covers the scene from (0,0) at the top z index and starts fully transparent;
		// only the sword timer changes its alpha.
		luceTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 1024, TextureOptions.BILINEAR);
		luceTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(luceTA, SceneManager.core, "luce.png", 0, 0);
		luceTA.load();
		luce = new Sprite(0, 0, luceTR, SceneManager.core.getVertexBufferObjectManager());
		luce.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(luce);
		luce.setZIndex(10);
		luce.setAlpha(0.0f);
	}

}
