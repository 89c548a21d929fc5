/*
 * Builds and runs a puzzle room: load() assembles a background, two stacked doors, twelve zodiac
 * sign sprites, a wobbling sun and a second sun target, and makes this object the scene's
 * area-touch listener. The sun is first collected into bag slot 0 through SaccaSingleton, and
 * touching the second sun while slot 0 reads 2 makes the signs opaque and touchable. Each sign
 * toggles between two states on touch, and checkFinish compares the set of lit signs with
 * sequenzaCorretta. When they match exactly, the front door slides aside and the back door becomes
 * touchable. Touching the back door calls nextLevel, which hands off to SceneManager and releases
 * every texture through unload().
 */
package destiny.game100.scene;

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

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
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
import org.andengine.util.color.Color;

public class Scene15 implements SaccaListener, Scene.IOnAreaTouchListener {

	/**
	 * Scene number passed to the bag, to SceneManager.loadScene and to Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 15;
	/**
	 * Number of sign sprites; it sizes segni, their atlases and regions, stato and modifierSegni,
	 * and must match the twelve names in nomiSegni.
	 */
	private static int numeroTotaleBottoni = 12;
	/**
	 * States a sign cycles through; with 2, nextState toggles stato between 0 and 1.
	 */
	private static int numeroTotaleStati = 2;
	int durataTimer = 5000;

	private BitmapTexture backgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;

	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor2TA;
	private ITextureRegion mDoor2TR;

	/**
	 * Asset base names, index-aligned with segni: entry i loads nomiSegni[i] + ".png".
	 */
	private String[] nomiSegni = { "aries", "taurus", "gemini", "cancer",
			"leo", "virgo", "libra", "scorpio", "sagittarius", "capricorn",
			"aquarius", "pisces" };
	boolean s2toccato, s3toccato, s4toccato, s5toccato;

	boolean s6toccato = false;

	private Sprite door1;

	private Sprite door2;

	private Scene scene;

	boolean finito;

	private Sprite sole;
	IEntityModifier sole1Modifier;
	private ITextureRegion soleTR;
	private BitmapTextureAtlas soleTA;
	Color colore;
	Color oldColor;
	private Sprite sole1;
	private BitmapTextureAtlas sole1TA;
	private ITextureRegion sole1TR;
	private Sprite sole2;
	private BitmapTextureAtlas sole2TA;
	private ITextureRegion sole2TR;
	private Sprite[] segni = new Sprite[numeroTotaleBottoni];
	private BitmapTextureAtlas[] segniTA = new BitmapTextureAtlas[numeroTotaleBottoni];
	private ITextureRegion[] segniTR = new ITextureRegion[numeroTotaleBottoni];
	IEntityModifier soleModifier;
	boolean stoccato;
	int spostamento = 0;
	/**
	 * Indices of the signs that must be lit (stato 1) to finish; checkFinish tests only membership
	 * and count, not the order of touches.
	 */
	int[] sequenzaCorretta = new int[] { 11, 2, 6, 3, 8, 0 };
	/**
	 * Per-sign state: 0 is unlit (cyan) and 1 is lit (yellow and spinning).
	 */
	int[] stato = new int[numeroTotaleBottoni];
	/**
	 * Holds the rotation started when a sign was lit, so nextState can unregister that same
	 * instance when the sign is unlit.
	 */
	IEntityModifier[] modifierSegni = new IEntityModifier[numeroTotaleBottoni];
	/**
	 * Index 1 (yellow) marks a lit sign and index 2 (cyan) an unlit one.
	 */
	Color[] sequenzaColori = new Color[] { Color.BLUE, Color.YELLOW,
			Color.CYAN };
	int rotto = 0;
	/**
	 * Starting position of the second sun target.
	 */
	int sole1X = 250;
	int sole1Y = 265;

	public Scene15() {
	}

	private void init() {
		rotto = 0;
		spostamento = 0;
	}

	@Override
	public void load() {
		this.init();
		// Create the scene
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		// The factory's base path is static state: door.png, the sign images and the three sun
		// images below resolve under gfx/scene15/ until it is changed again before the back door.
		BitmapTextureAtlasTextureRegionFactory
				.setAssetBasePath("gfx/scene15/");

		/* BACKGROUND */
		try {
			// The background is opened by full asset path through an IInputStreamOpener, so it
			// does not depend on the factory base path; an IOException is printed and loading
			// continues without the background sprite.
			backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene15/bg.png");
						}
					});

			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0,
					this.mBackgroundTextureRegion, SceneManager.core
							.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-index 3 puts the background above both doors (2 and 1) once sortChildren runs,
			// while signs (6) and suns (7) are drawn above it.
			backgroundSprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door.png", 0, 0);
		mDoor1TextureAtlas.load();
		// The front door starts at x=150; checkFinish slides it left by its own width from this
		// same x.
		this.door1 = new Sprite(150, 210, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);

		// One 64x64 atlas per sign, each loaded and kept in segniTA so unload can release it.
		for (int i = 0; i < segni.length; i++) {
			segniTA[i] = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 64, 64,
					TextureOptions.BILINEAR);
			segniTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(segniTA[i], SceneManager.core, nomiSegni[i]
							+ ".png", 0, 0);
			segniTA[i].load();

		}

		// Layout: indices 0 to 3 form a left column at x=35 from y=420 up to 210, 4 to 7 a top row
		// at y=80 from x=100 to 310 in steps of 70, and 8 to 11 a right column at x=380 mirroring
		// the left.
		segni[0] = new Sprite(35, 420, segniTR[0],
				SceneManager.core.getVertexBufferObjectManager());
		segni[1] = new Sprite(35, 350, segniTR[1],
				SceneManager.core.getVertexBufferObjectManager());
		segni[2] = new Sprite(35, 280, segniTR[2],
				SceneManager.core.getVertexBufferObjectManager());
		segni[3] = new Sprite(35, 210, segniTR[3],
				SceneManager.core.getVertexBufferObjectManager());
		segni[4] = new Sprite(100, 80, segniTR[4],
				SceneManager.core.getVertexBufferObjectManager());
		segni[5] = new Sprite(170, 80, segniTR[5],
				SceneManager.core.getVertexBufferObjectManager());
		segni[6] = new Sprite(240, 80, segniTR[6],
				SceneManager.core.getVertexBufferObjectManager());
		segni[7] = new Sprite(310, 80, segniTR[7],
				SceneManager.core.getVertexBufferObjectManager());
		segni[8] = new Sprite(380, 420, segniTR[8],
				SceneManager.core.getVertexBufferObjectManager());
		segni[9] = new Sprite(380, 350, segniTR[9],
				SceneManager.core.getVertexBufferObjectManager());
		segni[10] = new Sprite(380, 280, segniTR[10],
				SceneManager.core.getVertexBufferObjectManager());
		segni[11] = new Sprite(380, 210, segniTR[11],
				SceneManager.core.getVertexBufferObjectManager());
		// Signs start unlit: state 0, cyan, half alpha, and not yet registered as touch areas, so
		// touches cannot reach them until the second sun is used.
		for (int i = 0; i < segni.length; i++) {
			segni[i].setAlpha(0.5f);
			stato[i] = 0;
			segni[i].setColor(sequenzaColori[2]);

			segni[i].setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);

			scene.attachChild(segni[i]);

			segni[i].setZIndex(6);
		}

		soleTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 64,
				TextureOptions.BILINEAR);
		soleTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				soleTA, SceneManager.core, "sole.png", 0, 0);
		soleTA.load();
		this.sole = new Sprite(80, 20, soleTR,
				SceneManager.core.getVertexBufferObjectManager());
		sole.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(sole);
		// The sun is touchable from the start; its wobble swings between -2 and 2 degrees, 1.5
		// seconds each way, until it is collected.
		scene.registerTouchArea(sole);
		sole.setZIndex(7);
		soleModifier = new LoopEntityModifier(
				new SequenceEntityModifier(new RotationModifier(1.5f, -2, 2),
						new RotationModifier(1.5f, 2, -2)));
		sole.registerEntityModifier(soleModifier);

		sole1TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 64,
				TextureOptions.BILINEAR);
		sole1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				sole1TA, SceneManager.core, "sole_1.png", 0, 0);
		sole1TA.load();
		this.sole1 = new Sprite(sole1X, sole1Y, sole1TR,
				SceneManager.core.getVertexBufferObjectManager());
		sole1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(sole1);
		// This touch area stays registered until the activation branch in onAreaTouched removes
		// it.
		scene.registerTouchArea(sole1);
		sole1.setZIndex(7);

		sole2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 64,
				TextureOptions.BILINEAR);
		sole2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				sole2TA, SceneManager.core, "sole_2.png", 0, 0);
		sole2TA.load();
		// Placed at alpha 0 on the same spot as segni[8], with z-index 5 just below the signs.
		this.sole2 = new Sprite(380, 420, sole2TR,
				SceneManager.core.getVertexBufferObjectManager());
		sole2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(sole2);
		sole2.setAlpha(0);
		sole2.setZIndex(5);

		// Switches the base path so portanera2.png comes from gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		/* DOOR */
		this.mDoor2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 216, 512,
				TextureOptions.BILINEAR);
		this.mDoor2TR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor2TA, SceneManager.core,
						"portanera2.png", 0, 0);
		mDoor2TA.load();
		// Back door, drawn beneath the front door (z 1 against 2); its touch area is registered
		// only once the puzzle is solved or the front door is moved, and its own onAreaTouched
		// handles the touch.
		this.door2 = new Sprite(155, 200, mDoor2TR,
				SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				// A down touch plays footsteps and goes straight to the next level; mGrabbed then
				// only makes the following move and up events report handled.
				boolean gestito = true;
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					SuoniSingleton.getInstance().playPassi();
					mGrabbed = true;
					nextLevel();
					return gestito;
				case TouchEvent.ACTION_MOVE:
					if (this.mGrabbed) {
						return gestito;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (this.mGrabbed) {
						this.mGrabbed = false;
						return gestito;
					}
					break;
				}
				return false;
			}

		};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		// Leaves the static base path at gfx/particle/ for whatever loads next.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");

		// With binding on down, later move and up events of a gesture go to the area that received
		// the down.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		// Applies the z-indices set above, since children were attached in a different order.
		scene.sortChildren();

		this.scene.setOnAreaTouchListener(this);
		this.scene.setTouchAreaBindingOnActionMoveEnabled(true);

	}

	private Color changecolor(int i) {
		switch (i) {
		case 0:
			colore = new Color(Color.PINK);
			break;
		case 1:
			colore = new Color(Color.RED);
			break;
		case 2:
			colore = new Color(Color.YELLOW);
			break;
		case 3:
			colore = new Color(Color.GREEN);
			break;
		case 4:
			colore = new Color(Color.CYAN);
			break;
		case 5:
			colore = new Color(Color.WHITE);
			break;
		case 6:
			colore = new Color((float) 205.0 / 255, (float) 215.0 / 255,
					(float) 225.0 / 255);
			break;

		default:
			break;
		}

		return colore;

	}

	@Override
	public Scene run() {
		return scene;

	}

	@Override
	public void unload() {
		// Disposes the scene only once, then unloads the background and every atlas created in
		// load(); it relies on load() having run, since every texture field is dereferenced.
		if (!this.scene.isDisposed())
			this.scene.dispose();
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		for (BitmapTextureAtlas segnoTA : segniTA)
			segnoTA.unload();
		soleTA.unload();
		sole1TA.unload();
		sole2TA.unload();
		mDoor2TA.unload();
	}

	/**
	 * Starts an endless loop on sole1: a 4-second full turn in parallel with a 2-second grow to
	 * 1.5x and a 2-second shrink back, so both halves end together each cycle.
	 */
	private void pulsazione() {
		IEntityModifier[] modificatori = new IEntityModifier[2];

		modificatori[0] = new RotationModifier(4.0f, 0f, 360f);
		modificatori[1] = new SequenceEntityModifier(new ScaleModifier(2.0f,
				1.0f, 1.5f), new ScaleModifier(2.0f, 1.5f, 1.0f));
		// Kept in a field so finePulsazione can unregister it.
		sole1Modifier = new LoopEntityModifier(new ParallelEntityModifier(
				modificatori));
		sole1.registerEntityModifier(sole1Modifier);
	}

	/**
	 * Removes sole1 from the scene and drops its pulse loop once the second sun has been used.
	 */
	private void finePulsazione() {
		sole1.detachSelf();
		sole1.unregisterEntityModifier(sole1Modifier);
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
			final Scene.ITouchArea pTouchArea, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		boolean gestito = true;
		// Only down events do anything; every path that breaks out of the switch returns false.
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:

			// If the front door gets a down touch after the puzzle is finished, it slides left by
			// its width from a centred x shifted 5 pixels left, and the touch area moves to the
			// back door.
			if (pTouchArea == door1) {
				if (finito) {
					SuoniSingleton.getInstance().playPassi();
					float door1X = (AndroidLauncher.CAMERA_WIDTH - this.mDoor1TextureRegion.getWidth()) / 2.0f - 5;
					door1.registerEntityModifier(new MoveXModifier(2, door1X,
							door1X - this.mDoor1TextureRegion.getWidth()));
					scene.registerTouchArea(door2);
					scene.unregisterTouchArea(door1);
				}
			}
			// The sun's branches depend on bag slot 0: state 0 collects the sun, stops its wobble
			// and starts sole1 pulsing; state 1 calls selezionaOggetto(0) and state 2
			// deselezionaOggetto(0).
			if (pTouchArea == sole
					&& SaccaSingleton.getInstance().getSelezionato(0) == 0) {
				SuoniSingleton.getInstance().playPrendi();
				sole.unregisterEntityModifier(soleModifier);
				SaccaSingleton.getInstance().inserisciOggetto(0, sole);
				pulsazione();

				return gestito;
			} else if (pTouchArea == sole
					&& SaccaSingleton.getInstance().getSelezionato(0) == 1) {

				SaccaSingleton.getInstance().selezionaOggetto(0);
				return gestito;

			} else if (pTouchArea == sole
					&& SaccaSingleton.getInstance().getSelezionato(0) == 2) {

				SaccaSingleton.getInstance().deselezionaOggetto(0);

				return gestito;
			} else if (pTouchArea == sole1
					&& SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				SuoniSingleton.getInstance().playCampanelle();
				for (int j = 0; j < segni.length; j++) {
					segni[j].setAlpha(1);
					scene.registerTouchArea(segni[j]);
				}
				finePulsazione();
				scene.unregisterTouchArea(sole1);
				scene.unregisterTouchArea(sole);
				SaccaSingleton.getInstance().deselezionaOggetto(0);

				break;
			} else {
				// Any other down touch is passed to changeState, which ignores areas that are not
				// signs.
				changeState(pTouchArea);
			}
			break;

		case TouchEvent.ACTION_MOVE:
			break;

		case TouchEvent.ACTION_UP:

			break;
		}
		return false;
	}

	/**
	 * Finds the touched sign by identity; each hit toggles it and reruns the finish check.
	 */
	private void changeState(Scene.ITouchArea bottone) {
		for (int i = 0; i < segni.length; i++) {
			if (bottone == segni[i]) {
				nextState(i);
				checkFinish();
			}
		}

	}

	/**
	 * Toggles one sign. Example: stato 0 is below 1, so the sign turns yellow, starts a single
	 * 3-second 360 degree turn and becomes 1; a second touch finds 1, so it turns cyan, its stored
	 * rotation is removed, its rotation is reset to 0 and stato returns to 0.
	 */
	private void nextState(int indice) {
		if (stato[indice] < numeroTotaleStati - 1) {
			segni[indice].setColor(sequenzaColori[1]);
			modifierSegni[indice] = new RotationModifier(3.0f, 0f, 360f);
			segni[indice].registerEntityModifier(modifierSegni[indice]);
			stato[indice]++;
		} else {
			segni[indice].setColor(sequenzaColori[2]);
			segni[indice].unregisterEntityModifier(modifierSegni[indice]);
			segni[indice].setRotation(0);
			stato[indice] = 0;
		}
		SuoniSingleton.getInstance().playRuota();
	}

	/**
	 * Succeeds only when the lit signs are exactly those in sequenzaCorretta. Example: with 11, 2,
	 * 6, 3, 8 and 0 lit and nothing else, the first loop keeps corretto true and the count is 6,
	 * matching the length; lighting sign 4 as well gives 7 and fails.
	 */
	private boolean checkFinish() {
		boolean corretto = true;
		for (int valore : sequenzaCorretta) {
			if (stato[valore] == 1)
				continue;
			else {
				corretto = false;
			}
		}
		// controllare se ci siano più di uno per numero
		if (corretto) {
			int numero = 0;
			for (int stadio : stato) {
				if (stadio == 1)
					numero++;
			}
			if (numero != sequenzaCorretta.length) {
				corretto = false;
			}
		}
		// finito makes the reward run once; nothing in this class resets it, so later toggles
		// cannot undo it.
		if (corretto && !finito) {
			finito = true;
			// The entity changes are queued on the engine's update thread: each sign spins once,
			// the sun fades out over a second, the front door slides from x=150 to 150 minus its
			// width over 2 seconds and the back door becomes touchable.
			SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					for (Sprite segno : segni) {
						segno.registerEntityModifier(new RotationModifier(
								3.0f, 0f, 360f));
					}
					sole.registerEntityModifier(new FadeOutModifier(1));
					door1.registerEntityModifier(new MoveXModifier(2, 150,
							150 - mDoor1TextureRegion.getWidth()));
					SuoniSingleton.getInstance().playAperturaPorta();
					scene.registerTouchArea(door2);
				}
			});
		}
		return corretto;
	}

	/**
	 * Asks SceneManager to load with this scene's number and records it with Utility.setNextLevel,
	 * then frees this scene's resources last, after the handoff.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
