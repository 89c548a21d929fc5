/*
 * Runs a 4x4 sliding-tile puzzle of 15 pieces and one empty slot, followed by a two-step door
 * exit. load resets the board from a fixed starting layout, builds the sprites and places each
 * piece at the pixel spot of the slot that holds it. onAreaTouched then routes each released touch
 * on a piece to checkMovimento, which moves it into an adjacent empty slot and re-checks the
 * board. The array posizione is the shared board state that moves and checks read and write. Once
 * slots 0 to 14 hold pieces 0 to 14 in order, checkFinito locks the pieces and arms door1;
 * touching door1 arms door2, and touching door2 moves to the next level.
 */
package destiny.game100.scene;

import android.opengl.GLES20;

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
import java.util.ArrayList;
import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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
import org.andengine.util.modifier.IModifier;

public class Scene32 implements SaccaListener, Scene.IOnAreaTouchListener {
    /**
     * Scene number passed to the bag setup, the scene loader and the level-progress call.
     */
    private static int NUM_SCENA=32;

    /**
     * bg1 is the puzzle backdrop drawn behind the pieces; door1 appears pulsing once the board is
     * solved and slides away on touch, uncovering door2 drawn just beneath it (z-index 6 over 5).
     */
    Sprite bg1,door1,door2;
    private ITextureRegion mBackgroundTextureRegion;
    private BitmapTextureAtlas oggettiTA,bg1TA;
    private TiledTextureRegion oggettiTR;
    private ITextureRegion bg1TR;
    private BitmapTextureAtlas mdoor2TA;
    private ITextureRegion mdoor2TR;
    private BitmapTexture backgroundTexture;
    /**
     * Set by checkFinito when the board is solved; both door touches are ignored until it is true,
     * and init clears it on every load.
     */
    boolean finito=false;
    /**
     * One sprite per piece; sprite i shows tile i of the 4x4 tiled texture, so tile 15 is never
     * shown and one slot always stays empty.
     */
    AnimatedSprite oggetti[]=new AnimatedSprite[15];

    Scene scene;
    private BitmapTextureAtlas mDoor1TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    // Slot layout of the 4x4 board:
    //0 1 2 3
    //4 5 6 7
    //8 9 A B
    //C D E F
    // posizione[slot] holds the piece in that slot, -1 marks the empty slot
    int posizione[]=new int[16];
    /**
     * Top-left pixel of slot 0; each slot is 100 px square, so slot s sits at (39 + (s%4)*100, 120
     * + (s/4)*100), e.g. slot 6 at (239, 220).
     */
    int xSposta=39,ySposta=120;
    /**
     * Fixed starting board that init copies into posizione: it holds each piece 0 to 14 exactly
     * once and leaves the empty slot in the bottom-right corner, slot 15.
     */
    int posizioneIniziale []= {0,6,2,3,
                          10,5,11,7,
                          8,14,4,9,
           12,1,13,-1};
    public Scene32() {

    }

    /**
     * Resets the board state; it must run before the piece sprites are placed in load, because
     * posiziona reads posizione.
     */
    private void init(){
        finito=false;
        for(int i=0;i<posizioneIniziale.length;i++)
            posizione[i]=posizioneIniziale[i];
    }

    @Override
    public void load() {
        init();
        // A new Scene is built on each load, so every sprite, touch area and listener below
        // belongs to this fresh scene.
        scene = new Scene();
        SaccaSingleton.getInstance().initSacca(scene, this,NUM_SCENA);
        // Base path for the createFromAsset calls that follow; the background instead opens its
        // full asset path directly through IInputStreamOpener.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene32/");
        try {
            backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    return SceneManager.core.getAssets().open("gfx/scene32/bg.png");
                }
            });
            backgroundTexture.load();
            mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
            Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
            scene.attachChild(backgroundSprite);
            backgroundSprite.setZIndex(1);

        } catch (final IOException e1) {
            // If the background image fails to open, the trace is printed and loading goes on
            // without a background sprite.
            e1.printStackTrace();
        }
        mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
        mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door1.png",0,0);
        mDoor1TextureAtlas.load();


        bg1TA=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512,512,TextureOptions.BILINEAR);
        bg1TR= BitmapTextureAtlasTextureRegionFactory.createFromAsset(bg1TA,SceneManager.core,"bg1.jpg",0,0);
        bg1TA.load();
        bg1=new Sprite(xSposta,ySposta,bg1TR,SceneManager.core.getVertexBufferObjectManager());
        bg1.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(bg1);
        bg1.setZIndex(2);
        // The piece atlas is cut into a 4x4 grid of tiles, one tile per piece image.
        oggettiTA=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),400,400,TextureOptions.BILINEAR);
        oggettiTR=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(oggettiTA,SceneManager.core,"interno.png",0,0,4,4);
        oggettiTA.load();
        for(int i=0;i<oggetti.length;i++){
            // Each piece is first created at the slot matching its own number, then posiziona
            // moves it to the slot that holds it on the board; e.g. piece 6 starts at slot 6's
            // spot and moves to slot 1 at (139, 120).
            oggetti[i]=new AnimatedSprite(xSposta+(i%4)*100,ySposta+(i/4)*100,oggettiTR,SceneManager.core.getVertexBufferObjectManager());
            oggetti[i].setCurrentTileIndex(i);
            oggetti[i].setZIndex(1);
            posiziona(i);
            // Z-index 4 keeps the pieces above the bg1 backdrop (2) and the background (1); the
            // earlier value is overwritten before any sort.
            oggetti[i].setZIndex(4);
            // Every piece is a touch area so that onAreaTouched receives releases on it;
            // checkFinito removes these areas once the board is solved.
            scene.registerTouchArea(oggetti[i]);
            scene.attachChild(oggetti[i]);
        }
        door1=new Sprite(150,150,mDoor1TextureRegion,SceneManager.core.getVertexBufferObjectManager());
        door1.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(door1);
        // door1 stays hidden and is not a touch area until checkFinito shows and registers it.
        door1.setVisible(false);
        door1.setZIndex(6);


        scene.setOnAreaTouchListener(this);
        // The base path switches back to gfx/ so the next asset is read from the shared folder
        // instead of the scene folder; this call must come before the portanera2.png load.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        mdoor2TA=new BitmapTextureAtlas(SceneManager.core.getTextureManager(),216,512,TextureOptions.BILINEAR);
        mdoor2TR= BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA,SceneManager.core,"portanera2.png",0,0);
        mdoor2TA.load();
        door2=new Sprite(150,150,mdoor2TR,SceneManager.core.getVertexBufferObjectManager());
        door2.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
        door2.setZIndex(5);
        door2.setVisible(false);
        scene.attachChild(door2);
        // One sort after every z-index is set, since setZIndex alone does not reorder drawing.
        scene.sortChildren();
    }

    /**
     * Fills posizione with a random arrangement of pieces 0 to 14 and the empty marker -1: each
     * pass draws one remaining value at random and removes it from the list, so every value lands
     * in exactly one slot.
     */
    private void mischia(){
        ArrayList<Integer> lista=new ArrayList<>();
        for(int i=0;i<15;i++)
            lista.add(new Integer(i));
        lista.add(new Integer(-1));
        for(int i=0;i<posizione.length;i++){
            int indice=new Random().nextInt(lista.size());
            posizione[i]=lista.get(indice);
            lista.remove(indice);
        }

    }
    /**
     * Snaps a piece to the pixel spot of the slot that currently holds it, with no animation.
     */
    private void posiziona(int numeroPezzo){
        int posizioneTessera=trovaTessera(numeroPezzo);
        sposta(numeroPezzo,posizioneTessera);
    }
    /**
     * Animates a piece by a quarter turn, taking posizione[numeroPezzo] modulo 4 as its current
     * quarter and storing the next quarter back into that same entry, then re-checks the board;
     * e.g. a value of 1 turns it from 90 to 180 degrees and stores 2.
     */
    private void ruota(int numeroPezzo){
        final int indice=numeroPezzo;
        int da=posizione[numeroPezzo]%4;
        int a=(posizione[numeroPezzo]+1)%4;
        oggetti[numeroPezzo].setZIndex(2);
        scene.sortChildren();
        posizione[numeroPezzo]=a;
        // Keep rotating forward from 270 to 360 instead of spinning back to 0
        if(da==3 && a==0)
            a=4;

        // The piece grows to 1.2x while it rotates over 0.5 s; once both finish, the listener
        // shrinks it back to 1x over 0.2 s, using the final copy of the index captured above.
        oggetti[numeroPezzo].registerEntityModifier(new ParallelEntityModifier(new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

                oggetti[indice].registerEntityModifier(new ScaleModifier(0.2f,1.2f,1));
            }
        },new ScaleModifier(0.5f,1,1.2f),new RotationModifier(0.5f,da*90,a*90)));
        oggetti[numeroPezzo].setZIndex(1);
        checkFinito();
    }
    @Override
    public Scene run() {
        return scene;
    }

    @Override
    public void unload() {
        // Releases only the textures loaded in load; the scene and its sprites are not touched
        // here.
        backgroundTexture.unload();
        mDoor1TextureAtlas.unload();
        bg1TA.unload();
        oggettiTA.unload();
        mdoor2TA.unload();
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Returns true only when door1 is released while the board is solved; piece touches and
        // the door2 touch go through the else branch and return false.
        boolean consumato=true;
        for(int i=0;i<oggetti.length;i++){
            // Only the release of a touch moves a piece, so a single tap moves it at most once.
            if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP && pTouchArea==oggetti[i]) {
                checkMovimento(i);

            }
        }
        // Board solved and door1 released: door1 slides left by its own width from the
        // horizontally centred spot (minus 5 px) while fading out over 2 s, and touch handling
        // passes from door1 to door2.
        if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP && pTouchArea==door1 && finito) {
            SuoniSingleton.getInstance().playAperturaPorta();
            float door1X=(AndroidLauncher.CAMERA_WIDTH-mDoor1TextureRegion.getWidth())/2-5;
            door1.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2,door1X,door1X-mDoor1TextureRegion.getWidth()),new AlphaModifier(2,1,0)));
            scene.unregisterTouchArea(door1);
            scene.registerTouchArea(door2);
        }
        else {
            // door2 becomes a touch area only after door1 is opened, so this step can only come
            // second.
            if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP && pTouchArea==door2 && finito){
                SuoniSingleton.getInstance().playPassi();
                nextLevel();
            }
            consumato=false;
        }
        return consumato;
    }

    private void sposta(int numeroPezzo,int posizioneTessera){
        oggetti[numeroPezzo].setPosition(xSposta+(posizioneTessera%4)*100,ySposta+(posizioneTessera/4)*100);
    }

    private void anima(int numeroPezzo,int nuovaPosizione){
        // Animates a piece over 0.5 s from its current pixel position to the spot of
        // nuovaPosizione; the board array has already been updated when this runs.
        oggetti[numeroPezzo].registerEntityModifier(new MoveModifier(0.5f,oggetti[numeroPezzo].getX(),xSposta+(nuovaPosizione%4)*100,oggetti[numeroPezzo].getY(),ySposta+(nuovaPosizione/4)*100));
    }
    /**
     * Linear search of the board for the slot holding a piece; -1 means the piece is on no slot,
     * which matches no case in checkMovimento, so nothing moves.
     */
    private int trovaTessera(int numeroPezzo){
        for(int i=0;i<posizione.length;i++){
            if(posizione[i]==numeroPezzo)
                return i;
        }
        return -1;
    }
    // Tries to slide the piece into an adjacent empty slot
    private void checkMovimento(int numeroPezzo){
        int posizioneCorrente=trovaTessera(numeroPezzo);
        // Each case lists the slots directly above, left of, right of or below that slot in the
        // 4x4 grid (two to four of them); since the board has one empty slot, at most one can
        // succeed, and the first hit stops the search.
        switch(posizioneCorrente){
            case 0:
                if(checkMovimento(1,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(4,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 1:
                if(checkMovimento(0,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(2,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(5,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 2:
                if(checkMovimento(1,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(3,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(6,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 3:
                if(checkMovimento(2,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(7,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 4:
                if(checkMovimento(0,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(5,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(8,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 5:
                if(checkMovimento(1,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(4,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(6,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(9,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 6:
                if(checkMovimento(2,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(5,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(7,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(10,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 7:
                if(checkMovimento(3,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(6,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(11,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 8:
                if(checkMovimento(4,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(9,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(12,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 9:
                if(checkMovimento(5,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(8,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(10,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(13,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 10:
                if(checkMovimento(6,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(9,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(11,posizioneCorrente,numeroPezzo))
                    break;
                if(checkMovimento(14,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 11:
                if(checkMovimento(7,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(10,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(15,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 12:
                if(checkMovimento(8,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(13,posizioneCorrente,numeroPezzo))
                    break;

                break;
            case 13:
                if(checkMovimento(9,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(12,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(14,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 14:
                if(checkMovimento(10,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(13,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(15,posizioneCorrente,numeroPezzo))
                    break;
                break;
            case 15:
                if(checkMovimento(14,posizioneCorrente,numeroPezzo))
                    break;

                if(checkMovimento(11,posizioneCorrente,numeroPezzo))
                    break;
                break;
        }

    }
    /**
     * Moves the piece only if the target slot is empty: the board is updated first, then sound,
     * animation and the solved check run, and true tells the caller to stop trying other
     * neighbours. E.g. piece 13 in slot 14 with slot 15 empty gives posizione[15]=13 and
     * posizione[14]=-1.
     */
    private boolean checkMovimento(int nuovaPosizione,int posizioneCorrente,int numeroPezzo ){
        if(posizione[nuovaPosizione]==-1){
            posizione[nuovaPosizione]=numeroPezzo;
            posizione[posizioneCorrente]=-1;
            SuoniSingleton.getInstance().playAggancio(false);
            anima(numeroPezzo, nuovaPosizione);
            checkFinito();
            return true;
        }

        return false;

    }

    /**
     * Solved means slots 0 to 14 hold pieces 0 to 14; slot 15 is not checked because it must then
     * hold -1. The starting layout fails at slot 1, which holds piece 6.
     */
    private void checkFinito() {
        boolean corretto=true;
        for(int i=0;i<posizione.length-1;i++){
            if(posizione[i]!=i){
                corretto=false;
                break;
            }
        }
        if(corretto){
            SuoniSingleton.getInstance().playCampanelle();
            // Every piece stops taking touches, so the board cannot change after it is solved.
            for (Sprite oggetto : oggetti) {
                finito = true;
                scene.unregisterTouchArea(oggetto);
            }
            door1.setVisible(true);
            // door1 pulses between 1x and 1.2x, one second each way, looping until it is touched;
            // door2 is shown just below it.
            door1.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(1,1,1.2f), new ScaleModifier(1, 1.2f, 1))));
            door2.setVisible(true);
            scene.registerTouchArea(door1);
            scene.sortChildren();
        }

    }

    /**
     * Loads the next scene before recording level progress, then gives back this scene's textures.
     */
    private void nextLevel() {
        SceneManager.loadScene(NUM_SCENA);
        Utility.setNextLevel(NUM_SCENA);
        unload();
    }
}
