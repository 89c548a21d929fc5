/*
 * Builds and runs a drag-and-drop grid puzzle scene. load creates the background, a 4x4 grid of
 * 100-pixel cells, sixteen draggable tiles in four types of four, and two door sprites. Dropping a
 * tile calls checkOK, which either snaps the tile into a free cell and records it in stato or
 * slides it back to its home slot; checkFinito then tests stato against two layouts of four cell
 * groups. When either layout is matched the tiles spin away and door1 fades in; tapping door1
 * slides it off and shows door2, and tapping door2 moves on and frees the textures. load must run
 * before run, the touch handlers or unload, since it creates the scene, textures and grid steps
 * they use.
 */
package destiny.game100.scene;

import android.opengl.GLES10;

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

public class Scene34 implements SaccaListener, Scene.IOnAreaTouchListener {
	private static int NUM_SCENA = 34;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTexture backgroundTexture;
	Scene scene;
	/**
	 * The grid is 400 by 400 at (xGriglia, yGriglia) = (40, 85) and is split into numeroRighe by
	 * numeroColonne cells, so each cell is 100 pixels square once load sets stepX and stepY.
	 */
	int altezzaGriglia = 400;
	boolean finito = false;
	int larghezzaGriglia = 400;
	int numeroColonne = 4;
	int numeroRighe = 4;
	float[] posx = new float[] { 0, 0, 0, 0, 50, 150, 250, 350, 50, 150, 250,
			350, 50, 150, 250, 350 };
	float[] posy = new float[] { 95, 190, 280, 370, 0, 0, 0, 0, 370, 370, 370,
			370, 490, 490, 490, 490 };
	/**
	 * Tile i has type t = i / 4 and its home slot is x = xElementi[t] + stepElementi[t] * (i % 4),
	 * y = yElementi[t]; for tile 6, t = 1, giving (235, 570). Type 3 rests at y 0, above the grid.
	 */
	int[] xElementi = { 55, 55, 55, 55 };
	int xGriglia = 40;
	int yGriglia = 85;
	int yElementi[] = { 500, 570, 640, 0 };
	int[] stepElementi = { 90, 90, 90, 90 };
	/**
	 * Cell indices (row * 4 + column) of the first winning layout: each array is a down-right
	 * diagonal that wraps around the grid, and together the four cover all 16 cells.
	 */
	int soluzione1[] = { 0, 5, 10, 15 };
	int soluzione2[] = { 4, 9, 14, 3 };
	int soluzione3[] = { 8, 13, 2, 7 };
	int soluzione4[] = { 1, 6, 11, 12 };
	/**
	 * Second winning layout: the four wrapping anti-diagonals, starting with 3, 6, 9, 12 from
	 * top-right to bottom-left.
	 */
	int soluzioneB1[] = { 3, 6, 9, 12 };
	int soluzioneB2[] = { 2, 5, 8, 15 };
	int soluzioneB3[] = { 1, 4, 11, 14 };
	int soluzioneB4[] = { 7, 10, 13, 0 };

	/**
	 * Indexed by tile number, which is also stored as each sprite's user data.
	 */
	Sprite[] keys = new Sprite[16];
	private Sprite door1;
	private Sprite door2;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	BitmapTextureAtlas keyTA[];
	ITextureRegion keyTR[];
	{
		keyTA = new BitmapTextureAtlas[4];
		keyTR = new ITextureRegion[4];
	}
	int stepX = 0;
	int stepY = 0;
	/**
	 * stato[cell] holds the tile number dropped in that cell, or -1 when the cell is empty; a tile
	 * is cleared from every cell when picked up, so it is in at most one cell.
	 */
	int[] stato;

	{
		stato = new int[16];
	}

	public Scene34() {
	}

	/**
	 * Resets per-play state so a reloaded scene starts with an empty grid and finito false.
	 */
	private void init() {
		finito = false;
		for (int i = 0; i < stato.length; i++) {
			stato[i] = -1;
		}
	}

	@Override
	public void load() {
		init();

		this.scene = new Scene();

		// initSacca receives the fresh scene, this listener and the scene number before any sprite
		// is attached.
		SaccaSingleton.getInstance().initSacca(this.scene, this, NUM_SCENA);

		// The base path is global to the factory and applies to door1 and the key images below; it
		// is switched to gfx/ before door2 is loaded, so keep that order when adding assets.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene34/");
		try {
			// The background opens its asset by full path through its own stream opener, so it
			// does not depend on the base path; if loading throws, the trace is printed and the
			// scene is built without it.
			backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene34/bg.png");
						}
					});
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			this.scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core,
						"door1.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1 = new Sprite(0 + 130, 0 + 175, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());

		door1.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

		this.scene.attachChild(door1);
		// door1 stays invisible and untouchable until checkFinito fades it in and registers it.
		door1.setAlpha(0);
		door1.setZIndex(5);

		// Draws numeroRighe + 1 one-pixel horizontal lines at y = 85, 185, ..., 485, then the
		// matching vertical lines at x = 40 to 440.
		stepY = altezzaGriglia / numeroRighe;
		for (int i = 0; i < numeroRighe + 1; i++) {
			this.scene.attachChild(new Rectangle(xGriglia, yGriglia + stepY * i,
					larghezzaGriglia, 1, SceneManager.core
							.getVertexBufferObjectManager()));
		}
		stepX = larghezzaGriglia / numeroColonne;
		for (int i = 0; i < numeroColonne + 1; i++) {
			this.scene.attachChild(new Rectangle(xGriglia + stepX * i,
					yGriglia, 1, altezzaGriglia, SceneManager.core
							.getVertexBufferObjectManager()));
		}

		for (int i = 0; i < 4; i++) {
			keyTA[i] = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 128, 128,
					TextureOptions.BILINEAR);
			keyTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(keyTA[i], SceneManager.core,
							(i + 1) + "d.png", 0, 0);
			keyTA[i].load();
		}

		for (int i = 0; i < keys.length; i++) {
			// Tiles 0-3 are type 0, 4-7 are type 1 and so on; each type shares one texture region.
			int numTipoSimbolo = i / 4;

			float posX = xElementi[numTipoSimbolo]
					+ stepElementi[numTipoSimbolo] * (i % 4);
			float posY = yElementi[numTipoSimbolo];

			keys[i] = new Sprite(posX, posY, keyTR[numTipoSimbolo],
					SceneManager.core.getVertexBufferObjectManager()) {
				// Per-sprite flag so that MOVE and UP act only on a tile whose press began on it.
				boolean mGrabbed = false;

				@Override
				public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
						final float pTouchAreaLocalX,
						final float pTouchAreaLocalY) {

					boolean handled = false;
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						mGrabbed = true;
						// Picking up a tile frees any cell it occupied, so dropping it elsewhere
						// or sending it home leaves stato consistent.
						int indiceElemento = (Integer) this.getUserData();
						for (int i = 0; i < stato.length; i++) {
							if (stato[i] == indiceElemento) {
								stato[i] = -1;
							}
						}
						handled = true;
						break;
					case TouchEvent.ACTION_MOVE:
						if (mGrabbed) {
							// Centres the sprite on the finger; checkOK later uses the finger
							// point, not the sprite corner, to pick the cell.
							this.setPosition(
									pSceneTouchEvent.getX() - this.getWidth()
											/ 2,
									pSceneTouchEvent.getY() - this.getHeight()
											/ 2);
							handled = true;
						}
						break;
					case TouchEvent.ACTION_UP:
						if (mGrabbed) {
							mGrabbed = false;
									// The placement must be recorded before checkFinito reads
									// stato.
									checkOK((Integer)this.getUserData(),pSceneTouchEvent.getX(),pSceneTouchEvent.getY());
									checkFinito();
							handled = true;
						}
						break;
					}
					return handled;
				}
			};
			keys[i].setUserData(i);
			// Z index 9 keeps tiles above the doors (4 and 5) and the background (1) once
			// sortChildren runs.
			keys[i].setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
			keys[i].setZIndex(9);
			this.scene.attachChild(keys[i]);
			this.scene.registerTouchArea(keys[i]);
		}
		
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				256, 512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(door2TA, SceneManager.core,
						"portanera2.png", 0, 0);
		door2TA.load();
		// door2 stays hidden and is not a touch area until door1 is tapped after the puzzle is
		// solved.
		door2 = new Sprite(150, 0 + 170, door2TR,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(4);
		door2.setVisible(false);
		this.scene.attachChild(door2);

		
		// Applies all the z indices set above; without this call, children draw in attach order.
		this.scene.sortChildren();
		this.scene.setOnAreaTouchListener(this);
	}

	@Override
	public Scene run() {
		return this.scene;
	}

	@Override
	public void unload() {
		// Frees every texture that load created; the scene and its sprites are left as they are.
		backgroundTexture.unload();
		mDoor1TextureAtlas.unload();
		for (int i = 0; i < keyTA.length; i++) {
			keyTA[i].unload();
		}
		door2TA.unload();
	}

	/**
	 * Handles a drop of tile tessera at scene point (x, y). A point on or outside the grid border
	 * sends the tile back to its home slot without sound. Inside the grid, the cell is column = (x
	 * - 40) / 100 and row = (y - 85) / 100; for (275, 310) that gives column 2, row 2, index 10. A
	 * free cell gets the tile snapped to its centre and recorded in stato; an occupied cell plays
	 * a different sound and slides the tile home over 0.5 s.
	 */
	private void checkOK(int tessera, float x, float y) {
		int numTipoSimbolo = tessera / 4;
		int numSimbolo = tessera % 4;
		Sprite sprite = keys[tessera];

		if (!(x <= xGriglia || x >= xGriglia + larghezzaGriglia || y <= yGriglia || y >= yGriglia
				+ altezzaGriglia)) {
			int colonna = (int) ((x - xGriglia) / stepX);
			int riga = (int) ((y - yGriglia) / stepY);
			int indice = riga * 4 + colonna;

			if (stato[indice] == -1) {
				SuoniSingleton.getInstance().playAggancio(false);
				// Centre of cell (column, row) minus half the sprite size; for column 2 the x is
				// 40 + 200 + 50 = 290 before the offset.
				sprite.setPosition(
						xGriglia + altezzaGriglia / numeroRighe * colonna
								+ stepX/2 - sprite.getWidth() / 2, yGriglia
								+ larghezzaGriglia / numeroColonne * riga
								+ stepY/2 - sprite.getHeight() / 2);
				stato[indice] = tessera;
			} else {
				SuoniSingleton.getInstance().playFreccia();
				sprite.registerEntityModifier(new MoveModifier(0.5f, sprite
						.getX(), xElementi[numTipoSimbolo]
						+ stepElementi[numTipoSimbolo] * numSimbolo, sprite
						.getY(), yElementi[numTipoSimbolo]));
			}
		} else {
			sprite.registerEntityModifier(new MoveModifier(0.5f, sprite.getX(),
					xElementi[numTipoSimbolo] + stepElementi[numTipoSimbolo]
							* numSimbolo, sprite.getY(),
					yElementi[numTipoSimbolo]));
		}
	}

	/**
	 * Maps a tile number to its type and keeps -1 for an empty cell, so an empty cell never
	 * matches a filled one.
	 */
	private int getTipoTessera(int tessera) {
		return tessera == -1 ? -1 : tessera / 4;
	}

	/**
	 * True only when every group's cells are all filled and hold tiles of one type, each compared
	 * to the group's first cell, which must not be empty. Since a type has only four tiles and
	 * each tile is in at most one cell, the four groups end up holding four different types.
	 */
	private boolean checkSoluzione1() {
		boolean corretto = true;

		if (stato[soluzione1[0]] == -1)
			return false;
		for (int i = 1; i < soluzione1.length; i++) {
			if (getTipoTessera(stato[soluzione1[0]]) != getTipoTessera(stato[soluzione1[i]])) {
				corretto = false;
				break;
			}
		}
		if (!corretto)
			return false;

		if (stato[soluzione2[0]] == -1)
			return false;

		for (int i = 1; i < soluzione2.length; i++) {
			if (getTipoTessera(stato[soluzione2[0]]) != getTipoTessera(stato[soluzione2[i]])) {
				corretto = false;
				break;
			}
		}
		if (!corretto)
			return false;

		if (stato[soluzione3[0]] == -1)
			return false;

		for (int i = 1; i < soluzione3.length; i++) {
			if (getTipoTessera(stato[soluzione3[0]]) != getTipoTessera(stato[soluzione3[i]])) {
				corretto = false;
				break;
			}
		}
		if (!corretto)
			return false;

		if (stato[soluzione4[0]] == -1)
			return false;

		for (int i = 1; i < soluzione4.length; i++) {
			if (getTipoTessera(stato[soluzione4[0]]) != getTipoTessera(stato[soluzione4[i]])) {
				corretto = false;
				break;
			}
		}
		if (!corretto)
			return false;

		return true;
	}
	
	/**
	 * Same test as checkSoluzione1, run against the anti-diagonal groups soluzioneB1 to
	 * soluzioneB4.
	 */
	private boolean checkSoluzione2() {
		boolean corretto = true;

		if (stato[soluzioneB1[0]] == -1)
			return false;
		for (int i = 1; i < soluzioneB1.length; i++) {
			if (getTipoTessera(stato[soluzioneB1[0]]) != getTipoTessera(stato[soluzioneB1[i]])) {
				corretto = false;
				break;
			}
		}
		if (!corretto)
			return false;

		if (stato[soluzioneB2[0]] == -1)
			return false;

		for (int i = 1; i < soluzioneB2.length; i++) {
			if (getTipoTessera(stato[soluzioneB2[0]]) != getTipoTessera(stato[soluzioneB2[i]])) {
				corretto = false;
				break;
			}
		}
		if (!corretto)
			return false;

		if (stato[soluzioneB3[0]] == -1)
			return false;

		for (int i = 1; i < soluzioneB3.length; i++) {
			if (getTipoTessera(stato[soluzioneB3[0]]) != getTipoTessera(stato[soluzioneB3[i]])) {
				corretto = false;
				break;
			}
		}
		if (!corretto)
			return false;

		if (stato[soluzioneB4[0]] == -1)
			return false;

		for (int i = 1; i < soluzioneB4.length; i++) {
			if (getTipoTessera(stato[soluzioneB4[0]]) != getTipoTessera(stato[soluzioneB4[i]])) {
				corretto = false;
				break;
			}
		}
		if (!corretto)
			return false;

		return true;
	}

	/**
	 * Runs after every drop; matching either layout completes the puzzle.
	 */
	private void checkFinito() {
		boolean corretto = true;

		if(!checkSoluzione1()&&!checkSoluzione2()){
			corretto = false;
		}

		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			// Each tile spins for 1 s, shrinks to half size over 2 s, then fades over 2 s, one
			// step after another. Each tile is unregistered at once so it cannot be dragged during
			// this.
			for (int i = 0; i < keys.length; i++) {
				final int indice = i;
				keys[i].registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								// This listener fires once per tile, sixteen times in all; each
								// call starts another door1 fade-in, and the finito check
								// registers door1 as a touch area only the first time.
								keys[indice].setVisible(false);
								door1.registerEntityModifier(new AlphaModifier(
										2f, 0, 1));
								if (!finito)
									scene.registerTouchArea(door1);
								finito = true;
							}
						}, new RotationModifier(1, 0, 360), new ScaleModifier(
								2, 1, 0.5f), new AlphaModifier(2, 1, 0f)));
				this.scene.unregisterTouchArea(keys[i]);
			}
		}
	}

	/**
	 * Scene-level listener for the door sprites, which are plain Sprite instances. Only ACTION_UP
	 * counts, and only after finito is set; door1 becomes a touch area in the same step that sets
	 * finito.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		boolean utilizzato = true;
		if ( pTouchArea == door2 && finito && pSceneTouchEvent.isActionUp()) {
			SuoniSingleton.getInstance().playPassi();
			nextLevel();
		}
		if (pTouchArea == door1 && finito && pSceneTouchEvent.isActionUp()) {
			// door1 slides left by its own width from door1X, the horizontally centred x minus 5,
			// while fading over 2 s.
			float door1X = (AndroidLauncher.CAMERA_WIDTH - this.mDoor1TextureRegion.getWidth()) / 2 - 5;
			door1.registerEntityModifier(new ParallelEntityModifier(
					new FadeOutModifier(2f), new MoveXModifier(2f, door1X, door1X
							- this.mDoor1TextureRegion.getWidth())));
			
			SuoniSingleton.getInstance().playAperturaPorta();
			// door2 becomes touchable and visible only now, and door1 is removed so it cannot be
			// tapped again.
			this.scene.registerTouchArea(door2);
			
			this.scene.unregisterTouchArea(door1);
			door2.setVisible(true);
		} else {
			utilizzato = false;
		}
		return utilizzato;
	}

	/**
	 * Passes this scene's number to SceneManager.loadScene and Utility.setNextLevel, then frees
	 * this scene's textures.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
}
