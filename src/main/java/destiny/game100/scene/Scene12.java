/*
 * Runs one puzzle room: load builds an AndEngine Scene of background, two doors, a spider, a
 * panel, five bottles, a knife and a hammer, then onAreaTouched advances a fixed chain of unlocks.
 * Taking the hammer into bag slot 0 and selecting it lets touches break bottles. Breaking all five
 * reveals the knife, which drops in with a bounce. Once it lands it can go into slot 1, which
 * makes the spider touchable. Three touches with the knife selected remove the spider and enable
 * door1, door1 enables door2, and door2 leaves through nextLevel. The flags toccato, rotto and
 * animazioneFinita carry that progress between touches, and load must run before run or unload.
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
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBounceOut;

public class Scene12 implements SaccaListener, Scene.IOnAreaTouchListener {

	/**
	 * Scene number handed to the bag, to SceneManager.loadScene and to Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 12;
	private Scene scene;

	private Sprite door1;
	private Sprite door2;
	private Sprite ragna;
	private Sprite ceiling;
	private Sprite martello;
	private Sprite coltello;
	/**
	 * Set only when the knife's drop animation ends; until then a touch on the knife cannot put it
	 * in the bag.
	 */
	boolean animazioneFinita = false;
	/**
	 * Index i of bottle matches toccato[i] and the colour case i in createExplosion.
	 */
	Sprite[] bottle = new Sprite[5];

	/**
	 * Counts touches on the spider made with the knife selected; the touch that finds it at 2
	 * removes the spider.
	 */
	int rotto = 0;

	private BitmapTexture backgroundTexture;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	private BitmapTextureAtlas mRagnaTextureAtlas;
	private ITextureRegion mRagnaTextureRegion;
	private BitmapTextureAtlas mB1TA;
	private ITextureRegion mB1TextureRegion;
	private BitmapTextureAtlas mB2TA;
	private ITextureRegion mB2TextureRegion;
	private BitmapTextureAtlas mB3TA;
	private ITextureRegion mB3TextureRegion;
	private BitmapTextureAtlas mB4TA;
	private ITextureRegion mB4TextureRegion;
	private BitmapTextureAtlas mB5TA;
	private ITextureRegion mB5TextureRegion;
	private BitmapTextureAtlas mCeilingTA;
	private ITextureRegion mCeilingTextureRegion;
	private BitmapTextureAtlas mcoltelloTA;
	private ITextureRegion mColtelloTextureRegion;
	private BitmapTextureAtlas mMartelloTA;
	private ITextureRegion mMartelloTextureRegion;

	SpriteParticleSystem particleSystem;
	Color colore;

	boolean[] toccato = new boolean[5];// controllo su quali bottiglie ho
											// rotto
	
	private void init() {
		// Load calls this first, so the knife gate and every bottle flag start cleared.
		animazioneFinita = false;
		for (int i = 0; i < toccato.length; i++)
			toccato[i] = false;
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		// Ties the bag to this scene and listener before any sprite exists, so bag calls in
		// onAreaTouched work on slots for scene 12.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene12/");
		try {
			// Opens its own asset stream by full path, so it does not depend on the asset base
			// path set just above.
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene12/wine.png");
				}
			});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			// If the image cannot be opened, the catch only prints the trace, and the rest of the
			// room is still built without a background.
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-indexes set here and below only take effect through the sortChildren call at the
			// end of load: door2 at 1, background and door1 at 3, spider and panel at 4, bottles
			// and tools at 5.
			backgroundSprite.setZIndex(3);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "winedoor.png", 0, 0);
		mDoor1TextureAtlas.load();
		this.door1 = new Sprite(160, 140, this.mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		// Alpha blending lets the later FadeOutModifier on door1 show as a gradual fade.
		this.door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);// blending con trasparenza alfa
		scene.attachChild(door1);
		this.door1.setZIndex(3);

		// ragna
		mRagnaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);

		mRagnaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mRagnaTextureAtlas, SceneManager.core, "ragna.png", 0, 0);
		mRagnaTextureAtlas.load();
		this.ragna = new Sprite(150, 200, this.mRagnaTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		// The spider is attached but not registered for touch; it only becomes touchable once the
		// knife is in the bag.
		scene.attachChild(ragna);
		this.ragna.setZIndex(4);

		// pannello
		mCeilingTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 256, TextureOptions.BILINEAR);

		mCeilingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mCeilingTA, SceneManager.core, "cellar.png", 0, 0);
		mCeilingTA.load();
		this.ceiling = new Sprite(100, 60, this.mCeilingTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(ceiling);
		// The panel takes touches, but it is only ever changed by the fade that starts when the
		// last bottle breaks.
		scene.registerTouchArea(ceiling);
		this.ceiling.setZIndex(4);

		// bottiglia 1
		mB1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);

		mB1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mB1TA, SceneManager.core, "b1.png", 0, 0);
		mB1TA.load();
		// The five bottles sit in a row at y 40, 60 pixels apart, from x 110 to 350.
		this.bottle[0] = new Sprite(110, 40, this.mB1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[0]);
		scene.registerTouchArea(bottle[0]);
		this.bottle[0].setZIndex(5);

		// bottiglia 2
		mB2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);

		mB2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mB2TA, SceneManager.core, "b2.png", 0, 0);
		mB2TA.load();
		this.bottle[1] = new Sprite(170, 40, this.mB2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[1]);
		scene.registerTouchArea(bottle[1]);
		this.bottle[1].setZIndex(5);

		// bottiglia 3
		mB3TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);

		mB3TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mB3TA, SceneManager.core, "b3.png", 0, 0);
		mB3TA.load();
		this.bottle[2] = new Sprite(230, 40, this.mB3TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[2]);
		scene.registerTouchArea(bottle[2]);
		bottle[2].setZIndex(5);

		// bottiglia 4
		mB4TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);

		mB4TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mB4TA, SceneManager.core, "b4.png", 0, 0);
		mB4TA.load();
		this.bottle[3] = new Sprite(290, 40, this.mB4TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[3]);
		scene.registerTouchArea(bottle[3]);
		this.bottle[3].setZIndex(5);

		// bottiglia 5
		mB5TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);

		mB5TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mB5TA, SceneManager.core, "b5.png", 0, 0);
		mB5TA.load();
		this.bottle[4] = new Sprite(350, 40, this.mB5TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[4]);
		scene.registerTouchArea(bottle[4]);
		bottle[4].setZIndex(5);

		// coltello
		mcoltelloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);

		mColtelloTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mcoltelloTA, SceneManager.core, "coltello.png", 0, 0);
		mcoltelloTA.load();
		this.coltello = new Sprite(280, 80, this.mColtelloTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(coltello);
		// The knife starts fully transparent and unregistered, so it can't be seen or touched
		// until every bottle is broken.
		coltello.setAlpha(0.0f);
		this.coltello.setZIndex(5);

		// martello
		mMartelloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);

		mMartelloTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMartelloTA, SceneManager.core, "martello.png", 0, 0);
		mMartelloTA.load();
		this.martello = new Sprite(90, 380, this.mMartelloTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(martello);
		scene.registerTouchArea(martello);
		this.martello.setZIndex(5);

		// Switches the base path back so portanera2.png is read from gfx/ and not from the scene
		// folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// Porta 2
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();
		// Door2 shares door1's position (160, 140) but is not registered for touch until door1 is
		// opened.
		door2 = new Sprite(160, 140, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		this.door2.setZIndex(1);
		scene.attachChild(door2);

		scene.setOnAreaTouchListener(this);

		// Sorting once after all children are attached applies the z-indexes set above.
		scene.sortChildren();
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		if (!scene.isDisposed()) {
			// The scene is disposed first, then every texture and atlas loaded in load is
			// released; each of them must exist, so this runs only after load.
			scene.dispose();
		}
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		mRagnaTextureAtlas.unload();
		mCeilingTA.unload();
		mB1TA.unload();
		mB2TA.unload();
		mB3TA.unload();
		mB4TA.unload();
		mB5TA.unload();
		mcoltelloTA.unload();
		mMartelloTA.unload();
		mDoor2TextureAtlas.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only ACTION_DOWN changes state; every other action falls to the final return false.
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			for (int i = 0; i < bottle.length; i++)
				if (pTouchArea == bottle[i] && !toccato[i] && SaccaSingleton.getInstance().getSelezionato(0) == 2) {
					SuoniSingleton.getInstance().playVetro();
					toccato[i] = true;
					bottle[i].setVisible(false);
					// The burst is placed 30 pixels below the bottle's top-left corner and
					// attached to the bottle's parent.
					this.createExplosion(bottle[i].getX(), bottle[i].getY() + 30, i, bottle[i].getParent());

					boolean finito = true;
					// Finito stays true only if all five toccato flags are set; earlier breaks
					// fall through to the checks below and end in return false.
					for (int j = 0; j < bottle.length; j++)
						if (!toccato[j])
							finito = false;
					if (finito) {
						coltello.setAlpha(1.0f);
						scene.registerTouchArea(coltello);

						// Moves the knife from (410, 160) to (280, 550) over 5 seconds with a
						// bounce ease, not from its placed spot at (280, 80).
						coltello.registerEntityModifier(new MoveModifier(5f, 410f, 280f, 160f, 550f, new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								// Opens the gate that lets the next knife touch put it in the bag.
								animazioneFinita = true;
							}
						}, EaseBounceOut.getInstance()));
						ceiling.registerEntityModifier(new FadeOutModifier(1.0f));

						return true;
					}
				}
			// Slot 0 cycles by state: 0 puts the hammer in the bag, 1 selects it, 2 deselects it.
			if (pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 0) {
				SuoniSingleton.getInstance().playClickMetallico2();
				SaccaSingleton.getInstance().inserisciOggetto(0, martello);
				return true;
			} else if (pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 1) {
				SaccaSingleton.getInstance().selezionaOggetto(0);
				return true;
			} else if (pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;

			} else if (pTouchArea == coltello && SaccaSingleton.getInstance().getSelezionato(1) == 0 && animazioneFinita) {
				// Taking the knife registers the spider and deselects the hammer, so later touches
				// on bottles can't match the slot 0 state 2 test.
				scene.registerTouchArea(ragna);
				SaccaSingleton.getInstance().inserisciOggetto(1, coltello);
				SuoniSingleton.getInstance().playClickMetallico2();
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;
			} else if (pTouchArea == coltello && SaccaSingleton.getInstance().getSelezionato(1) == 1) {
				SaccaSingleton.getInstance().selezionaOggetto(1);
				return true;
			} else if (pTouchArea == coltello && SaccaSingleton.getInstance().getSelezionato(1) == 2) {
				SaccaSingleton.getInstance().deselezionaOggetto(1);
				return true;
			} else if (pTouchArea == coltello && SaccaSingleton.getInstance().getSelezionato(1) == 2) {
				SaccaSingleton.getInstance().deselezionaOggetto(1);
				return true;
			} else if (pTouchArea == door1) {
				// Centres the region on the camera width and takes 5; with a camera width of 480
				// and a 200-wide region this gives (480 - 200) / 2 - 5 = 135, and the door slides
				// to 135 - 200 = -65 while it fades over 2 seconds.
				final float door1X = (AndroidLauncher.CAMERA_WIDTH - this.mDoor1TextureRegion.getWidth()) / 2 - 5;
				door1.registerEntityModifier(new ParallelEntityModifier(new FadeOutModifier(2), new MoveXModifier(2, door1X, door1X - this.mDoor1TextureRegion.getWidth())));
				SuoniSingleton.getInstance().playAperturaPorta();
				// Opening door1 passes the touch target to door2 and unregisters door1, so it
				// can't restart its animation; this branch does not return, and the call ends in
				// return false.
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
			}
			if (pTouchArea == door2) {
				SuoniSingleton.getInstance().playPassi();
				// Leaving happens on the first touch of door2; nothing else is checked.
				nextLevel();
				return true;
			} else if (pTouchArea == ragna) {
				// Spider touches only count while the knife in slot 1 reports state 2; other
				// touches fall through to return false.
				if (SaccaSingleton.getInstance().getSelezionato(1) == 2) {
					// With rotto at 0 and then 1 the else branch dims the spider and counts; at 2
					// this branch fades it out, moves rotto to 3, unregisters it and registers
					// door1.
					if (rotto >= 2 && rotto == 2) {
						ragna.setAlpha(0.5f);
						SuoniSingleton.getInstance().playSchiaccia();
						ragna.registerEntityModifier(new FadeOutModifier(1));
						rotto++;
						scene.unregisterTouchArea(ragna);
						scene.registerTouchArea(door1);
					} else {
						ragna.setAlpha(0.5f);
						rotto++;
						SuoniSingleton.getInstance().playSchiaccia();
						return true;
					}
				}
			}
			break;
		case TouchEvent.ACTION_UP:
			break;
		}
		return false;
	}

	private void createExplosion(float posX, float posY, int i, IEntity target) {
		// Bottle 2 bursts yellow, bottle 3 green, and all others white, which is also the value
		// kept for any index outside 0 to 4.
		Color colore = new Color(Color.WHITE);
		switch (i) {
		case 0:
			colore = new Color(Color.WHITE);
			break;
		case 1:
			colore = new Color(Color.WHITE);
			break;
		case 2:
			colore = new Color(Color.YELLOW);
			break;
		case 3:
			colore = new Color(Color.GREEN);
			break;
		case 4:
			colore = new Color(Color.WHITE);
			break;
		}
		ParticlesSingleton.getInstance().createExplosionPoint(posX, posY, colore, target);
	}

	private void nextLevel() {
		// Asks SceneManager to load by this scene's number and records the level, then frees this
		// scene's own textures after the next one is requested.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		this.unload();
	}
}
