/*
 * Builds a rotary puzzle of three stacked wheels that must all be turned back to rotation zero.
 * load() gives each wheel a random start step out of 12, 8 or 4, rotates it to match and makes it
 * touchable; the background and an arrow sprite sit beneath the wheels. Each touch-down on a wheel
 * advances that wheel one step with a short animation, and checkFinito() then tests whether every
 * step counter is zero. When they all are, the wheels pulse and fade, stop taking touches and the
 * arrow hides. comingSoon() then records progress and shows an animated "More Coming Soon!"
 * ticker. unload() frees the textures and, if it was created, the font.
 */
package destiny.game100.scene;

import android.graphics.Color;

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

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TickerText;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.HorizontalAlign;

public class Scene40 implements SaccaListener, Scene.IOnAreaTouchListener {
	private static int NUM_SCENA = 40;

	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTexture backgroundTexture;
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	/**
	 * One atlas and one region per wheel; index i is loaded from (i + 1).png.
	 */
	BitmapTextureAtlas[] ruotaTA = new BitmapTextureAtlas[3];
	ITextureRegion[] ruotaTR = new ITextureRegion[3];

	Scene scene;

	boolean finito = false;
	/**
	 * Current step of each wheel, from 0 to rotazioni[i] - 1; step 0 means rotation 0, the solved
	 * position.
	 */
	int[] rotazione = new int[3];
	/**
	 * Steps per full turn give 30, 45 and 90 degrees per step, each exact under the integer
	 * division 360 / n.
	 */
	int[] rotazioni = { 12, 8, 4 };

	private Sprite door2;
	private Sprite[] ruota = new Sprite[3];
	/**
	 * Fixed top-left positions of the three wheels.
	 */
	int[] xRuota = { 59, 91, 128 };
	int[] yRuota = { 138, 170, 209 };

	/**
	 * Created only in comingSoon() and null until then, which unload() checks.
	 */
	private Font mFont;
	private IEntityModifier[] modifiers;

	private void init() {
		finito = false;
	}

	@Override
	public void load() {
		init();
		this.scene = new Scene();

		SaccaSingleton.getInstance().initSacca(this.scene, this, NUM_SCENA);

		// load background
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene" + NUM_SCENA + "/");

		try {
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene" + NUM_SCENA + "/bg.jpg");
				}
			});
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, this.mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			this.scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Wheels are built from last to first; setZIndex and the later sortChildren() still draw
		// wheel 0 lowest (z 11) up to wheel 2 (z 13).
		for (int i = ruota.length - 1; i >= 0; i--) {
			this.ruotaTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 500, 500,
					TextureOptions.BILINEAR);
			this.ruotaTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.ruotaTA[i],
					SceneManager.core, (i + 1) + ".png", 0, 0);
			this.ruotaTA[i].load();

			this.ruota[i] = new Sprite(xRuota[i], yRuota[i], this.ruotaTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			this.ruota[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// The index is stored as user data; the touch handler itself matches wheels by
			// reference.
			this.ruota[i].setUserData(i);
			this.ruota[i].setZIndex(11 + i);
			this.scene.attachChild(this.ruota[i]);
			// Random start in [0, n); for example, if the 8-step wheel draws 5, it starts at 45 ×
			// 5 = 225 degrees.
			this.rotazione[i] = new Random().nextInt(rotazioni[i]);
			this.ruota[i].setRotation((360 / rotazioni[i]) * rotazione[i]);
			this.scene.registerTouchArea(ruota[i]);
		}

		// Switches the base path so freccia.png is read from gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		this.door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.door2TA, SceneManager.core,
				"freccia.png", 0, 0);
		this.door2TA.load();

		this.door2 = new Sprite(200.f, 180.f, this.door2TR, SceneManager.core.getVertexBufferObjectManager());
		this.door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.door2.setZIndex(2);
		this.scene.attachChild(this.door2);

		// Final draw order: background (1), arrow (2), then wheels (11 to 13).
		this.scene.sortChildren();
		this.scene.setOnAreaTouchListener(this);
	}

	@Override
	public Scene run() {
		return this.scene;
	}

	@Override
	public void unload() {
		this.backgroundTexture.unload();
		for (int i = 0; i < ruotaTA.length; i++) {
			this.ruotaTA[i].unload();
		}
		this.door2TA.unload();
		// The font exists only once the puzzle has been solved.
		if (this.mFont != null) {
			this.mFont.unload();
		}
	}

	private void ruota(int posizione) {
		SuoniSingleton.getInstance().playRuota2();
		float fromRotazione = (360 / rotazioni[posizione]) * rotazione[posizione];
		rotazione[posizione] = (rotazione[posizione] + 1) % rotazioni[posizione];
		float toRotazione = (360 / rotazioni[posizione]) * rotazione[posizione];
		// Stepping back to 0 would otherwise animate the wheel backwards. For the 8-step wheel at
		// step 7, the animation runs from 315 to 360 instead of from 315 to 0, and the next turn
		// starts again from 0 to 45.
		if (toRotazione == 0) {
			toRotazione = 360f;
		}
		ruota[posizione].registerEntityModifier(new RotationModifier(0.2f, fromRotazione, toRotazione));
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only a touch-down turns a wheel; any other action or area returns false.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			for (int i = 0; i < ruota.length; i++) {
				if (pTouchArea == ruota[i]) {
					ruota(i);
					// Solved state is tested after every single turn.
					checkFinito();
					return true;
				}
			}
		}
		return false;
	}

	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}

	private void checkFinito() {
		boolean corretto = true;
		// Stops at the first wheel not at step 0.
		for (int i = 0; i < rotazione.length; i++) {
			if (rotazione[i] != 0) {
				corretto = false;
				break;
			}
		}
		if (corretto) {
			for (int i = 0; i < ruota.length; i++) {
				// Each wheel grows to 120% over 1 s, shrinks back over 1 s, then fades out over
				// 2.5 s.
				ruota[i].registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(1.0f, 1.0f, 1.2f),
						new ScaleModifier(1.0f, 1.2f, 1.0f), new FadeOutModifier(2.5f)));
				// With its touch area removed, a faded wheel can no longer turn or trigger
				// checkFinito() again.
				scene.unregisterTouchArea(ruota[i]);
			}
			door2.setVisible(false);
			comingSoon();
		}
	}

	private void comingSoon() {
		// Progress is recorded as soon as the puzzle is solved, while this scene stays on screen.
		Utility.setNextLevel(NUM_SCENA);
		SuoniSingleton.getInstance().playCampanelle();
		// Builds a white, antialiased, size-56 font from P.TTF on its own 256x256 atlas, and loads
		// it before the text uses it.
		this.mFont = FontFactory.createFromAsset(SceneManager.core.getFontManager(), new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR), SceneManager.core.getAssets(),
				"P.TTF", 56, true, Color.WHITE);
		this.mFont.load();

		// TickerText reveals the centred text at 4 characters per second, so the 17 characters
		// take about 4.25 s.
		final Text text = new TickerText(40, 250, this.mFont, "More Coming Soon!",
				new TickerText.TickerTextOptions(HorizontalAlign.CENTER, 4), SceneManager.core.getVertexBufferObjectManager());
		modifiers = new IEntityModifier[3];
		// Fades in from transparent while growing from half size to full over 10 s, then shrinks
		// to 70% and back in 0.2 s each as a final bounce.
		modifiers[0] = new ParallelEntityModifier(new AlphaModifier(10.0f, 0.0f, 1.0f), new ScaleModifier(10.0f,
				0.5f, 1.0f));
		modifiers[1] = new ScaleModifier(0.2f, 1.0f, 0.7f);
		modifiers[2] = new ScaleModifier(0.2f, 0.7f, 1.0f);
		text.registerEntityModifier(new SequenceEntityModifier(modifiers));
		text.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		scene.attachChild(text);
	}

}
