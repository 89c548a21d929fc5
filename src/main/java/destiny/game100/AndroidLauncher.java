/*
 * Runs the game's Android activity: it lays an ad banner over the AndEngine render surface, loads
 * the menu's textures, font and looping background music, and builds the main menu scene with
 * parallax layers, animated sprites, particle effects and touch buttons. Touching play, continue,
 * music or vibration first plays a short press-scale animation, then acts in its listener: opening
 * the continue menu, loading the saved level, or flipping the sound and vibration settings kept by
 * Utility. onCreateResources must run before onCreateScene, which reads its texture regions and
 * the sottofondo music. onCreateScene is called again by onBackPressed to return to or refresh the
 * menu. SharedPreferences hold run counters and dialog flags that decide when the rating or crypts
 * dialog appears, and public statics such as istanza, engine, sottofondo and inMenu expose this
 * activity's state to other classes.
 */
package destiny.game100;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import destiny.game100.common.ExpireParticleInitializer;
import destiny.game100.common.ParticlesSingleton;
import destiny.game100.common.SceneManager;
import destiny.game100.common.SuoniSingleton;
import destiny.game100.common.Utility;
import destiny.game100.scene.ContinueMenu;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.PathModifier.Path;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.CircleParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.GravityParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ColorParticleModifier;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.Scene.IOnAreaTouchListener;
import org.andengine.entity.scene.Scene.ITouchArea;
import org.andengine.entity.scene.background.AutoParallaxBackground;
import org.andengine.entity.scene.background.ParallaxBackground.ParallaxEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleLayoutGameActivity;
import org.andengine.util.modifier.IModifier;

public class AndroidLauncher extends SimpleLayoutGameActivity {
	static {
		// Loads the native andengine library in the static initializer, so it is in place before
		// any engine code in this activity runs.
		System.loadLibrary("andengine");
	}

	/**
	 * Logical camera size in scene units. With the FillResolutionPolicy set in
	 * onCreateEngineOptions, this 480 by 800 area is stretched to fill the screen, and positions
	 * such as the buttons' y of 630 are in these units.
	 */
	public static final int CAMERA_WIDTH = 480;
	public static final int CAMERA_HEIGHT = 800;

	private Scene mScene;

	AdView adView;

	// grafiche

	private BitmapTextureAtlas mParticleTextureAtlas;
	private ITextureRegion mParticleTextureRegion;

	private BitmapTextureAtlas mPlayTextureAtlas;
	private ITextureRegion mPlayTextureRegion;
	private TiledTextureRegion ghostTextureRegion;

	private BitmapTextureAtlas mContinueTextureAtlas;
	TiledTextureRegion mContinueTextureRegion;

	private BitmapTextureAtlas mTitleTextureAtlas;
	private ITextureRegion mTitleTextureRegion;
	private ITextureRegion hintTR;

	private BitmapTextureAtlas mGhostTextureAtlas;

	private BitmapTextureAtlas hintTA;

	private BitmapTextureAtlas mbackTextureAtlas, mnebbiaTextureAtlas,
			mnuvoleTextureAtlas;
	private ITextureRegion mParallaxLayerBack;
	private ITextureRegion mParallaxLayerMid;
	private ITextureRegion mParallaxLayerFront;

	AnimatedSprite music, vibra;

	public Font mFont;

	AnimatedSprite continuetx;
	private Sprite play, hint, title, callrid;
	private BitmapTextureAtlas mParticleTextureAtlas1;
	private BitmapTextureAtlas mmusicTA, mvibraTA;
	private ITextureRegion mParticleTextureRegion1;

	public EngineOptions engineOptions;

	/**
	 * Static preferences handle and editor, set in AddEntryCode; they hold the gm flag that
	 * records whether the app name has been sent.
	 */
	static SharedPreferences sp;
	static SharedPreferences.Editor editor;

	PathModifier.Path ghostPath;

	/**
	 * Nine path points for the ghost, read as pairs (X[i], Y[i]). The first and last are both (10,
	 * 10), so each 16-second lap ends where it began and the loop restarts without a jump.
	 */
	float[] X = { 10, 10, 350, 350, 100, 10, 300, 200, 10 }, Y = { 10, 300,
			400, 0, 100, 200, 200, 10, 10 };

	public static Music sottofondo;

	public static Engine engine;

	/**
	 * True while the main menu is showing. onCreateScene sets it, the play and continue handlers
	 * clear it, and onBackPressed uses it to choose between quitting and returning to the menu.
	 */
	public static boolean inMenu = true;

	static boolean mostraChartboost = true;

	ContinueMenu firstScreen;

	public static AndroidLauncher istanza;

	/**
	 * Time of the last unconfirmed back press, in milliseconds. Starting at 0 means the first
	 * press always falls outside the 2000 ms window and only shows a toast.
	 */
	long backPressedTime = 0;

	SharedPreferences mPrefs;
	boolean firstRun = true;

	int numRetry = 0;

	@Override
	protected int getLayoutID() {
		return R.layout.xmllayoutexample;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.xmllayoutexample_rendersurfaceview;
	}

	@Override
	protected void onSetContentView() {
		// Builds the layout in code. The render surface is added first and the banner second, so
		// within the FrameLayout the banner is drawn on top of the game, at the bottom center.
		final FrameLayout frameLayout = new FrameLayout(this);
		final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		this.adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(Glob.Banner);
		adView.loadAd(new AdRequest.Builder()
				.build());

		FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// The top margin is half of 50 dp in pixels; for example, at a density of 2.0, 50 dp
		// becomes 100 px and the margin is 50 px.
		adViewLayoutParams.topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources()
						.getDisplayMetrics())
				/ 2;

		this.mRenderSurfaceView = new RenderSurfaceView(this);
		// Binding the surface to mEngine, with this activity as the renderer listener, is what
		// lets the engine draw into the view added below.
		mRenderSurfaceView.setRenderer(mEngine, this);

		frameLayout.addView(this.mRenderSurfaceView,
				new FrameLayout.LayoutParams(createSurfaceViewLayoutParams()));
		frameLayout.addView(adView, adViewLayoutParams);

		this.setContentView(frameLayout, frameLayoutLayoutParams);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Fixed-portrait, full-screen engine options. The music flag is needed for MusicFactory in
		// onCreateResources, which loads through the engine's music manager.
		this.engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT));
		this.engineOptions.getAudioOptions().setNeedsSound(true);
		this.engineOptions.getAudioOptions().setNeedsMusic(true);
		return this.engineOptions;
	}

	@Override
	protected void onCreateResources() {

		// istanza is set first, so static users such as showFullPageAD2 can reach the activity.
		istanza = this;

		// The base path is a global setting of the factory, so every createFromAsset call below
		// resolves under gfx/ until it is changed again; pipistrelli and smoke switch it to
		// gfx/particle/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.mPlayTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(),
				512, 256, TextureOptions.DEFAULT);

		this.mContinueTextureAtlas = new BitmapTextureAtlas(
				this.getTextureManager(), 1024, 256, TextureOptions.BILINEAR);

		this.mTitleTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(),
				512, 512, TextureOptions.BILINEAR);

		this.mGhostTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(),
				256, 128, TextureOptions.BILINEAR);

		this.hintTA = new BitmapTextureAtlas(this.getTextureManager(), 128, 64,
				TextureOptions.DEFAULT);

		this.hintTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.hintTA, this, "hint_y.png", 0, 0);

		this.mTitleTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTitleTextureAtlas, this, "title.png", 0,
						0);

		this.mPlayTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mPlayTextureAtlas, this, "play.png", 0, 0);

		// Tiled regions cut the image into 2 columns by 1 row, giving tile indices 0 and 1. The
		// ghost animates through both, and the continue button uses them as its two states.
		this.ghostTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mGhostTextureAtlas, this, "ghost.png", 0,
						0, 2, 1);

		this.mContinueTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mContinueTextureAtlas, this,
						"continuenew.png", 0, 0, 2, 1);

		// Regions only reserve space in an atlas. The atlases must be loaded to upload the images
		// before any sprite that uses them is drawn.
		this.mPlayTextureAtlas.load();

		this.mContinueTextureAtlas.load();

		this.mTitleTextureAtlas.load();

		this.mGhostTextureAtlas.load();

		this.hintTA.load();

		// The back atlas is 480 by 800, the camera size, to hold the full-screen menu backdrop.
		this.mbackTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(),
				480, 800, TextureOptions.BILINEAR);

		this.mnebbiaTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(),
				512, 256, TextureOptions.BILINEAR);

		this.mnuvoleTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(),
				512, 256, TextureOptions.BILINEAR);

		this.mParallaxLayerFront = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mnebbiaTextureAtlas, this, "nebbia.png", 0,
						0);

		this.mParallaxLayerBack = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mbackTextureAtlas, this, "main2.jpg", 0, 0);

		this.mParallaxLayerMid = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mnuvoleTextureAtlas, this, "nuvole.png", 0,
						0);

		this.mbackTextureAtlas.load();

		this.mnebbiaTextureAtlas.load();

		this.mnuvoleTextureAtlas.load();

		this.callridTA = new BitmapTextureAtlas(this.getTextureManager(), 256,
				128, TextureOptions.BILINEAR);

		this.callridTR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.callridTA, this, "callrid.png", 0, 0);

		this.callridTA.load();
		// musica
		MusicFactory.setAssetBasePath("mfx/");
		// If the music asset throws IOException, the exception is ignored and sottofondo keeps its
		// previous value, which is null on the first launch.
		try {
			sottofondo = MusicFactory.createMusicFromAsset(
					this.mEngine.getMusicManager(), this, "2.ogg");
			// Looping keeps the menu track going until it is paused.
			sottofondo.setLooping(true);

		} catch (final IOException e) {
		}

		try {
			FontFactory.setAssetBasePath("font/");

			// The font gets its own 256 by 256 atlas, with glyphs at size 32, antialiased, in
			// white. Any exception is swallowed, so mFont stays unset if creation fails.
			final ITexture mfontTexture = new BitmapTextureAtlas(
					this.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
			this.mFont = FontFactory.createFromAsset(this.getFontManager(),
					mfontTexture, this.getAssets(), "ab.ttf", 32, true,
					Color.WHITE);
			this.mFont.load();
		} catch (final Exception e) {
		}

		// The static engine, SceneManager and sound setup come last, after every texture and the
		// music exist.
		engine = this.mEngine;

		// inizializziamo lo scenemanager
		SceneManager.init(this);

		SuoniSingleton.getInstance().init();
	}

	/**
	 * This also runs again from onBackPressed. Each call builds a new scene, loads new music,
	 * vibra and particle atlases in place of the previous ones, and reruns the dialog logic below.
	 */
	@Override
	public Scene onCreateScene() {

		// Resets the shared flags so the app counts as being in the menu again; onResumeGame
		// resumes music only while SceneManager.inGame is false.
		SceneManager.inGame = false;

		inMenu = true;

		this.mScene = new Scene();

		// Before a fixed calendar cutoff, the crypts dialog is used. It always appears on the
		// first count, and afterwards with a one in three chance, since nextInt(3) returns 0, 1 or
		// 2. Because onCreateScene also runs on back presses, numRun7 counts scene builds, not app
		// launches.
		if (new GregorianCalendar().before(new GregorianCalendar(2013, 11, 30))) {
			mPrefs = getSharedPreferences("myAppPrefs", 0);
			int numRun = mPrefs.getInt("numRun7", 0);
			if (numRun == 0)
				showCryptsDialog();
			else {
				Random r = new Random();
				if (r.nextInt(3) == 0)
					showCryptsDialog();
			}

			// The counter is written back with commit, so the next build reads the new value.
			numRun++;
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putInt("numRun7", numRun);
			edit.commit();

		} else {
			// After the cutoff, the first build only clears the firstRun flag. Each later build
			// shows the rating dialog with a one in five chance, unless the user chose no thanks,
			// which stored showDialog as false.
			firstRunPreferences();
			if (this.getFirstRun())
				this.setRunned();
			else {
				Random r = new Random();
				if (r.nextInt(5) == 0 && this.getShowDialog()) {
					// runOnUiThread makes sure the dialog is created on the UI thread, whichever
					// thread is building the scene.
					this.runOnUiThread(new Runnable() {
						public void run() {
							showCommentDialog();
						}

					});
				}
			}
		}

		// Black clear color with a change rate of 5 per second; each layer scrolls at its factor
		// times this rate. The back layer (0.0) stays still, the clouds (-1.0) drift one way, and
		// the fog (5.0) moves five times as fast the other way.
		final AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(
				0, 0, 0, 5);

		final VertexBufferObjectManager vertexBufferObjectManager = this
				.getVertexBufferObjectManager();

		// The back layer is anchored to the bottom of the camera: an 800-tall image would sit at y
		// 0, and a 700-tall one at y 100.
		autoParallaxBackground
				.attachParallaxEntity(new ParallaxEntity(0.0f,
						new Sprite(
								0,
								CAMERA_HEIGHT
										- this.mParallaxLayerBack.getHeight(),
								this.mParallaxLayerBack,
								vertexBufferObjectManager)));

		autoParallaxBackground
				.attachParallaxEntity(new ParallaxEntity(-1.0f, new Sprite(0, 0,
						this.mParallaxLayerMid, vertexBufferObjectManager)));

		// The fog sits 100 units above the bottom edge; a 256-tall image would start at 800 - 256
		// - 100 = 444.
		autoParallaxBackground
				.attachParallaxEntity(new ParallaxEntity(5.0f, new Sprite(
						0,
						CAMERA_HEIGHT - this.mParallaxLayerFront.getHeight()
								- 100, this.mParallaxLayerFront,
						vertexBufferObjectManager)));

		this.mScene.setBackground(autoParallaxBackground);

		// One listener handles all registered touch areas, telling them apart by identity. It
		// returns true only on ACTION_UP for play, continue, music or vibration, where a press
		// animation starts; it returns false otherwise, so other events pass on.
		mScene.setOnAreaTouchListener(new IOnAreaTouchListener() {

			@Override
			public boolean onAreaTouched(
					final org.andengine.input.touch.TouchEvent pSceneTouchEvent,
					final ITouchArea pTouchArea, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				if (pTouchArea == play) {

					// The bell sound plays on every touch action on play (down, move and up),
					// because it runs before the action check. The continue button plays it only
					// on ACTION_UP.
					SuoniSingleton.getInstance().playCampana();

					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_UP:
						// The real work happens in onModifierFinished, after the 0.4-second press
						// animation (scale 1 to 0.7 in 0.2 s, then back in 0.2 s), so the button
						// visibly bounces before the scene changes.
						final IEntityModifierListener pEntityModifierListener = new IEntityModifierListener() {

							@Override
							public void onModifierFinished(
									IModifier<IEntity> iModifier,
									IEntity pEntity) {
								// A fresh ContinueMenu is created and loaded on each press, then
								// handed to SceneManager. inMenu is cleared, so back presses take
								// the in-game branch.
								firstScreen = new ContinueMenu();
								firstScreen.load();
								SceneManager.setScene(firstScreen.run());
								inMenu = false;

							}

							@Override
							public void onModifierStarted(
									IModifier<IEntity> iModifier,
									IEntity pItem) {
							}

						};

						final SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(
								pEntityModifierListener, new SequenceEntityModifier(
										new ScaleModifier(0.2f, 1, 0.7f),
										new ScaleModifier(0.2f, 0.7f, 1)));

						play.registerEntityModifier(sequenceEntityModifier);

						return true;
					}

				}

				else if (pTouchArea == continuetx) {

					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_UP:
						SuoniSingleton.getInstance().playCampana();
						final IEntityModifierListener pEntityModifierListener = new IEntityModifierListener() {

							@Override
							public void onModifierFinished(
									IModifier<IEntity> iModifier,
									IEntity pEntity) {
								// Continue pauses the menu music and loads the level stored under
								// livello in the dati preferences, starting from level 0 when none
								// is saved.
								sottofondo.pause();
								SceneManager
										.loadScene(SceneManager.core
												.getSharedPreferences("dati", 0)
												.getInt("livello", 0));
								inMenu = false;

							}

							@Override
							public void onModifierStarted(
									IModifier<IEntity> iModifier,
									IEntity pItem) {
							}

						};

						final SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(
								pEntityModifierListener, new SequenceEntityModifier(
										new ScaleModifier(0.2f, 1, 0.7f),
										new ScaleModifier(0.2f, 0.7f, 1)));

						continuetx.registerEntityModifier(sequenceEntityModifier);

						return true;
					}

				}

				else if (pTouchArea == vibra) {

					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
						final IEntityModifierListener pEntityModifierListener = new IEntityModifierListener() {

							@Override
							public void onModifierFinished(
									IModifier<IEntity> iModifier,
									IEntity pEntity) {
								// Vibration toggle: tile 0 shows on and tile 1 shows off, matching
								// playMusic. The setting in Utility flips only after the animation
								// ends.
								if (Utility.getVibrazioneOn()) {
									vibra.setCurrentTileIndex(1);
									Utility.setVibrazione(false);

								} else {
									vibra.setCurrentTileIndex(0);
									Utility.setVibrazione(true);

								}

							}

							@Override
							public void onModifierStarted(
									IModifier<IEntity> iModifier,
									IEntity pItem) {
							}

						};

						final SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(
								pEntityModifierListener, new SequenceEntityModifier(
										new ScaleModifier(0.2f, 1, 0.7f),
										new ScaleModifier(0.2f, 0.7f, 1)));

						vibra.registerEntityModifier(sequenceEntityModifier);
						return true;
					}

				} else if (pTouchArea == music) {

					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
						final IEntityModifierListener pEntityModifierListener = new IEntityModifierListener() {

							@Override
							public void onModifierFinished(
									IModifier<IEntity> iModifier,
									IEntity pEntity) {
								// The music toggle uses the opposite tile mapping from vibration:
								// tile 1 means sound on. Turning sound off pauses the looping
								// track, so turning it on again continues it with play.
								if (Utility.getSoundOn()) {
									music.setCurrentTileIndex(0);
									sottofondo.pause();
									Utility.setSound(false);
									engineOptions.getAudioOptions()
											.setNeedsSound(false);

								} else {
									music.setCurrentTileIndex(1);
									sottofondo.play();
									Utility.setSound(true);
									engineOptions.getAudioOptions()
											.setNeedsSound(true);

								}

							}

							@Override
							public void onModifierStarted(
									IModifier<IEntity> iModifier,
									IEntity pItem) {
							}

						};

						final SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(
								pEntityModifierListener, new SequenceEntityModifier(
										new ScaleModifier(0.2f, 1, 0.7f),
										new ScaleModifier(0.2f, 0.7f, 1)));

						music.registerEntityModifier(sequenceEntityModifier);
						return true;
					}

				}

				else if (pTouchArea == callrid) {
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					}

				} else if (pTouchArea == hint) {
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					}
				}

				return false;
			}
		});

		// Centers the title with x = (480 - width) / 2; for example, a 400-wide title gives x =
		// 40. x is recomputed below for play and reused for continue.
		float x = (CAMERA_WIDTH - this.mTitleTextureRegion.getWidth()) / 2;
		AnimatedSprite ghost = new AnimatedSprite(50, 0, ghostTextureRegion,
				getVertexBufferObjectManager());
		// Shows each of the two ghost tiles for 500 ms.
		ghost.animate(500);
		ghostPath = new Path(X, Y);

		// Each lap runs the 16-second path alongside an 8-second fade from 0.2 to 0.6 and back.
		// The parallel group lasts as long as its longest part, so the ghost holds 0.2 alpha for
		// the second half of each lap.
		ghost.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ParallelEntityModifier(
						new PathModifier(16, ghostPath), new SequenceEntityModifier(new AlphaModifier(4, 0.2f,
								0.6f), new AlphaModifier(4, 0.6f, 0.2f))))));
		// Z indices take effect only after sortChildren at the end of the method: the ghost and
		// particles (3) are drawn below the title and buttons (4).
		ghost.setZIndex(3);
		mScene.attachChild(ghost);

		hint = new Sprite(350, 10, hintTR, this.getVertexBufferObjectManager());

		hint.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(3, 0.8f, 1),
						new ScaleModifier(3, 1, .8f))));
		hint.setZIndex(4);
		mScene.attachChild(hint);
		mScene.registerTouchArea(hint);

		title = new Sprite(x, 10, this.mTitleTextureRegion,
				this.getVertexBufferObjectManager());

		title.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(3, 0.8f, 1),
						new ScaleModifier(3, 1, .8f))));
		title.setZIndex(4);
		mScene.attachChild(title);

		x = (CAMERA_WIDTH - this.mPlayTextureRegion.getWidth()) / 2;

		play = new Sprite(x, 450, this.mPlayTextureRegion,
				this.getVertexBufferObjectManager());

		// Standard alpha blending, so the button's transparent edges blend into the background.
		play.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		play.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new RotationModifier(1.5f, -2, 2),
						new RotationModifier(1.5f, 2, -2))));
		play.setZIndex(4);

		// se si è in Giappone..

		if (this.getResources().getConfiguration().locale.getCountry()
				.equals("JP")) {

			// The callrid sprite is created, shown and registered only when the device locale's
			// country is JP; otherwise the field keeps whatever value it had.
			this.callrid = new Sprite(100, 220, this.callridTR,
					this.getVertexBufferObjectManager());

			mScene.attachChild(callrid);
			callrid.setZIndex(4);
			callrid.registerEntityModifier(new LoopEntityModifier(
					new SequenceEntityModifier(
							new ScaleModifier(2, 0.8f, 1), new ScaleModifier(2,
									1, .8f))));

			mScene.registerTouchArea(callrid);

		}

		// Resets the base path, because pipistrelli and smoke from a previous build leave it at
		// gfx/particle/, while the music and vibration images live under gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// A rebuild gives back the previous menu's music, vibra and particle atlases first.
		if (mmusicTA != null) {
			// Only mmusicTA is tested because all four atlases are created together later in this
			// method, so once it is non-null all four exist.
			mmusicTA.unload();
			mvibraTA.unload();
			mParticleTextureAtlas.unload();
			mParticleTextureAtlas1.unload();
		}

		// The music and vibration atlases are recreated on every build through SceneManager.core;
		// their sprites are tiled 2 by 1, giving on and off tiles.
		mmusicTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 128,
				TextureOptions.BILINEAR);

		TiledTextureRegion mMusicTR = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mmusicTA, SceneManager.core,
						"musictxt1.png", 0, 0, 2, 1);

		mmusicTA.load();

		music = new AnimatedSprite(20, 630, mMusicTR,
				SceneManager.core.getVertexBufferObjectManager());

		music.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		music.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new RotationModifier(1.5f, -2, 2),
						new RotationModifier(1.5f, 2, -2))));
		music.setZIndex(4);
		// Scaled to 0.9 and rocked between -2 and 2 degrees, 1.5 seconds per swing, like the other
		// buttons.
		music.setScale(0.9f);
		mScene.registerTouchArea(music);
		mScene.attachChild(music);

		// vibrazione

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mvibraTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 128,
				TextureOptions.BILINEAR);

		TiledTextureRegion mVibraTR = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mvibraTA, SceneManager.core, "vibra.png",
						0, 0, 2, 1);

		mvibraTA.load();

		vibra = new AnimatedSprite(250, 630, mVibraTR,

		SceneManager.core.getVertexBufferObjectManager());

		vibra.setScale(0.9f);

		vibra.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		vibra.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new RotationModifier(1.5f, -2, 2),
						new RotationModifier(1.5f, 2, -2))));
		vibra.setZIndex(4);

		mScene.registerTouchArea(vibra);

		mScene.attachChild(vibra);

		// The particle systems are attached before play and continue, but their lower z index
		// keeps them under the buttons after sorting.
		pipistrelli(mScene);

		smoke(mScene);

		mScene.registerTouchArea(play);
		mScene.attachChild(play);

		// continue reuses the x centered for the play image and sits above play, at y 300.
		continuetx = new AnimatedSprite(x, 300, mContinueTextureRegion,
				this.getVertexBufferObjectManager());

		continuetx.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new RotationModifier(1.5f, -2, 2),
						new RotationModifier(1.5f, 2, -2))));
		continuetx.setZIndex(4);

		mScene.attachChild(continuetx);
		mScene.registerTouchArea(continuetx);

		if (Utility.getNextLevel() == 0)
			continuetx.setCurrentTileIndex(1);
		else
			continuetx.setCurrentTileIndex(0);

		// Sorting is required here because every z index was set after its child was attached.
		mScene.sortChildren();

		// playMusic must come after music and vibra exist, since it sets their tiles.
		playMusic();

		return this.mScene;
	}

	@Override
	public synchronized void onResumeGame() {

		// Music resumes only if sound is on and no level is running, so the menu track doesn't
		// play over gameplay.
		if (Utility.getSoundOn() && !SceneManager.inGame)
			sottofondo.resume();

		super.onResumeGame();
	}

	@Override
	public synchronized void onPauseGame() {

		// Pauses only when the track is playing, so an already paused track is left alone.
		if (sottofondo.isPlaying())
			sottofondo.pause();

		super.onPauseGame();
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();

	}

	private void createExplosion() {
		ParticlesSingleton.getInstance().stelle(200, 300, mScene, 3);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Brings the music and vibration sprites and the engine's sound flag in line with the stored
	 * settings. The tile mapping is 1 = on for music and 0 = on for vibration. With sound off,
	 * sottofondo is not touched here.
	 */
	private void playMusic() {

		if (Utility.getSoundOn()) {
			music.setCurrentTileIndex(1);
			sottofondo.play();
			engineOptions.getAudioOptions().setNeedsSound(true);
		} else {
			music.setCurrentTileIndex(0);
			engineOptions.getAudioOptions().setNeedsSound(false);

		}

		if (Utility.getVibrazioneOn()) {
			vibra.setCurrentTileIndex(0);
		} else {
			vibra.setCurrentTileIndex(1);

		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		final AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

		AddEntryCode();

	}

	String gm;
	String name;
	int i = 0;
	private BitmapTextureAtlas callridTA;
	private ITextureRegion callridTR;

	/**
	 * The gm flag goes from empty to 0 on first use, and from 0 to 1 once the app name has been
	 * handed to Send_Appname_services while online; after that, nothing is sent again. The flag is
	 * set right after the task starts, not when it finishes. Offline runs, or a thrown exception,
	 * leave it at 0, so a later online launch tries again.
	 */
	private void AddEntryCode() {
		sp = getSharedPreferences(Glob.P_Name, Context.MODE_PRIVATE);
		gm = sp.getString("gm", "");
		if (i == 0 && gm.equals("")) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("gm", "0");
			editor.commit();
			gm = sp.getString("gm", "");
		}

		if (Glob.isOnline(AndroidLauncher.this)) {

			try {

				if (gm.equals("0")) {

					name = getResources().getString(R.string.app_name);
					new Send_Appname_services(AndroidLauncher.this)
							.execute(name);
					editor = sp.edit();
					editor.putString("gm", "1");
					editor.commit();
				}

			} catch (Exception e) {

			}
		}

	}

	private void pipistrelli(final IEntity scene) {

		// The atlas is kept in a field, and replaced on each call, so the next onCreateScene can
		// unload it.
		this.mParticleTextureAtlas = new BitmapTextureAtlas(
				this.getTextureManager(), 64, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");

		this.mParticleTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mParticleTextureAtlas, this,
						"pipiparticle.png", 0, 0);

		this.mParticleTextureAtlas.load();

		// Emits pipiparticle.png sprites from a circle of radius 200 centered at (200, 150), at 1
		// to 10 particles per second, with at most 10 alive.
		final SpriteParticleSystem particleSystem = new SpriteParticleSystem(
				new CircleParticleEmitter(200, 150, 200), 1f, 10f, 10,
				this.mParticleTextureRegion, this.getVertexBufferObjectManager());

		// Each particle starts with an upward speed of 150 (negative y) and a random sideways
		// speed within 100 either way. The gravity initializer adds an upward acceleration of 6 to
		// 60 and a sideways one within 45, so particles keep rising and spread out.
		particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(
				-100f, 100f, -150f, -150f));

		final GravityParticleInitializer<Sprite> gravity = new GravityParticleInitializer<Sprite>();
		gravity.setAccelerationY(-6f, -60f);
		gravity.setAccelerationX(-45f, 45f);
		particleSystem.addParticleInitializer(gravity);

		// Over a particle's first 5 seconds it grows from 0.8 to 1 scale; over its first 2 seconds
		// its alpha falls from 1 to 0.9; over 12 seconds it turns a full 360 degrees.
		particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0f, 5f,
				0.8f, 1f));
		particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0f, 2f,
				1f, 0.9f));
		particleSystem
				.addParticleInitializer(new ExpireParticleInitializer<Sprite>(1.5f));

		particleSystem.addParticleModifier(new RotationParticleModifier<Sprite>(
				0f, 12f, 0f, 360f));

		scene.attachChild(particleSystem);
		particleSystem.setZIndex(3);
		// Sorts the field mScene, not the scene parameter, so this relies on callers passing
		// mScene.
		this.mScene.sortChildren();

	}

	private void smoke(final IEntity scene) {

		this.mParticleTextureAtlas1 = new BitmapTextureAtlas(
				this.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");

		this.mParticleTextureRegion1 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mParticleTextureAtlas1, this,
						"smoke.png", 0, 0);

		this.mParticleTextureAtlas1.load();

		// Smoke rises from a circle of radius 150 centered at (200, 650), near the music and
		// vibration buttons, at 1 to 15 particles per second, with at most 15 alive.
		final SpriteParticleSystem particleSystem = new SpriteParticleSystem(
				new CircleParticleEmitter(200, 650, 150), 1f, 15f, 15,
				this.mParticleTextureRegion1, this.getVertexBufferObjectManager());

		particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0,
				0.31f, 0));

		// Over each particle's first half second, the color runs from (1, 1, 0.8) to (0.98, 0.5,
		// 0.2) in red, green and blue.
		particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(
				0f, 0.5f, 1f, 0.98f, 1f, .5f, 0.8f, 0.2f));

		particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0f, 2f,
				1f, 0.9f));

		// Velocity x is 0 to 5 and y is -50 to 5; acceleration x is 0 to 1 and y is -10 to 1. Most
		// particles therefore drift upward and slightly to the right.
		particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(
				0, 5f, -50, 5f));

		particleSystem
				.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(
						0, 1f, -10f, 1f));

		particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0f, 5f,
				0.8f, 1f));

		particleSystem
				.addParticleInitializer(new ExpireParticleInitializer<Sprite>(2.0f));

		scene.attachChild(particleSystem);
		particleSystem.setZIndex(3);
		this.mScene.sortChildren();

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * mPrefs must be assigned here before getFirstRun, setRunned, getShowDialog or setShowDialog
	 * is called, since they all read it directly.
	 */
	public void firstRunPreferences() {
		mPrefs = getSharedPreferences("myAppPrefs", 0);
	}

	public boolean getFirstRun() {
		return mPrefs.getBoolean("firstRun", true);
	}

	public void setRunned() {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putBoolean("firstRun", false);
		edit.commit();
	}

	public boolean getShowDialog() {
		return mPrefs.getBoolean("showDialog", true);
	}

	/**
	 * Once showDialog is false, the rating dialog is not offered again, because onCreateScene
	 * checks getShowDialog before each showing.
	 */
	public void setShowDialog() {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putBoolean("showDialog", false);
		edit.commit();
	}

	/**
	 * Rate opens a view intent for the store URL built from the package name. No thanks stores
	 * showDialog as false. Remind only dismisses, leaving the one in five chance on later builds.
	 */
	private void showCommentDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.rate_title));
		dialog.setContentView(R.layout.comment);

		Button rateBtn = dialog.findViewById(R.id.rateBtn);
		rateBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName())));

			}
		});

		Button noThanksBtn = dialog.findViewById(R.id.noThanksBtn);
		noThanksBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Calls firstRunPreferences so mPrefs is assigned before setShowDialog writes
				// through it.
				firstRunPreferences();
				setShowDialog();
				dialog.dismiss();
			}
		});

		Button remindBtn = dialog.findViewById(R.id.remindBtn);
		remindBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	/**
	 * SHOW CRIPTS DIALOG
	 */

	private void showCryptsDialog() {
		// The whole dialog is built inside runOnUiThread, so this method can be called from any
		// thread; each of its three controls only dismisses it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final Dialog dialog = new Dialog(AndroidLauncher.this);
				dialog.setTitle(getString(R.string.centoCrypts));
				dialog.setContentView(R.layout.crypt);

				Button downloadBtn = dialog.findViewById(R.id.downloadBtn);
				downloadBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				ImageView iv = dialog.findViewById(R.id.imageBabbo);
				iv.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				Button noThanksBtn = dialog
						.findViewById(R.id.noThanksBtn);
				noThanksBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();

					}
				});

				dialog.show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// In the menu, each back press first rebuilds the menu scene. A second press within 2000
		// ms opens Exit_Activity and lets the default back handling run. For example, presses at
		// 10000 and 11500 ms differ by 1500, so the second one exits.
		if (inMenu) {
			SceneManager.setScene(AndroidLauncher.this.onCreateScene());

			if (System.currentTimeMillis() - backPressedTime < 2000) {
				startActivity(new Intent(AndroidLauncher.this,
						Exit_Activity.class));
				super.onBackPressed();

			} else {
				backPressedTime = System.currentTimeMillis();
				AndroidLauncher.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(), "Press again to quit",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		else {

			// In a game, the first press only warns. A second press within 2000 ms unloads
			// SceneManager.prossima (ignoring any exception), rebuilds the menu and reapplies the
			// audio settings. backPressedTime is shared by both branches and isn't updated on that
			// second press, so one more press in the menu within 2 s of the first also counts as a
			// double press.
			if (System.currentTimeMillis() - backPressedTime < 2000) {
				try {
					SceneManager.prossima.unload();

				} catch (Exception e) {
				}
				SceneManager.setScene(AndroidLauncher.this.onCreateScene());
				playMusic();

			} else {
				backPressedTime = System.currentTimeMillis();
				AndroidLauncher.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(),
								"Press again to go back to menu",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}

	}

	/**
	 * Each call creates a new interstitial on the UI thread and requests an ad. Loading is
	 * asynchronous, so the ad normally shows from onAdLoaded rather than from the isLoaded check
	 * right after loadAd; load failures are ignored.
	 */
	public void showFullPageAD2() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Create an ad.
				final InterstitialAd interstitial = new InterstitialAd(
						AndroidLauncher.istanza);
				interstitial.setAdUnitId(Glob.Interstitial);

				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
						.build();
				interstitial.loadAd(adRequest);
				if (interstitial.isLoaded()) {
					interstitial.show();
				}

				// show the ad as soon as it is loaded
				interstitial.setAdListener(new AdListener() {

					@Override
					public void onAdFailedToLoad(int errorCode) {
					}

					@Override
					public void onAdLoaded() {
						if (interstitial.isLoaded()) {
							interstitial.show();
						}

					}

				});

			}
		});
	}

	/**
	 * Thin wrappers that let callers switch AndEngine's acceleration sensor on and off through the
	 * activity.
	 */
	public void enableSensoriAcc(IAccelerationListener iAccelerationListener) {
		this.enableAccelerationSensor(iAccelerationListener);
	}

	public void disableSensoriAcc() {
		this.disableAccelerationSensor();
	}

}
