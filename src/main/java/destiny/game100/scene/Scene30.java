/*
 * Builds and runs a puzzle level in which four draggable keys must each be dropped on its own
 * target point while the door is turned to the angle that key needs. Tapping the door turns it in
 * 45° steps. Releasing a key checks both its drop point and the current door angle, so door taps
 * and key drops share the rotazione counter. Once all four keys are placed they fade away, the
 * next door tap slides the door open and shows an arrow sprite, and tapping the arrow moves on.
 * load must run before run, and unload releases the textures that load creates.
 */
package destiny.game100.scene;

import destiny.game100.AndroidLauncher;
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

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.modifier.IModifier;

/**
 * Door taps are handled by this class's onAreaTouched. Each key handles its own drag in an
 * overridden Sprite method and calls back into checkOK and checkFinito.
 */
public class Scene30 implements SaccaListener, Scene.IOnAreaTouchListener {

	/**
	 * Sets the size of every per-key array below. Index i ties together asset "k"+i+".png", the
	 * start point, the target point and the required door step.
	 */
	private static int NUMERO_ELEMENTI = 4;

	// variabile che definisce il livello
	private static int NUM_SCENA = 30;

	// Sprite della porta di uscita
	private Sprite door1, door2;
	private ITextureRegion door1TR, mdoor2TR;
	private BitmapTextureAtlas mDoor1TextureAtlas, mdoor2TA, fuocoTA;

	private ITextureRegion mBackgroundTextureRegion;
	private ITexture backgroundTexture;

	private Font mFont;

	// Variabile che definisce la scena
	Scene scene;

	/**
	 * Drop tolerance in pixels on each axis around a key's target point.
	 */
	int deltaX = 15, deltaY = 15;
	/**
	 * Becomes true only when checkFinito finds every key solved. From then on, door taps open the
	 * door instead of rotating it.
	 */
	boolean finito = false;

	BitmapTextureAtlas[] keyTA = new BitmapTextureAtlas[NUMERO_ELEMENTI];
	ITextureRegion[] keyTR = new ITextureRegion[NUMERO_ELEMENTI];
	Sprite[] keys = new Sprite[NUMERO_ELEMENTI];
	/**
	 * Door position in 45° steps, kept in 0..7 by the modulo in onAreaTouched.
	 */
	int rotazione = 0;
	/**
	 * Door step each key needs at drop time. For example, key 0 needs 1, which is 45°.
	 */
	int[] rotazioneCorretta = { 1, 7, 3, 5 };
	boolean[] situazione = new boolean[NUMERO_ELEMENTI];
	int[] xCorretto = { 438, 50, 442, 41 };
	int[] xElementi = { 55, 333, 118, 395 };
	int[] yCorretto = { 118, 118, 452, 452 };
	int[] yElementi = { 437, 460, 477, 480 };

	// Inizializza gli elementi/variabili della classe
	private void init() {
		// This is called on every load, so a reloaded scene starts with no locks solved and the
		// door at 0°, as the new door1 is.
		for (int i = 0; i < situazione.length; i++) {
			situazione[i] = false;
		}
		rotazione = 0;
		finito = false;
	};

	/**
	 * Order matters: state is reset first, and the scene is created before it is passed to
	 * initSacca and given its children.
	 */
	@Override
	public void load() {

		// chiama la procedura di inizializzazione
		init();

		// Definisco la scena vera e propria
		scene = new Scene();

		// Inizializza la sacca, passando il riferimento alla scena corrente
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// -------------------------------------------------------------------
		// inizializza lo sfondo della scena
		// -------------------------------------------------------------------
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene30/");

		try {
			// The background is read from an asset stream into its own texture, not packed into an
			// atlas like the other sprites.
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene30/bg.png");
				}
			});

			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);

			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-indexes only take effect after sortChildren at the end of load. The background
			// sits lowest at 1, then the arrow at 4, the door at 5 and the keys at 11.
			backgroundSprite.setZIndex(1);

		} catch (final IOException e) {
			e.printStackTrace();
		}

		// ------------------------------------------------------------------------
		// Definisce la porta di uscita...
		// ------------------------------------------------------------------------
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		door1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0);
		this.mDoor1TextureAtlas.load();
		door1 = new Sprite(70, 98, this.door1TR, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		scene.registerTouchArea(door1);
		door1.setZIndex(5);

		// inizializza gli elementi da trascinare nella scena
		for (int i = 0; i < this.keys.length; i++) {
			keyTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
			keyTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTA[i], SceneManager.core, "k" + i + ".png", 0, 0);
			this.keyTA[i].load();
			// Each key is an anonymous Sprite with its own mGrabbed flag, so only a drag that
			// began on that key moves it.
			keys[i] = new Sprite(xElementi[i], yElementi[i], this.keyTR[i], SceneManager.core.getVertexBufferObjectManager()) {
				boolean mGrabbed = false;

				@Override
				public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
					boolean ret = false;
					switch (pSceneTouchEvent.getAction()) {

					// tocco in basso
					case TouchEvent.ACTION_DOWN:
						mGrabbed = true;
						// The door stops taking touches while a key is dragged, so releasing a key
						// over it doesn't also rotate it. It is registered again when the touch ends.
						scene.unregisterTouchArea(door1);
						ret = true;
						break;

					// movimento
					case TouchEvent.ACTION_MOVE:
						if (mGrabbed) {
							// Centres the key on the finger rather than keeping the offset where
							// it was grabbed.
							this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
							ret = true;
						}
						break;

					// tocco in alto
					case TouchEvent.ACTION_CANCEL:
					// A cancelled touch is treated like a release, so the key is checked at the
					// point where the touch ended.
					case TouchEvent.ACTION_UP:
						if (mGrabbed) {
							mGrabbed = false;
							scene.registerTouchArea(door1);
							// The index read here comes from setUserData(i) below, which runs
							// before any touch can arrive. x and y are the touch point, not the
							// sprite corner.
							checkOK((Integer) this.getUserData(), pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
							checkFinito();
							ret = true;
						}
						break;
					}
					return ret;
				}
			};

			keys[i].setUserData(i);
			this.keys[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			this.keys[i].setZIndex(9);
			this.keys[i].setZIndex(11);

			scene.attachChild(keys[i]);
			scene.registerTouchArea(keys[i]);
		}

		// ------------------------------------------------------------------------
		// Definisce la porta 2...
		// ------------------------------------------------------------------------
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// The asset base path was switched to gfx/ just above, so freccia.png is loaded from there
		// rather than from the scene folder.
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mdoor2TA, SceneManager.core, "freccia.png", 0, 0);
		this.mdoor2TA.load();
		this.door2 = new Sprite(210, 180, this.mdoor2TR, SceneManager.core.getVertexBufferObjectManager());
		this.door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.door2.setZIndex(4);
		this.door2.setVisible(false);
		this.scene.attachChild(this.door2);

		// The returned atlas is kept only so unload can release it.
		fuocoTA = ParticlesSingleton.getInstance().fuoco(222, 510, this.scene, 8);

		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
		// Move, up and cancel events go to the area that got the down event, so a key dragged
		// fast off its sprite still follows and gives the door back its touches.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
	}

	/**
	 * Returns the scene built by load; it is still null if load has not run.
	 */
	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		if (!scene.isDisposed())
			scene.dispose();
		// Textures are unloaded one by one because disposing the scene does not reach the atlases
		// held in these fields.
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		for (int i = 0; i < keyTA.length; i++) {
			keyTA[i].unload();
		}
		mdoor2TA.unload();
		fuocoTA.unload();
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final Scene.ITouchArea pTouchArea, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// si e' toccato True, o no False
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {

			if ((pTouchArea == door1) && (!finito)) {
				SuoniSingleton.getInstance().playPietre2();
				float angolo_iniziale = rotazione * 45;
				// Example: at step 7 the start angle is 315, rotazione wraps to 0 and the end
				// angle would be 0.
				rotazione = (rotazione + 1) % 8;

				float angolo_finale = (rotazione) * 45;
				// Using 360 instead of 0 makes the door turn forward 315→360 instead of spinning
				// back. The next tap starts from 0, which looks the same as 360.
				if (angolo_finale == 0)
					angolo_finale = 360;
				// Allora devo ritornare a zero (360° di rotazione)
				door1.registerEntityModifier(new RotationModifier(0.5f, angolo_iniziale, angolo_finale));
				return true;
			} else if ((pTouchArea == door1) && (finito)) {
				SuoniSingleton.getInstance().playAperturaPorta();
				Utility.setNextLevel(NUM_SCENA);
				// The slide starts from this computed x, not from the door's current x. The door
				// moves left by its own width while fading out over 2 seconds.
				float door1X = (AndroidLauncher.CAMERA_WIDTH - this.door1TR.getWidth()) / 2 - 5;
				door1.registerEntityModifier(new ParallelEntityModifier(new FadeOutModifier(2), new MoveXModifier(2, door1X, door1X - this.door1TR.getWidth())));
				door2.setVisible(true);
				// Swapping touch areas stops the faded door from reopening and makes the arrow the
				// only way forward.
				scene.unregisterTouchArea(door1);
				scene.registerTouchArea(door2);
				return true;
			} else if ((pTouchArea == door2) && (finito) && (pSceneTouchEvent.isActionUp())) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
		}

		return false;
	}

	private void checkOK(int i, float x, float y) {
		Sprite s = keys[i];

		// Each negated pair means the target lies strictly within deltaX of x (and deltaY of y).
		// For key 0 at (438,118), a drop at (450,125) passes, but a drop at (453,118) fails
		// because 438 <= 453-15.
		if ((!(xCorretto[i] <= x - deltaX)) && (!(xCorretto[i] >= x + deltaX)) && (!(yCorretto[i] <= y - deltaY)) && (!(yCorretto[i] >= y + deltaY))) {
			if (rotazione == rotazioneCorretta[i]) {
				SuoniSingleton.getInstance().playClickMetallico();
				// Snaps the key's centre exactly onto the target.
				s.setPosition(xCorretto[i] - s.getWidth() / 2, yCorretto[i] - s.getHeight() / 2);
				// A placed key can no longer be dragged, so its situazione flag cannot be undone.
				scene.unregisterTouchArea(s);
				situazione[i] = true;
			} else {
				// The point was right but the door angle was wrong, so the key slides back to its
				// start like a missed drop.
				s.registerEntityModifier(new MoveModifier(0.5f, s.getX(), xElementi[i], s.getY(), yElementi[i]));
			}
		} else {
			s.registerEntityModifier(new MoveModifier(0.5f, s.getX(), xElementi[i], s.getY(), yElementi[i]));
		}
	}

	// controllo se ho aperto tutti i lucchetti correttamente e quindi apro la
	// porta
	private void checkFinito() {
		boolean corretto = true;

		// Stops at the first unsolved key; the level is finished only if all four flags are true.
		for (boolean risolto : situazione) {
			if (risolto == false) {
				corretto = false;
				break;
			}
		}

		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			finito = true;
			for (int i = 0; i < keys.length; i++) {
				// A final copy of i is taken because the anonymous listener below needs a fixed
				// index.
				final int indice = i;
				// The listener fires after the whole sequence, meaning the 2 s shrink followed by
				// the 2 s fade, so each key is hidden about 4 s after the last one is placed.
				keys[i].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						keys[indice].setVisible(false);
					}
				}, new ScaleModifier(2, 1f, 0.5f), new AlphaModifier(2, 1f, 0f)));

				// Keys are made untouchable at once, so they cannot be dragged while they fade.
				scene.unregisterTouchArea(keys[i]);
			}
		}
	}

	// Passa al livello successivo
	private void nextLevel() {

		// apre la scena successiva
		SceneManager.loadScene(NUM_SCENA);
		// The next scene is requested before this scene's textures are released by unload.
		Utility.setNextLevel(NUM_SCENA);

		// rilascia tutte le risorse della scena
		unload();
	}

}
