/*
 * Runs a level where tilting the device moves two balls, one only horizontally and one only
 * vertically, and the player must keep them touching for ten seconds to unlock a door. load builds
 * the scene and registers an engine update handler. Each frame it moves the balls from the last
 * accelerometer values stored by onAccelerationChanged, then checks their overlap. Overlap starts
 * a countdown on the UI thread that fades in three green markers, and losing contact cancels it.
 * When the countdown ends, finito is set, so a touch on the first door slides it away and a touch
 * on the second door calls nextLevel, which also calls unload.
 */
package destiny.game100.scene;

import android.content.Context;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.os.CountDownTimer;

import destiny.game100.BitmapTexture;
import destiny.game100.IInputStreamOpener;
import destiny.game100.common.SaccaListener;
import destiny.game100.common.SaccaSingleton;
import destiny.game100.common.SceneManager;
import destiny.game100.common.SuoniSingleton;
import destiny.game100.common.Utility;
import destiny.game100.common.VibrationSingleton;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.sensor.acceleration.AccelerationData;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Acts as its own area-touch listener for the two doors and its own accelerometer listener, and is
 * handed to SaccaSingleton as a SaccaListener in load.
 */
public class Scene6 implements SaccaListener, Scene.IOnAreaTouchListener, IAccelerationListener {

    /**
     * Scene number passed to SaccaSingleton.initSacca, SceneManager.loadScene and
     * Utility.setNextLevel.
     */
    private static int NUM_SCENA = 6;
    private Scene scene;

    private BitmapTextureAtlas mDoor1TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    private Sprite door1;

    private SensorManager sensorManager;
    IUpdateHandler movimentoHandler;
    private BitmapTexture backgroundTexture;
    private ITextureRegion mBackgroundTextureRegion;
    private BitmapTextureAtlas mPalla1TextureAtlas;
    private ITextureRegion mPalla1TextureRegion;
    private Sprite palla1;
    private BitmapTextureAtlas mPalla2TextureAtlas;
    private ITextureRegion mPalla2TextureRegion;
    private Sprite palla2;
    /**
     * Last accelerometer readings, truncated to int with the axes swapped by
     * onAccelerationChanged; accellerometerSpeedX moves palla2 vertically and accellerometerSpeedY
     * moves palla1 horizontally.
     */
    private int accellerometerSpeedX;
    private int accellerometerSpeedY;
    /**
     * Working copies rewritten from the sprites at the start of every non-idle update.
     */
    private float palla2Y = 0;
    private float palla1X = 0;
    private Sprite door2;
    private BitmapTextureAtlas mPortaNeraTextureAtlas;
    private ITextureRegion mPortaNeraTextureRegion;

    PathModifier.Path path;
    Rectangle obiettivo;
    AnimatedSprite ghost;
    private TiledTextureRegion ghostTR;
    private BitmapTextureAtlas ghostTa;

    private BitmapTextureAtlas mVerdeTextureAtlas;

    private ITextureRegion mVerdeTextureRegion;

    private Sprite verde1;

    private Sprite verde2;

    private Sprite verde3;

    private BitmapTextureAtlas mCroceTextureAtlas;

    private ITextureRegion mCroceTextureRegion;

    private Sprite croce;

    /**
     * Ghost path waypoints, paired by index with Y; the first and last points are both (10, 300),
     * the ghost's start position, so each loop ends where the next one begins.
     */
    float X[] = new float[] { 10, 100, 350, 150, 150, 10, 300, 200, 10 };
    float Y[] = new float[] { 300, 100, 400, 110, 300, 200, 200, 10, 300 };
    /**
     * Recomputed on every update from the current overlap of the two balls.
     */
    boolean toccato;
    /**
     * Also the denominator of the fade fraction computed in onTick.
     */
    int durataTimer = 10000; //10 secondi
    /**
     * Set only by the countdown's onFinish; until then onAreaTouched ignores both doors.
     */
    boolean finito = false;

    /**
     * Non-null while a countdown is pending or done; checkCollisione cancels it and sets it back
     * to null whenever the balls stop touching.
     */
    public CountDownTimer tempo = null;

    /**
     * Resets per-run state so a repeated load starts with no countdown and locked doors.
     */
    private void init() {
        tempo = null;
        toccato = false;
        finito = false;
    }

    @Override
    public void load() {
        init();
        scene = new Scene();
        // Hands the fresh scene and this listener to SaccaSingleton before any sprite is attached.
        SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

        // The factory's base path is static, so asset names in createFromAsset below resolve under
        // gfx/scene6/ until it is changed again before the ghost is loaded.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene6/");

        try {

            // Opened with a full asset path, so the factory base path does not apply; on
            // IOException the stack trace is printed and load continues without a background.
            backgroundTexture = new BitmapTexture(
                    SceneManager.core.getTextureManager(),
                    new IInputStreamOpener() {

                        @Override
                        public InputStream open() throws IOException {
                            return SceneManager.core.getAssets().open(
                                    "gfx/scene6/2palle.png"
                            );
                        }
                    });
            backgroundTexture.load();
            this.mBackgroundTextureRegion = TextureRegionFactory
                    .extractFromTexture(backgroundTexture);

            final Sprite backgroundSprite = new Sprite(0, 0,
                            mBackgroundTextureRegion, SceneManager.core
                            .getVertexBufferObjectManager()
                    );

            scene.attachChild(backgroundSprite);
            // Z indices take effect only when sortChildren runs at the end of load.
            backgroundSprite.setZIndex(3);

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        /** caricamento della porta **/
        mDoor1TextureAtlas = new BitmapTextureAtlas(
                SceneManager.core.getTextureManager(), 216, 512,
                TextureOptions.BILINEAR
        );
        mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(mDoor1TextureAtlas, SceneManager.core,
                        "2palleDoor.png", 0, 0
                );
        mDoor1TextureAtlas.load();
        door1 = new Sprite(138, 139, mDoor1TextureRegion, SceneManager.core
                .getVertexBufferObjectManager()
        );

        door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        scene.attachChild(door1);
        // Only door1 is touchable at first; door2 is registered once door1 has been opened.
        scene.registerTouchArea(door1);
        door1.setZIndex(2);

        sensorManager = (SensorManager) SceneManager.core
                .getSystemService(Context.SENSOR_SERVICE);
        // From here onAccelerationChanged receives readings and updates the two speed fields.
        SceneManager.core.enableSensoriAcc(this);

        movimentoHandler = new IUpdateHandler() {

            @Override
            public void reset() {

            }

            @Override
            public void onUpdate(float pSecondsElapsed) {
                updateSpritePosition();
                checkCollisione();
            }
        };
        // Registered on the engine rather than the scene, so it runs every frame until unload
        // unregisters it.
        SceneManager.core.getEngine().registerUpdateHandler(movimentoHandler);

        /** coordinate iniziali **/
        mPalla1TextureAtlas = new BitmapTextureAtlas(SceneManager.core
                .getTextureManager(), 64, 64, TextureOptions.BILINEAR
        );
        mPalla1TextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(mPalla1TextureAtlas, SceneManager.core,
                        "ball1.png", 0, 0
                );
        mPalla1TextureAtlas.load();

        mPalla2TextureAtlas = new BitmapTextureAtlas(SceneManager.core
                .getTextureManager(), 64, 64, TextureOptions.BILINEAR
        );
        mPalla2TextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(mPalla2TextureAtlas, SceneManager.core,
                        "ball1.png", 0, 0
                );
        mPalla2TextureAtlas.load();

        // The two balls use the same image through separate atlases; palla1 starts at y 125 and
        // palla2 at x 224, and those coordinates never change afterwards.
        palla1 = new Sprite(70f, 125f, mPalla1TextureRegion, SceneManager.core
                .getVertexBufferObjectManager());
        scene.attachChild(palla1);
        palla2 = new Sprite(224f, 600f, mPalla2TextureRegion, SceneManager.core
                .getVertexBufferObjectManager());
        scene.attachChild(palla2);

        palla1.setZIndex(6);
        palla2.setZIndex(6);

        // Verde

        mVerdeTextureAtlas = new BitmapTextureAtlas(SceneManager.core
                .getTextureManager(), 64, 64, TextureOptions.BILINEAR
        );
        mVerdeTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(mVerdeTextureAtlas, SceneManager.core,
                        "time_green.png", 0, 0
                );
        mVerdeTextureAtlas.load();

        verde1 = new Sprite(220f, 20f, mVerdeTextureRegion, SceneManager.core
                .getVertexBufferObjectManager());
        verde1.setZIndex(5);
        // The three markers start fully transparent; onTick raises their alpha as the countdown
        // runs.
        verde1.setAlpha(0.0f);
        scene.attachChild(verde1);

        verde2 = new Sprite(70f, 20f, mVerdeTextureRegion, SceneManager.core
                .getVertexBufferObjectManager());
        verde2.setZIndex(5);
        verde2.setAlpha(0.0f);
        scene.attachChild(verde2);

        verde3 = new Sprite(365f, 20f, mVerdeTextureRegion, SceneManager.core
                .getVertexBufferObjectManager());
        verde3.setZIndex(5);
        verde3.setAlpha(0.0f);
        scene.attachChild(verde3);

        // Croce

        mCroceTextureAtlas = new BitmapTextureAtlas(SceneManager.core
                .getTextureManager(), 512, 1024, TextureOptions.BILINEAR
        );
        mCroceTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(mCroceTextureAtlas, SceneManager.core,
                        "croce.png", 0, 0
                );

        mCroceTextureAtlas.load();

        croce = new Sprite(100f, 55f, mCroceTextureRegion, SceneManager.core
                .getVertexBufferObjectManager());
        croce.setZIndex(4);
        scene.attachChild(croce);

        // Switched back so that ghost.png is read from gfx/ and not from the scene folder.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        ghostTa = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 128, TextureOptions.BILINEAR);
        // The image is split into 2 columns and 1 row, and animate(500) shows each of the two
        // frames for 500 ms.
        ghostTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(ghostTa, SceneManager.core, "ghost.png", 0, 0, 2, 1);
        ghostTa.load();

        ghost = new AnimatedSprite(10, 300, ghostTR, SceneManager.core.getVertexBufferObjectManager());
        ghost.animate(500);

        path = new PathModifier.Path(X, Y);
        PathModifier pathModifier = new PathModifier(16f, path);

        AlphaModifier am1 = new AlphaModifier(4f, 0.2f, 0.6f);
        AlphaModifier am2 = new AlphaModifier(4f, 0.6f, 0.2f);
        // The parallel modifier lasts as long as the 16-second path. The 4-second alpha modifiers
        // run one after the other at the beginning of each loop: a fade in, then a fade out.
        ParallelEntityModifier pem = new ParallelEntityModifier(pathModifier, new SequenceEntityModifier(am1, am2));
        // Without a loop count, LoopEntityModifier repeats the 16-second path and fade
        // indefinitely.
        ghost.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(pem)));
        ghost.setZIndex(7);
        scene.attachChild(ghost);

        mPortaNeraTextureAtlas = new BitmapTextureAtlas(
                SceneManager.core.getTextureManager(), 256, 512,
                TextureOptions.BILINEAR
        );
        mPortaNeraTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(mPortaNeraTextureAtlas, SceneManager.core,
                        "portanera2.png", 0, 0
                );
        mPortaNeraTextureAtlas.load();
        door2 = new Sprite(138, 139, mPortaNeraTextureRegion,
                SceneManager.core.getVertexBufferObjectManager()
        );
        // Same position as door1 but one z step behind it, so sliding door1 away uncovers door2.
        door2.setZIndex(1);
        scene.attachChild(door2);

        // Lower z indices draw first: door2 1, door1 2, background 3, croce 4, green markers 5,
        // balls 6, ghost 7.
        scene.sortChildren();

        // With binding on, move and up events keep going to the area that received the down event.
        scene.setTouchAreaBindingOnActionDownEnabled(true);
        scene.setOnAreaTouchListener(this);
        scene.setTouchAreaBindingOnActionMoveEnabled(true);
    }

    @Override
    public Scene run() {
        return this.scene;
    }

    @Override
    public void unload() {
        // Input and the update handler are stopped, and the countdown is cancelled, so no
        // onUpdate, onTick or onFinish call reaches the sprites after their textures are unloaded.
        SceneManager.core.disableSensoriAcc();
        SceneManager.core.getEngine().unregisterUpdateHandler(movimentoHandler);
        if (tempo != null)
            tempo.cancel();
        backgroundTexture.unload();
        mDoor1TextureAtlas.unload();
        mPalla1TextureAtlas.unload();
        mPalla2TextureAtlas.unload();
        mVerdeTextureAtlas.unload();
        mCroceTextureAtlas.unload();
        ghostTa.unload();
        mPortaNeraTextureAtlas.unload();
        // Guards against disposing a scene that has already been disposed.
        if (!this.scene.isDisposed())
            this.scene.dispose();
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                 Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
                                 float pTouchAreaLocalY

    ) {
        // Only ACTION_DOWN is handled; before finito is set, touches on either door fall through
        // and return false.
        switch (pSceneTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
                if (pTouchArea == door1) {
                    if (finito) {
                        SuoniSingleton.getInstance().playAperturaPorta();
                        // Moves door1 over 2 s from x 130 to 130 minus its region width, sliding
                        // it left by its own width; the move starts at 130 rather than its initial
                        // 138.
                        door1.registerEntityModifier(new MoveXModifier(2f, 130,
                                130 - mDoor1TextureRegion.getWidth()

                        ));
                        // Swapping touch areas stops door1 from reopening and lets the next touch
                        // reach door2.
                        scene.registerTouchArea(door2);
                        scene.unregisterTouchArea(door1);
                        return true;
                    }

                } else if (pTouchArea == door2) {

                    if (finito) {
                        SuoniSingleton.getInstance().playPassi();
                        nextLevel();
                        return true;
                    }

                }

                return false;
            default:
                return false;
        }
    }

    /**
     * Moves palla1 only along X and palla2 only along Y, one step per engine update.
     */
    private void updateSpritePosition() {

        // Readings below 1 in magnitude truncate to 0, so a nearly level device leaves both balls
        // still.
        if (accellerometerSpeedX == 0 && accellerometerSpeedY == 0) {
            return;
        } else {

            palla1X = palla1.getX();
            palla2Y = palla2.getY();

            // Inside the range, both the lower and the upper check apply the half-speed step, so
            // the move is applied twice. For example, palla2Y 200 with accellerometerSpeedX 4 ends
            // at 196.
            if (palla2Y >= 45) {
                palla2Y = (float) (palla2Y - (accellerometerSpeedX * 0.5));
            } else {
                palla2Y = 45;
            }

            if (palla2Y <= 435) {
                palla2Y = (float) (palla2Y - (accellerometerSpeedX * 0.5));
            } else {
                palla2Y = 435;
            }

            // The same double step applies to palla1: palla1X 100 with accellerometerSpeedY 2
            // becomes 101, then 102.
            if (palla1X >= 84) {
                palla1X = (float) (palla1X + (accellerometerSpeedY * 0.5));
            } else {
                palla1X = 84;
            }

            if (palla1X <= 380) {

                palla1X = (float) (palla1X + (accellerometerSpeedY * 0.5));
            } else {
                palla1X = 380;
            }

            // The else branches above reset an out-of-range start value, but the step after them
            // can push it out again. For example, palla2Y 40 with speed 4 becomes 45, then 43, and
            // this check returns it to 45. palla2Y therefore always ends in [45, 435] and palla1X
            // in [84, 380].
            if (palla2Y < 45) {
                palla2Y = 45;
            } else if (palla2Y > 435) {
                palla2Y = 435;
            }
            if (palla1X < 84) {
                palla1X = 84;
            } else if (palla1X > 380) {
                palla1X = 380;
            }

            // Each ball keeps its other coordinate, so palla1 stays on its row and palla2 on its
            // column.
            palla1.setPosition(palla1X, palla1.getY());
            palla2.setPosition(palla2.getX(), palla2Y);

        }
    }

    /**
     * Runs right after the balls move each frame; it starts the countdown on a new contact and
     * drops it on a lost one.
     */
    private void checkCollisione() {

        if (palla1.collidesWith(palla2)) {
            toccato = true;
        } else {
            // Cancelling and clearing on separation means the next contact starts a fresh
            // 10-second countdown.
            toccato = false;
            if (tempo != null)
                tempo.cancel();

            tempo = null;

        }

        // CountDownTimer delivers its callbacks through a Handler on the thread that creates it,
        // so it is built on the UI thread, which has a Looper; onTick and onFinish therefore run
        // there too.
        if (tempo == null && toccato) {
            SceneManager.core.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Every frame before this runs posts it again; only the first starts a timer.
                    if (tempo != null)
                        return;
                    // Ticks about every 100 ms over the 10-second duration.
                    tempo = new CountDownTimer(durataTimer, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Alpha is the elapsed fraction: with 7500 ms left, (10000 - 7500) /
                            // 10000 gives 0.25.
                            verde1.setAlpha((float) (durataTimer - millisUntilFinished) / durataTimer);
                            verde2.setAlpha((float) (durataTimer - millisUntilFinished) / durataTimer);
                            verde3.setAlpha((float) (durataTimer - millisUntilFinished) / durataTimer);
                            // A 20 ms vibration on every tick gives steady feedback while contact
                            // holds.
                            VibrationSingleton.getInstance().vibra(20);

                        }

                        @Override
                        public void onFinish() {
                            SuoniSingleton.getInstance().playViolini();
                            verde1.setAlpha(1f);
                            verde2.setAlpha(1f);
                            verde3.setAlpha(1f);
                            // Unlocks the door touches in onAreaTouched; the balls, cross and
                            // markers are hidden so the door area is clear.
                            finito = true;
                            croce.setVisible(false);
                            palla1.setVisible(false);
                            palla2.setVisible(false);
                            verde1.setVisible(false);
                            verde2.setVisible(false);
                            verde3.setVisible(false);

                        }
                    };
                    tempo.start();
                }
            });
        }

    }

    /**
     * The next scene is loaded before this one is unloaded, and the level progress is recorded
     * last.
     */
    private void nextLevel() {
        SceneManager.loadScene(NUM_SCENA);
        this.unload();
        Utility.setNextLevel(NUM_SCENA);
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {
    }

    @Override
    public void onAccelerationChanged(AccelerationData pAccelerationData) {
        // Swaps the device axes and truncates: an X reading of 2.7 gives accellerometerSpeedY 2,
        // and a Y reading of 3.9 gives accellerometerSpeedX -3, which moves palla2Y from 200 to
        // 203 in one update.
        accellerometerSpeedX = -(int) pAccelerationData.getY();
        accellerometerSpeedY = (int) pAccelerationData.getX();
    }
}
