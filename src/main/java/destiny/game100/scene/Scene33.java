/*
 * Runs a puzzle of four stacked rotating wheels driven by a single colour-cycling button. load
 * sets each wheel to a random step of 24 degrees and starts a CountDownTimer on the UI thread that
 * advances contatore every 500 ms and recolours the button. A press on the button turns the wheel
 * whose index equals the current contatore by one step, then checkFinito tests whether every wheel
 * is back at step 0. When solved, the timer stops, the button and wheels fade, and the arrow
 * sprite door2 becomes the touch area that leads to the next level.
 */
package destiny.game100.scene;

import android.opengl.GLES20;
import android.os.CountDownTimer;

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

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.color.Color;

public class Scene33 implements SaccaListener, Scene.IOnAreaTouchListener{
    private static int NUM_SCENA=33;
    /**
     * Colour-cycle timer; created on the UI thread in load and cancelled in init, in unload and on
     * solve.
     */
    CountDownTimer tempo;
    Scene scene;
    /**
     * Index of the wheel the button currently turns, 0 to 3, advanced by each timer tick.
     */
    int contatore=0;
    BitmapTextureAtlas door2TA;
    ITextureRegion door2TR;
    BitmapTextureAtlas bottoneTA;
    ITextureRegion bottoneTR;
    private Sprite bottone;
    private Sprite door2;

    private ITextureRegion mBackgroundTextureRegion;
    private ITexture backgroundTexture;
    boolean finito=false;
    /**
     * Step of each wheel, 0 to 14; the wheel's angle is step*24, so step 0 is the solved position.
     */
    int rotazione[]=new int[4];
    private Sprite ruota[]=new Sprite[4];
    BitmapTextureAtlas ruotaTA[]=new BitmapTextureAtlas[4];
    ITextureRegion ruotaTR[]=new ITextureRegion[4];
    /**
     * All four wheels are drawn at this same spot, stacked on top of one another.
     */
    int xRuota=25,yRuota=105;

    public Scene33() {
    }

    /**
     * Cancelling the old timer here keeps a timer from a previous load from still recolouring the
     * button after a reload.
     */
    public void init(){
        finito=false;
        contatore=0;
        if(tempo!=null)
            tempo.cancel();
    }
    @Override
    public void load() {
        init();
        init();
        scene=new Scene();
        SaccaSingleton.getInstance().initSacca(scene,this,NUM_SCENA);
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene33/");
        try {
            backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    return SceneManager.core.getAssets().open("gfx/scene33/bg.png");
                }
            });
            backgroundTexture.load();
            mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
            Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
            scene.attachChild(backgroundSprite);
            backgroundSprite.setZIndex(1);

        } catch (final IOException e1) {
            e1.printStackTrace();
        }

        // Each wheel has 15 steps of 24 degrees and starts at a random step
        for(int i=0;i<ruota.length;i++){
            // Wheel i uses the image named i+1, so wheels 0 to 3 read 1.png to 4.png.
            ruotaTA[i]=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),500,500, TextureOptions.BILINEAR);
            ruotaTR[i]= BitmapTextureAtlasTextureRegionFactory.createFromAsset(ruotaTA[i],SceneManager.core,(i+1)+".png",0,0);
            ruotaTA[i].load();
            ruota[i]=new Sprite(xRuota,yRuota,ruotaTR[i],SceneManager.core.getVertexBufferObjectManager());
            ruota[i].setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
            ruota[i].setUserData(i);
            ruota[i].setZIndex(11);
            scene.attachChild(ruota[i]);
            // nextInt(15) gives a step from 0 to 14; e.g. step 5 starts the wheel at 120 degrees.
            rotazione[i]=(new Random().nextInt(15));
            ruota[i].setRotation(rotazione[i]*24);
        }
        bottoneTA=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),200,200,TextureOptions.BILINEAR);
        bottoneTR= BitmapTextureAtlasTextureRegionFactory.createFromAsset(bottoneTA,SceneManager.core,"button.png",0,0);
        bottoneTA.load();
        bottone=new Sprite(20,470,bottoneTR,SceneManager.core.getVertexBufferObjectManager());
        bottone.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
        bottone.setZIndex(11);
        scene.attachChild(bottone);
        scene.registerTouchArea(bottone);
        door2TA=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),128,256,TextureOptions.BILINEAR);
        door2TR= BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA,SceneManager.core,"freccia.png",0,0);
        door2TA.load();
        door2=new Sprite(200,220,door2TR,SceneManager.core.getVertexBufferObjectManager());
        door2.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
        door2.setZIndex(5);
        door2.setVisible(false);
        scene.attachChild(door2);

        scene.sortChildren();
        // The button colour cycles through the wheels; pressing it turns the wheel of the current colour
        SceneManager.core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // CountDownTimer needs a thread with a Looper, hence its creation on the UI
                // thread. It runs 499.5 s with a tick every 500 ms; onFinish resets the counter
                // and restarts the same timer, so the cycling goes on until it is cancelled.
                tempo=new CountDownTimer(499500,500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pre-increment then wrap: from 3 the counter becomes 4 % 4 = 0 and the
                        // button turns green; the order green, yellow, blue, pink matches wheels 0
                        // to 3.
                        contatore=++contatore%4;
                        if(contatore==0)
                            bottone.setColor(Color.GREEN);
                        else if(contatore==1)
                            bottone.setColor(Color.YELLOW);
                        else if(contatore==2)
                            bottone.setColor(Color.BLUE);
                        else if(contatore==3)
                            bottone.setColor(Color.PINK);
                    }

                    @Override
                    public void onFinish() {
                        contatore=0;
                        tempo.start();
                    }
                };
                tempo.start();
            }
        });
        scene.setOnAreaTouchListener(this);
    }

    @Override
    public Scene run() {
        return scene;
    }

    @Override
    public void unload() {
        if(tempo!=null)
            tempo.cancel();
        backgroundTexture.unload();
        for(BitmapTextureAtlas ta:ruotaTA)
            ta.unload();
        bottoneTA.unload();
        door2TA.unload();
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Reacts on press, not release; true is returned only for a button press, and the door2
        // branch returns false.
        if(pSceneTouchEvent.getAction()== TouchEvent.ACTION_DOWN) {
            if (pTouchArea==bottone) {
                SuoniSingleton.getInstance().playRuota2();
                ruota(contatore);
                checkFinito();
                return true;
            } else if (pTouchArea==door2 && finito) {
                // door2 is registered as a touch area only by checkFinito, so this branch is
                // reached only after solving.
                SuoniSingleton.getInstance().playPassi();
                nextLevel();
            }
        }
        return false;

    }

    private void checkFinito() {
        boolean corretto=true;
        // Solved when every wheel is at step 0, that is at 0 or 360 degrees.
        for(int i:rotazione){
            if(i!=0){
                corretto=false;
                break;
            }
        }
        if(corretto){
            SuoniSingleton.getInstance().playCampanelle();
            tempo.cancel();
            scene.unregisterTouchArea(bottone);
            // The button stops taking touches and fades over 2.5 s, while each wheel pulses to
            // 1.2x and back before fading out.
            bottone.registerEntityModifier(new FadeOutModifier(2.5f));
            scene.registerTouchArea(door2);
            door2.setVisible(true);
            finito=true;
            for(Sprite ruotaSprite:ruota)
                ruotaSprite.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(1,1,1.2f),new ScaleModifier(1,1.2f,1), new FadeOutModifier(2.5f)));

        }
    }

    /**
     * Advances one wheel by a step over 0.2 s; e.g. from step 14 it animates 336 to 360 degrees
     * and stores step 0.
     */
    private void ruota(int numeroRuota) {
        float da=rotazione[numeroRuota]*24;
        rotazione[numeroRuota]=(++rotazione[numeroRuota])%15;
        float a=rotazione[numeroRuota]*24;
        // Keep rotating forward to 360 instead of spinning back to 0
        if(a==0)
            a=360;
        ruota[numeroRuota].registerEntityModifier(new RotationModifier(0.2f,da,a));

    }

    /**
     * Passes this scene's number to SceneManager.loadScene and then to Utility.setNextLevel, and
     * only after those releases the textures through unload, which also cancels the timer.
     */
    private void nextLevel() {
        SceneManager.loadScene(NUM_SCENA);
        Utility.setNextLevel(NUM_SCENA);
        unload();
    }
}
