/*
 * Builds and runs one puzzle room with a background, a closed door, a row of five stone tiles and
 * a second door behind the first. Tapping the stone in either end slot lifts it out and carries it
 * to the far end of its group of four, while the three stones between slide one slot over;
 * situazioneAttuale records which stone sits in which slot. After each turn checkFinito compares
 * that array with soluzione, and on a match it fades the stones, sets finito and makes door1
 * touchable. Tapping door1 slides it aside and hands touch to door2, whose tap calls nextLevel.
 * load must run before run or unload, because it sets every field they use.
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

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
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
import org.andengine.util.modifier.IModifier;

public class Scene26 implements SaccaListener, Scene.IOnAreaTouchListener {
	private Scene scene;

	/**
	 * RICORDA DI CAMBIARE NUM_SCENA (e il resto a cascata sarà compiuto) **
	 */
	private static int NUM_SCENA = 26;

	private BitmapTextureAtlas ostacoliTA;
	TiledTextureRegion ostacoliTR;

	Sprite door1;

	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	private Sprite door2;

	/**
	 * Indexed by stone number, not by slot; a stone's slot is found through situazioneAttuale.
	 */
	AnimatedSprite[] parole = new AnimatedSprite[5];
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTexture bmpTexture;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;

	int[] soluzione;
	{
		// soluzione[4] is never assigned and keeps Java's default 0, so the target layout by slot
		// is stones 4, 3, 2, 1, 0.
		soluzione = new int[5];
		soluzione[0] = 4;
		soluzione[1] = 3;
		soluzione[2] = 2;
		soluzione[3] = 1;
	}

	/**
	 * Top-left corner of slot 0; the other slots share this y.
	 */
	int x = 58;
	int y = 84;

	/**
	 * Maps slot to stone index and always holds a permutation of 0 to 4; load resets it to the
	 * identity.
	 */
	int situazioneAttuale[] = new int[5];

	boolean finito = false;
	/**
	 * True from an end stone's tap until its turn has updated situazioneAttuale.
	 */
	boolean inMovimento = false;

	public Scene26() {
		// Field initializers run before the constructor body, so x is already 58 here; slots sit
		// 70 px apart, from 58 to 338.
		xPosizioni = new int[] { x, 128, 198, 268, 338 };
		yPosizioni = new int[] { y, y, y, y, y };
	}

	int[] xPosizioni;
	int[] yPosizioni;

	/**
	 * Clears both flags so a reloaded scene starts unsolved and accepts taps again.
	 */
	private void init() {
		finito = false;
		inMovimento = false;
	}

	// /////////////////////////////////////////////////
	// Scene implementation
	// /////////////////////////////////////////////////

	@Override
	public void load() {
		init();

		// scene
		scene = new Scene();

		// sacca
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// background
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene"
				+ NUM_SCENA + "/");
		try {
			// Opened by full asset path, so the factory base path does not apply; an IOException
			// is only printed and the scene goes on without a background.
			bmpTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene" + NUM_SCENA + "/bg.png");
						}
					});
			bmpTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(bmpTexture);
			Sprite back = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(back);
			// Stones at 4 draw over the background at 3, which draws over door1 at 2 and door2 at
			// 1; sortChildren at the end of load applies this order.
			back.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// door 1
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		// door1.png resolves against the base path set above, gfx/scene26/.
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door1.png", 0, 0);
		mDoor1TextureAtlas.load();

		door1 = new Sprite(145, 200, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// door1 becomes a touch area only once the puzzle is solved, and ACTION_DOWN
					// is consumed whether or not the door moves.
					if (finito) {
						SuoniSingleton.getInstance().playAperturaPorta();
						// The slide starts from a computed centred X minus 5, not from the 145 the
						// sprite was created at, and moves left by one full door width over 2
						// seconds.
						float door1X = (AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion
								.getWidth()) / 2 - 5;
						registerEntityModifier(new MoveXModifier(2, door1X,
								door1X - mDoor1TextureRegion.getWidth()));
						// door2 becomes tappable and door1 stops responding, so the door cannot
						// slide a second time.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
					return true;
				}
				return false;
			}

		};
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);	

		// parole - pietre
		ostacoliTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 64,
				TextureOptions.BILINEAR);
		// g.png is cut into five frames in one row inside a 512x64 atlas.
		ostacoliTR = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(ostacoliTA, SceneManager.core, "g.png", 0,
						0, 5, 1);
		ostacoliTA.load();

		for (int i = 0; i < parole.length; i++) {
			situazioneAttuale[i] = i;
			parole[i] = new AnimatedSprite(xPosizioni[i], yPosizioni[i],
					ostacoliTR, SceneManager.core.getVertexBufferObjectManager());
			// Stones 0 to 4 show tiles 4, 2, 0, 1, 3 in that order.
			if (i == 0)
				parole[i].setCurrentTileIndex(4);
			if (i == 1)
				parole[i].setCurrentTileIndex(2);
			if (i == 2)
				parole[i].setCurrentTileIndex(0);
			if (i == 3)
				parole[i].setCurrentTileIndex(1);
			if (i == 4)
				parole[i].setCurrentTileIndex(3);
			scene.attachChild(parole[i]);
			parole[i].setZIndex(4);
			// Only the stones are registered here; the doors are registered later, by checkFinito
			// and by door1's tap.
			scene.registerTouchArea(parole[i]);
		}

		// Reset before portanera2.png is read, so that asset comes from gfx/ rather than the scene
		// folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// porta 2
		mdoor2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 216, 512,
				TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();

		door2 = new Sprite(140, 200, mdoor2TR,
				SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					return true;
				}
				return false;
			}
		};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		// Needed for the z-indexes set above to take effect.
		scene.sortChildren();

		scene.setOnAreaTouchListener(this);
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Guarded so that a scene already disposed is not disposed again.
		if (!scene.isDisposed())
			scene.dispose();
		bmpTexture.unload();
		mDoor1TextureAtlas.unload();
		ostacoliTA.unload();
		mdoor2TA.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		for (int i = 0; i < parole.length; i++) {
			// Only a finger lift on a stone counts, and only while no turn is pending.
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
					&& pTouchArea == parole[i] && !inMovimento) {

				// Only the stones in the two end slots react: slot 0 turns the left four and slot
				// 4 turns the right four. Touches on any other stone, or while a turn runs, fall
				// through to false.
				if (i == situazioneAttuale[0]) {
					SuoniSingleton.getInstance().playPietre2();
					inMovimento = true;
					// First stage of a left turn: the stone rises 58 px, then moves across to slot
					// 3's x; the rest runs in the listener when this sequence ends.
					parole[i].registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									// situazioneAttuale is not updated yet, so [0] still names the
									// tapped stone, which drops back into the row at slot 3; every
									// move here must read the old slots, so the rotation has to
									// come after them.
									parole[situazioneAttuale[0]]
											.registerEntityModifier(new MoveYModifier(
													0.5f, yPosizioni[0] - 58,
													yPosizioni[0]));

									parole[situazioneAttuale[1]]
											.registerEntityModifier(new MoveXModifier(
													0.5f, xPosizioni[1],
													xPosizioni[0]));

									parole[situazioneAttuale[2]]
											.registerEntityModifier(new MoveXModifier(
													0.5f, xPosizioni[2],
													xPosizioni[1]));

									parole[situazioneAttuale[3]]
											.registerEntityModifier(new MoveXModifier(
													0.5f, xPosizioni[3],
													xPosizioni[2]));

									// Left rotation of slots 0 to 3, e.g. [0,1,2,3,4] becomes
									// [1,2,3,0,4].
									int temp = situazioneAttuale[0];
									situazioneAttuale[0] = situazioneAttuale[1];
									situazioneAttuale[1] = situazioneAttuale[2];
									situazioneAttuale[2] = situazioneAttuale[3];
									situazioneAttuale[3] = temp;
									// Cleared as soon as the settle moves are registered, not when
									// they end.
									inMovimento = false;

									checkFinito();
								}
							}, new MoveYModifier(0.5f, yPosizioni[0],
									yPosizioni[0] - 58), new MoveXModifier(0.5f,
									xPosizioni[0], xPosizioni[3])));
					return true;

				} else if (i == situazioneAttuale[4]) {
					SuoniSingleton.getInstance().playPietre2();
					inMovimento = true;
					// Mirror of the left turn: the stone drops 58 px, moves to slot 1's x, then
					// rises back into the row.
					parole[i].registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									parole[situazioneAttuale[4]]
											.registerEntityModifier(new MoveYModifier(
													0.5f, yPosizioni[4] + 58,
													yPosizioni[4]));

									parole[situazioneAttuale[1]]
											.registerEntityModifier(new MoveXModifier(
													0.5f, xPosizioni[1],
													xPosizioni[2]));

									parole[situazioneAttuale[2]]
											.registerEntityModifier(new MoveXModifier(
													0.5f, xPosizioni[2],
													xPosizioni[3]));

									parole[situazioneAttuale[3]]
											.registerEntityModifier(new MoveXModifier(
													0.5f, xPosizioni[3],
													xPosizioni[4]));

									// Right rotation of slots 1 to 4, e.g. [1,2,3,0,4] becomes
									// [1,4,2,3,0].
									int temp = situazioneAttuale[4];
									situazioneAttuale[4] = situazioneAttuale[3];
									situazioneAttuale[3] = situazioneAttuale[2];
									situazioneAttuale[2] = situazioneAttuale[1];
									situazioneAttuale[1] = temp;
									inMovimento = false;

									checkFinito();
								}

							}, new MoveYModifier(0.5f, yPosizioni[4],
									yPosizioni[4] + 58), new MoveXModifier(
									0.5f, xPosizioni[4], xPosizioni[1])));
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Compares every slot with soluzione and stops at the first mismatch; on a match it runs the
	 * reward steps and leaves finito true.
	 */
	private void checkFinito() {
		boolean corretto = true;

		for (int i = 0; i < situazioneAttuale.length; i++) {
			if (situazioneAttuale[i] != soluzione[i]) {
				corretto = false;
				break;
			}
		}

		if (corretto) {
			// DING!
			SuoniSingleton.getInstance().playCampanelle();
			// The sequence first shrinks each stone to half over 2 seconds, then fades it over 2
			// more, and only then hides it.
			for (int indice = 0; indice < parole.length; indice++) {
				// A final copy of the loop index for the listener to capture.
				final int j = indice;
				parole[indice]
						.registerEntityModifier(new SequenceEntityModifier(
								new IEntityModifier.IEntityModifierListener() {

									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
									}

									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										parole[j].setVisible(false);
									}
								},
								new ScaleModifier(2, 1, 0.5f),
								new AlphaModifier(2, 1.0f, 0.0f)));
			}
			// From here the scene passes door1 touches to its own handler, which opens the door.
			scene.registerTouchArea(door1);
			finito = true;
		}
	}

	private void nextLevel() {
		// unload runs last, after the manager call and the level update, disposing this scene and
		// unloading its four textures.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
