/*
 * Builds and runs a sliding puzzle of five balls on six spots: top, left, bottom left, bottom
 * right, right and centre. situazioneAttuale maps each spot to the ball on it, with exactly one
 * spot empty. Touching a ball makes onAreaTouched find its spot; if a linked spot is empty,
 * aggiornaPosizione animates the move, updates the map and calls checkFinito. Once the five outer
 * spots hold the balls in soluzione order, the balls spin, fade and hide, door1 becomes touchable,
 * and the door sequence leads to nextLevel and unload. load must run before run or unload.
 */
package destiny.game100.scene;

import android.view.MotionEvent;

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
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.modifier.IModifier;

public class Scene23 implements SaccaListener,Scene.IOnAreaTouchListener {

	private Scene scene;
	/**
	 * Scene number passed to SaccaSingleton.initSacca, SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 23;
	private ITextureRegion mBackgroundTextureRegion, mDoor1TextureRegion,
			mdoor2TR;
	private Sprite door1, door2;
	private BitmapTextureAtlas  mDoor1TextureAtlas, mdoor2TA;
	private BitmapTexture backgroundTexture;

	boolean finito = false;
	Sprite[] palle = new Sprite[5];
	/**
	 * Each ball has its own 64 by 64 atlas and region, loaded from p0.png to p4.png.
	 */
	BitmapTextureAtlas[] pallaTA = new BitmapTextureAtlas[5];
	ITextureRegion[] pallaTR = new ITextureRegion[5];
	Rectangle[] parole = new Rectangle[5];
	int situazioneAttuale[] = new int[6];// per ogni posizione, l'indice della palla che la occupa (-1 se vuota)
	/**
	 * Top-left sprite coordinates for each spot, indexed the same way as situazioneAttuale.
	 */
	int[] xPosizioni={220,90,140,315,360,220};// 0 SOPRA A,1 SINISTRA,2 BASSO A SINISTRA 3 BASSO A DESTRA 4 DESTRA 5 CENTRALE
	int[] yPosizioni={152,255,420,420,255,290};
	/**
	 * Ball required on spots 0 to 4: top holds ball 4, left ball 3, bottom left ball 0, bottom
	 * right ball 1, right ball 2; the centre spot has no entry, so with five balls it must be the
	 * empty one.
	 */
	int soluzione[] = { 4, 3, 0, 1, 2 };

	int x;
	int y;

	public Scene23 () {

		x = 20;
		y = 300;
	}

	private void init() {
		// Resets finito so a reloaded scene starts with door1's handler doing nothing until the
		// puzzle is solved again.
		finito = false;
	}

	@Override
	public void load() {

		init();
		scene = new Scene();
		// Hands the freshly created scene and this object to the shared SaccaSingleton, so it has
		// to come after the scene is built.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		BitmapTextureAtlasTextureRegionFactory
				.setAssetBasePath("gfx/scene23/");
		try {

			// The background uses its own stream opener with a full asset path; on IOException the
			// trace is printed and the scene is built without a background sprite.
			backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene23/bg.png");
						}
					});
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			this.scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(2);

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door1.png", 0, 0);
		mDoor1TextureAtlas.load();

		// door1 gets touches only after checkFinito registers it; it then slides left by one
		// texture width over 2 seconds, without fading, from a start X that centres its width in
		// the camera width and shifts it 5 left.
		door1 = new Sprite(35, 110, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					if (finito) {
						SuoniSingleton.getInstance().playAperturaPorta();

						float door1X = (AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion
								.getWidth()) / 2 - 5;
						door1.registerEntityModifier(new MoveXModifier(2f, door1X,
								door1X - mDoor1TextureRegion.getWidth()));
						// Swapping touch areas makes door2 respond only after door1 has opened and
						// keeps door1 from restarting its animation.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);

					}
					return true;

				default:
					return false;
				}

			}
		};

		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(3);

		// Ball i goes on spot i, so the map starts as 0, 1, 2, 3, 4 with spot 5 set empty just
		// below; every ball is a touch area routed to onAreaTouched.
		for (int i = 0; i < palle.length; i++) {

			pallaTA[i] = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 64,
					64, TextureOptions.BILINEAR);
			pallaTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(pallaTA[i], SceneManager.core,
							"p" + i + ".png", 0, 0);
			pallaTA[i].load();
			situazioneAttuale[i] = i;

			palle[i] = new Sprite(xPosizioni[i], yPosizioni[i], pallaTR[i],
					SceneManager.core.getVertexBufferObjectManager());

			palle[i].setZIndex(4);
			scene.attachChild(palle[i]);
			scene.registerTouchArea(palle[i]);

		}
		situazioneAttuale[5] = -1;// metto nella mia situazione attuale alla
									// posizione 5 il valore -1,-1 mi dice che
									// quella stanza
									// sarà vuota
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// The base path was switched to gfx/ just above, so portanera2.png is read from gfx/
		// rather than gfx/scene23/.
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		// door2 becomes a touch area only once door1 is opened; a touch-down plays footsteps and
		// leaves the scene through nextLevel.
		door2 = new Sprite(155, 180, mdoor2TR,
				SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					return true;
				default:
					return false;

				}

			}
		};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		scene.setOnAreaTouchListener(this);
		scene.sortChildren();
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
			Scene.ITouchArea pTouchArea, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

		// indice defaults to 0, but the search below always finds the touched ball, because every
		// ball occupies one spot.
		int indice = 0;

		for (int i = 0; i < palle.length; i++) {
			if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP
					&& pTouchArea == this.palle[i]) {

				// Reverse lookup: scans the spots for the one holding ball i.
				for (int posizione = 0; posizione < situazioneAttuale.length; posizione++) {

					if (situazioneAttuale[posizione] == i) {
						indice = posizione;
						break;

					}

				}

				// Each case lists the spots linked to the ball's spot. The centre links to all
				// five; the ring links 0-1, 1-2, 0-4 and 3-4 but not 2-3. Only one spot is ever
				// empty, so at most one branch fires and the order of the tests does not change
				// the outcome. With the starting map, touching ball 2 on spot 2 finds spot 5 empty
				// and moves it to the centre. A ball with no empty neighbour stays put, yet the
				// touch is still consumed.
				switch (indice) {

				case 0:

					if (situazioneAttuale[5] == -1) {

						aggiornaPosizione(i, 0, 5);

					} else if (situazioneAttuale[1] == -1) {

						aggiornaPosizione(i, 0, 1);

					} else if (situazioneAttuale[4] == -1) {

						aggiornaPosizione(i, 0, 4);
					}
					return true;

				case 1:

					if (situazioneAttuale[5] == -1) {

						aggiornaPosizione(i, 1, 5);

					} else if (situazioneAttuale[2] == -1) {

						aggiornaPosizione(i, 1, 2);

					} else if (situazioneAttuale[0] == -1) {

						aggiornaPosizione(i, 1, 0);
					}
					return true;

				case 2:

					if (situazioneAttuale[5] == -1) {

						aggiornaPosizione(i, 2, 5);

					} else if (situazioneAttuale[1] == -1) {

						aggiornaPosizione(i, 2, 1);
					}
					return true;

				case 3:

					if (situazioneAttuale[5] == -1) {

						aggiornaPosizione(i, 3, 5);

					} else if (situazioneAttuale[4] == -1) {

						aggiornaPosizione(i, 3, 4);

					}
					return true;

				case 4:

					if (situazioneAttuale[5] == -1) {

						aggiornaPosizione(i, 4, 5);

					} else if (situazioneAttuale[0] == -1) {

						aggiornaPosizione(i, 4, 0);

					} else if (situazioneAttuale[3] == -1) {

						aggiornaPosizione(i, 4, 3);
					}
					return true;

				case 5:

					if (situazioneAttuale[0] == -1) {

						aggiornaPosizione(i, 5, 0);
					} else if (situazioneAttuale[1] == -1) {

						aggiornaPosizione(i, 5, 1);

					} else if (situazioneAttuale[2] == -1) {

						aggiornaPosizione(i, 5, 2);
					} else if (situazioneAttuale[3] == -1) {

						aggiornaPosizione(i, 5, 3);
					} else if (situazioneAttuale[4] == -1) {

						aggiornaPosizione(i, 5, 4);
					}
					return true;

				default:
					return true;

				}

			}

		}

		// Touches other than a finger lift on a ball are left unhandled.
		return false;

	}

	/**
	 * Animates ball indiceToccato from the old spot's coordinates to the new one's over 0.5
	 * seconds while spinning once. The map is updated at once, before the animation ends, so
	 * checkFinito sees the new layout immediately. Filling the new spot and emptying the old one
	 * keeps exactly one -1 in the map.
	 */
	private void aggiornaPosizione(int indiceToccato, int indicePosizioneAttuale,
			int indiceNuovaPosizione) {

		SuoniSingleton.getInstance().playPietre2();
		palle[indiceToccato]
				.registerEntityModifier(new ParallelEntityModifier(
						new MoveModifier(.5f, xPosizioni[indicePosizioneAttuale],
								xPosizioni[indiceNuovaPosizione],
								yPosizioni[indicePosizioneAttuale],
								yPosizioni[indiceNuovaPosizione]),
						new RotationModifier(.5f, 0, 360)));

		situazioneAttuale[indiceNuovaPosizione] = indiceToccato;
		situazioneAttuale[indicePosizioneAttuale] = -1;

		checkFinito();

	}

	/**
	 * Compares spots 0 to 4 only; the loop stops at length - 1 because soluzione has five entries
	 * and spot 5 has no target.
	 */
	private void checkFinito() {
		boolean corretto = true;
		for (int i = 0; i < situazioneAttuale.length - 1; i++) {
			if (situazioneAttuale[i] != soluzione[i]) {
				corretto = false;
				break;
			}

		}

		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();

			// Each ball spins for 2 seconds, then fades for 2, after which the listener hides it;
			// indice is a final copy of i because the anonymous listener cannot capture the
			// changing loop variable.
			for (int i = 0; i < palle.length; i++) {

				final int indice=i;
				palle[i].registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									final IModifier<IEntity> pModifier, final IEntity pItem) {

							}

							@Override
							public void onModifierFinished(
									final IModifier<IEntity> pModifier, final IEntity pItem) {

								palle[indice].setVisible(false);
							}
						}, new RotationModifier(2f, 0, 360), new AlphaModifier(
								2f, 1.0f, 0.0f)));

				scene.unregisterTouchArea(palle[i]);
			}
			// Registering door1 together with setting finito, after the balls' touch areas are
			// removed, is what lets door1's handler start the opening.
			scene.registerTouchArea(door1);
			finito = true;
		}

	}

	@Override
	public Scene run() {

		return scene;
	}

	@Override
	public void unload() {
		// Disposes the scene only if it is not already disposed, then unloads the background,
		// door1, each ball atlas and door2 textures.
		if (!scene.isDisposed()) {
			scene.dispose();

		}
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		for (int i = 0; i < pallaTA.length; i++) {
			pallaTA[i].unload();
		}
		mdoor2TA.unload();

	}

	/**
	 * Asks SceneManager for the scene numbered NUM_SCENA, records progress through
	 * Utility.setNextLevel, and only then disposes this scene and unloads its textures.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);

		unload();
	}

}
