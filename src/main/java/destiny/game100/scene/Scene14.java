/*
 * Builds the fourteenth level: a background drawn over a door and a scaled-down black door, plus
 * an accelerometer listener registered at load. The first shake plays the door sound, slides the
 * door left by its width and makes the black door touchable; the listener then unregisters itself.
 * A press on the black door plays steps and hands on. unload removes the listener too, in case the
 * level is left before any shake.
 */
package destiny.game100.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import destiny.game100.AndroidLauncher;
import destiny.game100.BitmapTexture;
import destiny.game100.IInputStreamOpener;
import destiny.game100.common.SaccaListener;
import destiny.game100.common.SaccaSingleton;
import destiny.game100.common.SceneManager;
import destiny.game100.common.ShakeEventListener;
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

/*
 * SCENA CON LA PORTA CHE SI APRE AGITANDO IL CELLULARE
 */
public class Scene14 implements SaccaListener, Scene.IOnAreaTouchListener {
    private static int NUM_SCENA = 14;

    private Scene scene;
    private BitmapTexture backgroundTexture;
    private BitmapTextureAtlas door1TextureAtlas, door2TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    private Sprite door1, door2;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;

    @Override
    public void load() {
        scene = new Scene();

        SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

        // shakedoor.png is looked up under this folder; the base path is switched to gfx/ before
        // the black door's image.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene14/");

        try {
            backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    return SceneManager.core.getAssets().open("gfx/scene14/shake.png");
                }
            });
            backgroundTexture.load();
            Sprite backgroundSprite = new Sprite(0, 0, TextureRegionFactory.extractFromTexture(backgroundTexture),
                    SceneManager.core.getVertexBufferObjectManager());
            scene.attachChild(backgroundSprite);
            // Z-index 3 puts the background over both doors once sortChildren runs.
            backgroundSprite.setZIndex(3);
        } catch (IOException e) {
            e.printStackTrace();
        }

        door1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
                TextureOptions.BILINEAR);
        mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door1TextureAtlas,
                SceneManager.core, "shakedoor.png", 0, 0);
        door1TextureAtlas.load();

        // Example: with a camera 480 wide and a door 200 wide, door2X is 140 - 5 = 135. The shaken
        // door sits at door2X + 5 = 140, the x that onShake slides it from.
        float door2X = ((AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2) - 5;

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        door2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
                TextureOptions.BILINEAR);
        ITextureRegion door2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TextureAtlas,
                SceneManager.core, "portanera2.png", 0, 0);
        door2TextureAtlas.load();

        door2 = new Sprite(door2X, 95.0f, door2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
        door2.setZIndex(1);
        door2.setScale(0.8f);
        scene.attachChild(door2);

        // No touch area is registered for door1, so until a shake a touch on either door does
        // nothing.
        door1 = new Sprite(door2X + 5, 135.0f, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
        scene.attachChild(door1);
        door1.setZIndex(2);

        scene.setOnAreaTouchListener(this);
        scene.sortChildren();

        mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            @Override
            public void onShake() {
                SuoniSingleton.getInstance().playAperturaPorta();
                final float door1X = (AndroidLauncher.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2;
                // The shaken door slides away by its own width and the black door becomes
                // touchable, on the engine's update thread.
                SceneManager.core.getEngine().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        door1.registerEntityModifier(new MoveXModifier(2, door1X, door1X - mDoor1TextureRegion.getWidth()));
                        scene.registerTouchArea(door2);
                    }
                });
                // Unregistering after the first shake keeps a second shake from restarting the
                // slide or registering door2 again.
                mSensorManager.unregisterListener(mSensorListener);
            }
        });
        // With no Handler given, the readings arrive on the main thread at the rate meant for
        // user-interface updates.
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public Scene run() {
        return scene;
    }

    @Override
    public void unload() {
        // Also covers leaving the level before any shake, while the listener is still registered.
        mSensorManager.unregisterListener(mSensorListener);
        scene.unregisterTouchArea(door2);
        if (!scene.isDisposed()) {
            scene.dispose();
        }
        backgroundTexture.unload();
        door1TextureAtlas.unload();
        door2TextureAtlas.unload();
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
                                 float pTouchAreaLocalY) {
        // Only a press on door2 counts, and door2 becomes a touch area only after the shake.
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && pTouchArea == door2) {
            SuoniSingleton.getInstance().playPassi();
            nextLevel();
            return true;
        }
        return false;
    }

    private void nextLevel() {
        // As in the other levels: the next level is loaded first, then this one is released, then
        // the progress is stored.
        SceneManager.loadScene(NUM_SCENA);
        unload();
        Utility.setNextLevel(NUM_SCENA);
    }
}
