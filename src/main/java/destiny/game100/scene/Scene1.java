/*
 * First game scene. load() builds a scene whose background is drawn above two stacked doors,
 * registers with SaccaSingleton, and makes only the front door touchable. Touching the front door
 * slides it left by its width, launches a small animated sprite toward a random spot, and moves
 * the touch area to the back door. Touching the back door loads scene 1 through SceneManager and
 * then unloads this one; unload() releases the textures this class created and disposes the scene.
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

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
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
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class Scene1 implements SaccaListener, Scene.IOnAreaTouchListener {

    private BitmapTexture backgroundTexture;
    private ITextureRegion mBackgroundTextureRegion;
    private Scene scene;

    /**
     * Passed to initSacca, SceneManager.loadScene and Utility.setNextLevel. In ContinueMenu the
     * cell showing level n loads scene n - 1, so scene 1 is the one listed as level 2.
     */
    private static int NUM_SCENA = 1;

    private BitmapTextureAtlas mDoor1TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    private BitmapTextureAtlas mDoor2TextureAtlas;
    private ITextureRegion mDoor2TextureRegion;

    private Sprite door1, door2;


    private void init() {
    }

    @Override
    public void load() {

        init();
        scene = new Scene();

        SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene1/");

        try {
            backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    return SceneManager.core.getAssets().open("gfx/scene1/1.png");
                }
            });
            backgroundTexture.load();
            mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
            Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion,
                    SceneManager.core.getVertexBufferObjectManager());
            scene.attachChild(backgroundSprite);
            // Z index 3 draws the background over both doors (z 1 and 2), so they show only where
            // its pixels are transparent.
            backgroundSprite.setZIndex(3);
        } catch (IOException e) {

            e.printStackTrace();
        }

        mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
                TextureOptions.BILINEAR);
        mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas,
                SceneManager.core, "door1.png", 0, 0);
        mDoor1TextureAtlas.load();

        mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
                TextureOptions.BILINEAR);

        float doorX = (AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2f - 5;
        float doorY = 192f;

        // The base path changes before door2's region is created, so portanera2.png is read from
        // gfx/, while door1.png came from gfx/scene1/.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core,
                "portanera2.png", 0, 0);
        mDoor2TextureAtlas.load();
        // Both doors share one position; door2 sits behind door1 and is not touchable until door1
        // has been opened.
        door2 = new Sprite(doorX, doorY, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
        door2.setZIndex(1);
        scene.attachChild(door2);
        scene.setOnAreaTouchListener(this);


        door1 = new Sprite(doorX, doorY, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
        // Standard alpha blending for the front door's transparent pixels.
        door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(door1);
        scene.registerTouchArea(door1);
        door1.setZIndex(2);

        scene.sortChildren();
        scene.setOnAreaTouchListener(this);
    }

    @Override
    public Scene run() {
        return scene;
    }

    @Override
    public void unload() {
        scene.unregisterTouchArea(door1);
        scene.unregisterTouchArea(door2);
        backgroundTexture.unload();
        mDoor1TextureAtlas.unload();
        mDoor2TextureAtlas.unload();
        // The sprite's atlas exists only if door1 was touched during this load.
        if (mPipiTextureAtlas != null) mPipiTextureAtlas.unload();

        // Guards against disposing the scene twice.
        if (!scene.isDisposed()) {
            scene.dispose();
        }
    }

    private BitmapTextureAtlas mPipiTextureAtlas;
    private TiledTextureRegion mPipiTextureRegion;

    /**
     * Runs at most once per load, because door1 is unregistered right after the call. The base
     * path is reset to gfx/scene1/ because load() left it at gfx/.
     */
    private void loadNewTexture() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene1/");


        mPipiTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 32, TextureOptions.BILINEAR);
        mPipiTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mPipiTextureAtlas, SceneManager.core,
                "pipi2.png", 0, 0, 2, 1);
        mPipiTextureAtlas.load();

        AnimatedSprite pipi = new AnimatedSprite(240, 266, mPipiTextureRegion, SceneManager.core.getVertexBufferObjectManager());
        pipi.animate(500);

        // nextFloat is in [0, 1), so the target lies inside the camera area.
        float targetX = (AndroidLauncher.CAMERA_WIDTH * MathUtils.RANDOM.nextFloat());
        float targetY = (AndroidLauncher.CAMERA_HEIGHT * MathUtils.RANDOM.nextFloat());

        // Over 1 s with quadratic ease-out, the move starts from (240, 400), so the y of 266 given
        // to the constructor is replaced as soon as the modifier runs.
        pipi.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(1, 240, targetX, EaseQuadOut.getInstance()),
                new MoveYModifier(1, 400, targetY, EaseQuadOut.getInstance())));
        scene.attachChild(pipi);
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                 Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        boolean gestito = false;
        // Only ACTION_DOWN is handled; any other action returns false.
        switch (pSceneTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:

                if (pTouchArea == door1) {
                    SuoniSingleton.getInstance().playAperturaPorta();

                    float door1X = (AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2f - 5f;

                    // Slides the front door left by its full width over 2 seconds, uncovering
                    // door2 behind it.
                    door1.registerEntityModifier(new MoveXModifier(2, door1X, door1X - mDoor1TextureRegion.getWidth()));
                    loadNewTexture();
                    scene.unregisterTouchArea(door1);
                    scene.registerTouchArea(door2);
                    gestito = true;
                } else if (pTouchArea == door2) {
                    SuoniSingleton.getInstance().playPassi();
                    nextLevel();
                    gestito = true;
                }
                break;
        }
        return gestito;
    }

    /**
     * Loads the next scene first, then unloads this one, and records progress last.
     */
    private void nextLevel() {
        SceneManager.loadScene(NUM_SCENA);
        unload();

        Utility.setNextLevel(NUM_SCENA);
    }
}
