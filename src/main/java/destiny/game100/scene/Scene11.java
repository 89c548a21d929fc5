/*
 * Builds the eleventh level: a full-screen background drawn over two stacked doors, with only the
 * front door touchable. A touch slides the front door away and swaps the touch areas. A touch on
 * the uncovered black door plays steps, hands on to the next level and unloads this one. load must
 * come before run or unload, since both use the scene and textures it makes.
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

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;

/**
 * Eleventh level. Touching the closed door slides it away and uncovers the black door that leads
 * on.
 */
public class Scene11 implements SaccaListener, Scene.IOnAreaTouchListener {

    /**
     * The level's number, passed to the bag bar, the scene loader and the progress store.
     */
    private static int NUM_SCENA = 11;

    private Scene scene;
    private BitmapTexture backgroundTexture;
    private BitmapTextureAtlas door1TextureAtlas, door2TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    private Sprite door1, door2;

    @Override
    public void load() {
        scene = new Scene();

        SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

        // The asset base path is static state shared by all levels. door1.png is looked up under
        // this folder, and the path is switched to gfx/ before portanera2.png, so each switch must
        // come before its createFromAsset.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene11/");

        try {
            backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    return SceneManager.core.getAssets().open("gfx/scene11/1.png");
                }
            });
            backgroundTexture.load();
            Sprite backgroundSprite = new Sprite(0, 0, TextureRegionFactory.extractFromTexture(backgroundTexture),
                    SceneManager.core.getVertexBufferObjectManager());
            scene.attachChild(backgroundSprite);
            // Drawn above both doors, which show through its window.
            backgroundSprite.setZIndex(3);
        } catch (IOException e) {
            e.printStackTrace();
        }

        door1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
                TextureOptions.BILINEAR);
        mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door1TextureAtlas,
                SceneManager.core, "door1.png", 0, 0);
        door1TextureAtlas.load();

        // Both doors share this spot; door2 waits behind door1.
        float doorX = (AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2f - 5;
        float doorY = 192f;

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        door2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
                TextureOptions.BILINEAR);
        ITextureRegion door2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TextureAtlas,
                SceneManager.core, "portanera2.png", 0, 0);
        door2TextureAtlas.load();
        door2 = new Sprite(doorX, doorY, door2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
        door2.setZIndex(1);
        scene.attachChild(door2);

        door1 = new Sprite(doorX, doorY, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
        scene.attachChild(door1);
        scene.registerTouchArea(door1);
        door1.setZIndex(2);

        // Z-indexes only take effect on sorting. The attach order is background, door2, door1;
        // sorting by 3, 1, 2 draws door2, then door1, then the background on top.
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
        if (!scene.isDisposed()) {
            scene.dispose();
        }
        backgroundTexture.unload();
        door1TextureAtlas.unload();
        door2TextureAtlas.unload();
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                 Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Only the press counts, so the release of the same tap can't fire a second time.
        if (pSceneTouchEvent.getAction() != TouchEvent.ACTION_DOWN) {
            return false;
        }
        if (pTouchArea == door1) {
            SuoniSingleton.getInstance().playAperturaPorta();
            float door1X = (AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2f - 5f;
            // Slides door1 left by its own width over 2 s, uncovering door2.
            door1.registerEntityModifier(new MoveXModifier(2, door1X, door1X - mDoor1TextureRegion.getWidth()));
            // Swapping the areas means the moving door can't be touched again, and door2 responds
            // only once it is uncovered.
            scene.unregisterTouchArea(door1);
            scene.registerTouchArea(door2);
            return true;
        } else if (pTouchArea == door2) {
            SuoniSingleton.getInstance().playPassi();
            nextLevel();
            return true;
        }
        return false;
    }

    private void nextLevel() {
        // The order matters. Loading with this level's number brings in the next level
        // (Player.level(5) ends on Scene6). unload then frees this level's textures, and the
        // passed level is stored last.
        SceneManager.loadScene(NUM_SCENA);
        unload();
        Utility.setNextLevel(NUM_SCENA);
    }
}
