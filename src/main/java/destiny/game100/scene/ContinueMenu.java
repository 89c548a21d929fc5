/*
 * Builds the level-select screen. load() creates the scene with a background, a pulsing hint and
 * lamp, an animated sphere ringed by star particles, and a closed scroll that fades in, spins a
 * full turn and fades out over three seconds. When that sequence ends, its listener attaches the
 * open scroll and calls initText, which reads the saved progress and lays out a 4-by-5 grid of
 * numbered stands. changePage relabels that grid for the current page of 20 and registers touch
 * areas only on unlocked stands. onAreaTouched pages with the two arrows and starts the chosen
 * level, and run() returns the scene, which exists only after load().
 */
package destiny.game100.scene;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import destiny.game100.AndroidLauncher;
import destiny.game100.BitmapTexture;
import destiny.game100.IInputStreamOpener;
import destiny.game100.common.SaccaListener;
import destiny.game100.common.SceneManager;
import destiny.game100.common.SuoniSingleton;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.CircleOutlineParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.BlendFunctionParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class ContinueMenu implements Scene.IOnAreaTouchListener {

    private ITextureRegion mBackgroundTextureRegion;
    private Sprite luce, pergamenaAperta, pergamenaChiusa;
    Sprite hint, freccia1, freccia2;
    private ITextureRegion mParticleTextureRegion, mLuceTextureRegion, mPergamenaApertaTextureRegion, mPergamenaChiusaTextureRegion;
    private Scene mScene;
    /**
     * Labels for the 20 grid cells of one page; this length is the page size behind every
     * numeroPagina * 20 calculation in the class.
     */
    private Text livello[] = new Text[20];
    private Font mFont;
    private BitmapTextureAtlas mFlagTextureAtlas, freccia1TA, freccia2TA, hintTA;
    private BitmapTextureAtlas mParticleTextureAtlas;
    private BitmapTextureAtlas mLuceTextureAtlas;
    private BitmapTextureAtlas mPergamenaApertaTextureAtlas;
    private BitmapTextureAtlas mPergamenaChiusaTextureAtlas;
    private BitmapTextureAtlas stendTA;
    private BitmapTextureAtlas mSferaTexture;
    private TiledTextureRegion mSferaTextureRegion, stendTR;
    private ITextureRegion freccia1TR, freccia2TR, hintTR;
    SaccaListener prossima;
    private int vk;
    /**
     * Starts at -1 so that initText picks the page holding the last reached level only while no
     * page has been chosen; after that, only the arrows change it.
     */
    int numeroPagina = -1;
    /**
     * Stand sprites behind the labels; changePage shows tile 0 for a locked level and tile 1 for
     * an unlocked one.
     */
    AnimatedSprite stend[] = new AnimatedSprite[20];

    /**
     * Saved progress value read in initText; level numbers up to ultimoLivello + 1 are playable.
     */
    int ultimoLivello = 0;

    /**
     * Refreshes arrow visibility, label text and stand touch areas for numeroPagina; every call
     * walks all 20 cells, so it can be repeated after any page change.
     */
    private void changePage() {

        if (numeroPagina > 0)
            freccia1.setVisible(true);
        else
            freccia1.setVisible(false);

        // The next arrow shows only while a later page holds a reached level: with ultimoLivello
        // 25, 25 / 20 = 1, so it is visible on page 0 and hidden on page 1.
        if (ultimoLivello / 20 > numeroPagina)
            freccia2.setVisible(true);
        else
            freccia2.setVisible(false);

        for (int i = 0; i < livello.length; i++) {
            int numLivello = numeroPagina * 20 + i + 1;

            livello[i].setText(numLivello + "");

            // Level n is unlocked when n - 1 <= ultimoLivello: with ultimoLivello 25 on page 1,
            // cell 5 shows 26 and is registered, while cell 6 shows 27 and is unregistered, so
            // touches on it never reach onAreaTouched.
            if ((numLivello - 1) <= ultimoLivello) {
                stend[i].setCurrentTileIndex(1);
                mScene.registerTouchArea(stend[i]);
            } else {
                stend[i].setCurrentTileIndex(0);
                mScene.unregisterTouchArea(stend[i]);
            }
        }
    }

    /**
     * Needs mScene and the stand and arrow regions that load() creates; load() calls it from the
     * closed scroll's finish listener. It builds the labels, stands and arrows, then leaves the
     * per-page state to changePage.
     */
    private void initText() {

        // A missing preference yields 0, so with no saved progress page 0 shows only level 1
        // unlocked.
        ultimoLivello = SceneManager.core.getSharedPreferences("dati", Context.MODE_PRIVATE).getInt("livello", 0);

        // A stored 30 becomes 29. With 30, the check in changePage would also unlock the cell
        // showing 31 (31 - 1 <= 30); with 29, the highest unlocked number is 30.
        if (ultimoLivello == 30) {
            ultimoLivello--;
        }

        mFont = FontFactory.createFromAsset(SceneManager.core.getFontManager(),
                new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
                        256, 256, TextureOptions.BILINEAR), SceneManager.core.getAssets(), "P.TTF", 48f, true,
                Color.WHITE.getABGRPackedInt());


        // 20 levels per page
        if (numeroPagina == -1)
            numeroPagina = (ultimoLivello / 20);


        mFont.load();


        for (int i = 0; i < livello.length; i++) {
            int numLivello = numeroPagina * 20 + i + 1;

            // Grid of 4 columns spaced 100 apart from x 70 and rows spaced 100 apart from y 200:
            // cell 5 lands at (170, 300).
            int px = i % 4 * 100 + 70;
            int py = i / 4 * 100 + 200;

            Text.TextOptions textOptions = new Text.TextOptions(HorizontalAlign.CENTER);

            livello[i] = new Text(px, py, mFont, String.valueOf(numLivello), textOptions,
                    SceneManager.core.getVertexBufferObjectManager());
            livello[i].setZIndex(100);
            livello[i].setColor(Color.WHITE);


            // The stand sits 25 to the left of and 40 above its label's corner; the looped pair of
            // rotations rocks it between -1 and 1 degree once per second.
            stend[i] = new AnimatedSprite(px - 25, py - 40, stendTR, SceneManager.core.getVertexBufferObjectManager());

            RotationModifier rot = new RotationModifier(0.5f, -1, 1);
            RotationModifier rot2 = new RotationModifier(0.5f, 1, -1);

            stend[i].registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(rot, rot2)));
            // Z index 99 keeps stands under the labels (100) and above the open scroll (5).
            stend[i].setZIndex(99);

            mScene.attachChild(stend[i]);

            // Sorting after each stand orders it, and the open scroll, by z index. Labels and
            // arrows attached later carry the top z index of 100, so their place at the end of the
            // child list already fits that order.
            mScene.sortChildren();
            mScene.attachChild(livello[i]);
        }

        freccia1 = new Sprite(30, 680, freccia1TR, SceneManager.core.getVertexBufferObjectManager());
        freccia1.setZIndex(100);
        // Both arrows stay registered even while changePage hides them, so onAreaTouched checks
        // the page bounds itself.
        mScene.registerTouchArea(freccia1);
        mScene.attachChild(freccia1);

        freccia2 = new Sprite(300, 680, freccia2TR, SceneManager.core.getVertexBufferObjectManager());
        freccia2.setZIndex(100);
        mScene.registerTouchArea(freccia2);
        mScene.attachChild(freccia2);

        changePage();

    }

    /**
     * Creates the scene and every texture, and must run before run(). The factory's asset base
     * path is shared static state: it is set to gfx/ here and switched to gfx/particle/ for the
     * star, so each createFromAsset call must follow the matching setAssetBasePath.
     */
    public void load() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        mScene = new Scene();
        try {
            final BitmapTexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    return SceneManager.core.getAssets().open("gfx/continue2.jpg");
                }
            });
            backgroundTexture.load();
            mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
            Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion,
                    SceneManager.core.getVertexBufferObjectManager());
            mScene.attachChild(backgroundSprite);
            backgroundSprite.setZIndex(1);
        } catch (IOException e) {

            // If the background image cannot be opened, the trace is printed and the scene is
            // built without a background.
            e.printStackTrace();
        }

        freccia1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
        freccia1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(freccia1TA, SceneManager.core, "freccia1.png", 0,
                0);
        freccia1TA.load();

        freccia2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
        freccia2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(freccia2TA, SceneManager.core, "freccia2.png", 0,
                0);
        freccia2TA.load();

        hintTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 64, TextureOptions.DEFAULT);
        hintTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(hintTA, SceneManager.core, "hint_y.png", 0,
                0);
        hintTA.load();

        stendTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 128, TextureOptions.BILINEAR);
        mLuceTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
        mPergamenaApertaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 1024,
                TextureOptions.BILINEAR);
        mPergamenaChiusaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 256,
                TextureOptions.BILINEAR);
        mSferaTexture = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 64, TextureOptions.BILINEAR);
        mFlagTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);

        mLuceTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mLuceTextureAtlas, SceneManager.core,
                "luce.png", 0, 0);
        mPergamenaApertaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPergamenaApertaTextureAtlas,
                SceneManager.core, "mappa.png", 0, 0);
        mPergamenaChiusaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPergamenaChiusaTextureAtlas,
                SceneManager.core, "perga_chiusa.png", 0, 0);
        mSferaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mSferaTexture, SceneManager.core,
                "sfera2.png", 0, 0, 2, 1);
        // Two tiles side by side: tile 0 and tile 1 are the locked and unlocked looks that
        // changePage picks.
        stendTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(stendTA, SceneManager.core,
                "stend.png", 0, 0, 2, 1);
        stendTA.load();
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        mParticleTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mParticleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mParticleTextureAtlas,
                SceneManager.core, "star.png", 0, 0);

        mParticleTextureAtlas.load();
        mLuceTextureAtlas.load();
        mPergamenaChiusaTextureAtlas.load();
        mPergamenaApertaTextureAtlas.load();
        mSferaTexture.load();
        mFlagTextureAtlas.load();

        // Every registered area (hint, arrows, stands, open scroll) reports to onAreaTouched.
        mScene.setOnAreaTouchListener(this);
        // Centered horizontally and shifted 5 to the right; animate(500) switches between its two
        // frames every 500 ms.
        float sferaX = ((AndroidLauncher.CAMERA_WIDTH - mSferaTextureRegion.getWidth()) / 2) + 5.0f;
        float sferaY = 505;
        final AnimatedSprite sprite = new AnimatedSprite(sferaX, sferaY, mSferaTextureRegion,
                SceneManager.core.getVertexBufferObjectManager());
        sprite.animate(500);
        sprite.setZIndex(3);
        mScene.attachChild(sprite);

        hint = new Sprite(200, 10, hintTR, SceneManager.core.getVertexBufferObjectManager());

        ScaleModifier scal1 = new ScaleModifier(3, 0.8f, 1f);
        ScaleModifier scal2 = new ScaleModifier(3, 1f, 0.8f);

        // Scale loops 0.8 to 1 and back, one cycle every 6 seconds.
        hint.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(scal1, scal2)));

        hint.setZIndex(4);
        mScene.attachChild(hint);
        mScene.registerTouchArea(hint);

        // Particles spawn on a circle of radius 80 around (sferaX, 500), at 1 to 50 per second,
        // with at most 160 alive.
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(new CircleOutlineParticleEmitter(sferaX,
                500, 80), 1, 50, 160, mParticleTextureRegion, SceneManager.core.getVertexBufferObjectManager());

        // A destination factor of 1 adds each particle's color onto what is already drawn.
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GL10.GL_SRC_ALPHA, 1));
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(1, 1, 1));
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 20, 60, -100));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(-5, 4));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(5, -11));
        // Each particle grows from scale 0.5 to 1 over its first 5 seconds.
        particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 5, 0.5f, 1));

        particleSystem.setZIndex(2);
        mScene.attachChild(particleSystem);

        // Centered horizontally plus 15; vertically centered within a 480-high area, then moved
        // 100 down.
        float lampX = ((AndroidLauncher.CAMERA_WIDTH - mLuceTextureRegion.getWidth()) / 2) + 15f;
        float lampY = ((480f - mLuceTextureRegion.getHeight()) / 2) + 100f;

        luce = new Sprite(lampX, lampY, mLuceTextureRegion, SceneManager.core.getVertexBufferObjectManager());

        ScaleModifier scalme = new ScaleModifier(3, 0.8f, 1f);
        ScaleModifier scalme2 = new ScaleModifier(3, 1f, 0.8f);

        luce.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(scalme, scalme2)));

        luce.setZIndex(2);
        mScene.attachChild(luce);

        // Open scroll: centered horizontally with its bottom edge 50 above the camera's bottom. It
        // is only created here and is attached by the closed scroll's listener.
        float pergamenaApertaX = AndroidLauncher.CAMERA_WIDTH - mPergamenaApertaTextureRegion.getWidth();
        pergamenaApertaX /= 2f;
        float pergamenaApertaY = AndroidLauncher.CAMERA_HEIGHT - mPergamenaApertaTextureRegion.getHeight();
        pergamenaApertaY -= 50f;
        pergamenaAperta = new Sprite(pergamenaApertaX, pergamenaApertaY, mPergamenaApertaTextureRegion, SceneManager.core.getVertexBufferObjectManager());

        float pergamenaChiusaX = AndroidLauncher.CAMERA_WIDTH - mPergamenaChiusaTextureRegion.getWidth();
        pergamenaChiusaX /= 2f;
        pergamenaChiusaX += 10f;
        float pergamenaChiusaY = AndroidLauncher.CAMERA_HEIGHT - mPergamenaChiusaTextureRegion.getHeight();
        pergamenaChiusaY /= 2f;
        pergamenaChiusaY += 100f;
        pergamenaChiusa = new Sprite(pergamenaChiusaX, pergamenaChiusaY, mPergamenaChiusaTextureRegion, SceneManager.core.getVertexBufferObjectManager());
        // Standard alpha blending lets the fade modifiers change visible opacity.
        pergamenaChiusa.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // The sequence runs a 1 s fade in, a 1 s full rotation and a 1 s fade out; its listener
        // fires once, after all three have finished.
        pergamenaChiusa.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(
                    IModifier<IEntity> pModifier,
                    IEntity pItem) {

            }

            @Override
            public void onModifierFinished(
                    IModifier<IEntity> pModifier,
                    IEntity pItem) {
                // The open scroll appears only as the closed one vanishes; its z index 5 takes
                // effect through the sortChildren calls in initText.
                mScene.attachChild(pergamenaAperta);
                mScene.registerTouchArea(pergamenaAperta);

                pergamenaAperta.setZIndex(5);

                initText();

            }
        }, new FadeInModifier(1f), new RotationModifier(1, 0, 360), new FadeOutModifier(1)));

        pergamenaChiusa.setZIndex(4);
        mScene.attachChild(pergamenaChiusa);

        // Applies the z indices set above so the background, particles, lamp, sphere, hint and
        // closed scroll draw in that order.
        mScene.sortChildren();
    }

    /**
     * Arrows act only on ACTION_UP and report the touch as handled. The hint opens a store page
     * through an ACTION_VIEW intent but leaves gestito false, and touches on the open scroll also
     * return false.
     */
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                 Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {

        boolean gestito = false;

        if ((pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) && (pTouchArea == freccia1)) {
            // Lower bound of paging, needed because the hidden first arrow is still a touch area.
            if (numeroPagina > 0) {
                numeroPagina--;
                changePage();
            }
            gestito = true;
        } else if ((pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) && (pTouchArea == freccia2)) {
            // Upper bound: the last page is the one holding ultimoLivello.
            if ((ultimoLivello / 20) > numeroPagina) {
                numeroPagina++;
                changePage();
            }
            gestito = true;
        } else if ((pTouchArea == hint) && (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)) {
            SceneManager.core.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cento.gates.soluzioni.main")));
        }

        // Any action on a stand, including ACTION_DOWN, plays a 0.2 s squash to 0.7 and back; only
        // ACTION_UP starts the level.
        boolean testoToccato = false;
        int indice = 0;
        for (int i = 0; i < stend.length; i++) {
            if (pTouchArea == stend[i]) {
                testoToccato = true;
                indice = i;

                ScaleModifier sca1 = new ScaleModifier(0.1f, 1f, 0.7f);
                ScaleModifier sca2 = new ScaleModifier(0.1f, 0.7f, 1f);

                stend[i].registerEntityModifier(new SequenceEntityModifier(sca1, sca2));
                break;
            }
        }
        if (testoToccato && pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
            AndroidLauncher.sottofondo.pause();
            SuoniSingleton.getInstance().playCampana();
            // Scene index is zero-based: on page 1, cell 3 shows 24 and loads scene 23.
            SceneManager.loadScene(numeroPagina * 20 + indice);
            return true;
        }
        return gestito;
    }

    /**
     * Null until load() has run.
     */
    public Scene run() {
        return mScene;
    }
}
