/*
 * Builds and runs the bottom bar shown in each level: a background, four slot frames, a reload
 * button, a key button and a label with the scene number, all attached to the scene given to
 * initSacca. One shared instance keeps the bar's atlases, the scene number, the listener of the
 * running scene and a per-slot state array. Because every level reuses it, each initSacca call
 * first frees what the last one loaded. initSacca must run before the slot methods, since they
 * index the frames it creates. Reload restarts the current scene through the listener. Key either
 * offers a dialog that moves to the next scene or shows how long to wait.
 */
package destiny.game100.common;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import destiny.game100.AndroidLauncher;
import destiny.game100.Glob;
import destiny.game100.R;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class SaccaSingleton {

    /**
     * Created on the first getInstance call and kept in this static field from then on, so all
     * levels share one bar object.
     */
    private static SaccaSingleton instance = null;
    /**
     * Scene number of the level that owns the bar, set by initSacca. It is the label text and the
     * index passed to SceneManager.loadScene when the key dialog moves on.
     */
    int numScena = 1;
    private BitmapTextureAtlas saccaTextureAtlas, scudoTA, reloadTextureAtlas, keyTextureAtlas;
    private TextureRegion saccaTextureRegion;
    private Sprite sacca;
    private Sprite key;
    private Sprite reload;
    /**
     * Item sprites stored per slot by inserisciOggetto. Each entry stays null until its slot is
     * filled.
     */
    Sprite oggetti[] = new Sprite[4];
    /**
     * Slot frames using a two-tile region: tile 0 is the normal look and tile 1 marks the selected
     * slot.
     */
    AnimatedSprite scudo[] = new AnimatedSprite[4];
    private SaccaListener saccaListener;
    private Font mFont;

    /**
     * Per-slot state code. initSacca sets 0; inserisciOggetto and deselezionaOggetto set 1;
     * selezionaOggetto sets 2; removeOggetto sets 4.
     */
    int selezionato[] = new int[4];

    public static SaccaSingleton getInstance() {
        if (instance == null) {
            instance = new SaccaSingleton();
        }
        return instance;
    }

    /**
     * Returns the state code of slot indice. Valid indices are 0 to 3; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getSelezionato(int indice) {
        return selezionato[indice];
    }

    /**
     * Metodo che inzializza la sacca con gli slot. Scene è il riferimento alla
     * scena corrente a cui aggiungere la sacca.
     *
     * @param scene  Scena corrente
     * @param interfaccia  Riferimento all'interfaccia generica passata come parametro
     */
    public void initSacca(final Scene scene, final SaccaListener interfaccia, int n) {
        // The listener is kept so the reload button can rebuild the scene and the key dialog can
        // unload it before the next one.
        numScena = n;
        saccaListener = interfaccia;
        // The previous bar's textures and font are given back before this bar loads its own.
        if (mFont != null) {
            saccaTextureAtlas.unload();
            scudoTA.unload();
            reloadTextureAtlas.unload();
            keyTextureAtlas.unload();
            mFont.unload();
        }
        // The factory's asset base path is a static setting, so it is set again before loading in
        // case another caller changed it.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        saccaTextureAtlas = new BitmapTextureAtlas(
                SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
        saccaTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(saccaTextureAtlas, SceneManager.core, "sacca.png", 0, 0);
        // Carico la texture
        saccaTextureAtlas.load();
        // The background sits at y 620. The frames, buttons and label below are placed from y 625
        // to 650 on top of it.
        sacca = new Sprite(0, 620, saccaTextureRegion, SceneManager.core.getVertexBufferObjectManager());
        sacca.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        sacca.setZIndex(1);
        scene.attachChild(sacca);

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

        scudoTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
                256, 128, TextureOptions.BILINEAR);
        // scudo.png is cut into 2 columns by 1 row. This gives tiles 0 and 1 from one region that
        // all four frames share.
        TiledTextureRegion scudoTR = BitmapTextureAtlasTextureRegionFactory
                .createTiledFromAsset(scudoTA, SceneManager.core, "scudo.png", 0, 0, 2, 1);
        scudoTA.load();
        // Frames are 80 px apart starting at x 85, so they land at 85, 165, 245 and 325. Each
        // slot's state is reset to 0 so no selection carries over from the previous scene.
        for (int i = 0; i < scudo.length; i++) {
            scudo[i] = new AnimatedSprite(80 * i + 85, 630, scudoTR,
                    SceneManager.core.getVertexBufferObjectManager());
            scudo[i].setZIndex(2);
            scudo[i].setCurrentTileIndex(0);
            selezionato[i] = 0;
            scene.attachChild(scudo[i]);
        }

        reloadTextureAtlas = new BitmapTextureAtlas(
                SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
        ITextureRegion reloadTR = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(reloadTextureAtlas, SceneManager.core, "reload.png", 0, 0);
        // Carico la texture
        reloadTextureAtlas.load();
        // On finger release the button shrinks to 0.7 and back over 0.2 s plus 0.2 s. When that
        // ends, the listener unloads, loads again and passes its fresh scene to
        // SceneManager.setScene. Returning true consumes the release; every other action returns
        // false.
        reload = new Sprite(400, 625, reloadTR, SceneManager.core.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_UP: {
                        SequenceEntityModifier seqMod = new SequenceEntityModifier(new ScaleModifier(0.2f, 1f, .7f), new ScaleModifier(0.2f, .7f, 1));
                        SequenceEntityModifier seqBack = new SequenceEntityModifier(
                                new IEntityModifier.IEntityModifierListener() {

                                    @Override
                                    public void onModifierStarted(
                                            IModifier<IEntity> iModifier, IEntity pItem) {
                                    }

                                    @Override
                                    public void onModifierFinished(
                                            IModifier<IEntity> iModifier, IEntity pEntity) {
                                        saccaListener.unload();
                                        saccaListener.load();
                                        SceneManager.setScene(saccaListener.run());
                                    }
                                }, seqMod);
                        registerEntityModifier(seqBack);
                        return true;
                    }
                }
                return false;
            }
        };

        reload.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        reload.setZIndex(99999);
        // In AndEngine a sprite must be registered as a touch area as well as attached, or
        // onAreaTouched is never called.
        scene.registerTouchArea(reload);
        scene.attachChild(reload);


        keyTextureAtlas = new BitmapTextureAtlas(
                SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
        ITextureRegion keyTR = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(keyTextureAtlas, SceneManager.core, "key.png", 0, 0);
        // Carico la texture

        keyTextureAtlas.load();
        // Uses the same shrink animation as reload. Here the work sits in onModifierStarted, so it
        // begins when the animation starts rather than after it.
        key = new Sprite(335, 625, keyTR, SceneManager.core.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_UP: {
                        SequenceEntityModifier seqMod = new SequenceEntityModifier(new ScaleModifier(0.2f, 1f, .7f), new ScaleModifier(0.2f, .7f, 1));
                        SequenceEntityModifier seqBack = new SequenceEntityModifier(
                                new IEntityModifier.IEntityModifierListener() {

                                    @Override
                                    public void onModifierStarted(
                                            IModifier<IEntity> iModifier, IEntity pItem) {
                                        // Nothing happens unless CoolDown reports validity.
                                        // Otherwise the minutes since the date saved by
                                        // Utility.setDate pick the dialog: with no saved date, or
                                        // more than MINUTI_ATTESA_CHIAVE minutes elapsed, the coin
                                        // dialog opens; otherwise the wait dialog opens.
                                        if (CoolDown.getSharedInstance().checkValidity()) {
                                            Date salvata = Utility.getDate();
                                            Date today = new Date();
                                            boolean mess = false;
                                            long dminutes = 0;
                                            if (salvata != null) {
                                                Calendar ultima = Calendar.getInstance();
                                                Calendar attuale = Calendar.getInstance();
                                                // Salvo i dati come Date insieme alla data corrente
                                                ultima.setTime(salvata);
                                                attuale.setTime(today);

                                                long difference = attuale.getTimeInMillis() -
                                                        ultima.getTimeInMillis();

                                                // Trovo i minuti di differenza
                                                dminutes = difference / 60000;
                                                // Integer division truncates, so 119,999 ms counts
                                                // as 1 minute. With the strict comparison, the coin
                                                // dialog needs at least MINUTI_ATTESA_CHIAVE + 1
                                                // whole minutes.
                                                if (dminutes > Costanti.MINUTI_ATTESA_CHIAVE) {
                                                    mess = true;
                                                }
                                            } else {
                                                mess = true;
                                            }

                                            if (mess) {
                                                // Android dialogs must be built on the UI thread, so
                                                // this work is posted there from the engine's
                                                // modifier callback.
                                                AndroidLauncher.istanza.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        final Dialog dialog = new Dialog(AndroidLauncher.istanza);
                                                        dialog.setTitle(AndroidLauncher.istanza.getString(R.string.magic_coins));
                                                        dialog.setContentView(R.layout.coin);

                                                        Button rateBtn = dialog.findViewById(R.id.rateBtn);
                                                        rateBtn.setOnClickListener(new View.OnClickListener() {
                                                            // Leaves the current level for the next one: the
                                                            // interstitial is requested and the wait timer
                                                            // restarted before the scene is unloaded. loadScene
                                                            // then picks the scene from numScena through its
                                                            // switch, e.g. numScena 1 selects Scene2.
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Carico l'interstiziale per quando inizio la scena
                                                                Glob.LoadGoogleinterstitial(AndroidLauncher.istanza);
                                                                // setto il nuovo target time
                                                                Utility.setDate();
                                                                // Riproduco il suono dei passi
                                                                SuoniSingleton.getInstance().playPassi();
                                                                // Scarico la scena attuale e tutti gli elementi al suo interno
                                                                saccaListener.unload();
                                                                // Saved first: the next level's initSacca sets numScena.
                                                                Utility.setNextLevel(numScena);
                                                                // Carico la scena successiva
                                                                SceneManager.loadScene(numScena);
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                        // Declining only closes the dialog and leaves the
                                                        // saved date as it was, so the offer appears again
                                                        // on the next key press.
                                                        Button noThanksBtn = dialog.findViewById(R.id.noThanksBtn);
                                                        noThanksBtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                        dialog.show();
                                                    }
                                                });
                                            } else {
                                                // dminutes is assigned more than once above, so it
                                                // is not effectively final and the Runnable cannot
                                                // capture it. This final copy is captured instead.
                                                final long mess2 = dminutes;
                                                AndroidLauncher.istanza.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        // Minutes left to wait: with a limit of 30 and 7
                                                        // minutes elapsed this is 23, and at exactly the
                                                        // limit it is 0.
                                                        long mess = Costanti.MINUTI_ATTESA_CHIAVE - mess2;
                                                        final Dialog dialog = new Dialog(AndroidLauncher.istanza);
                                                        // The title is formatted with the full wait limit;
                                                        // the body text below gets the remaining minutes.
                                                        dialog.setTitle(
                                                                String.format(AndroidLauncher.istanza.getResources().getString(R.string.time_title),
                                                                        Costanti.MINUTI_ATTESA_CHIAVE));
                                                        dialog.setContentView(R.layout.time);
                                                        TextView op = dialog.findViewById(R.id.textview);
                                                        op.setText(String.format(AndroidLauncher.istanza.getResources().getString(R.string.wait_text),
                                                                mess));

                                                        Button okBtn = dialog.findViewById(R.id.okBtn);
                                                        okBtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialog.show();

                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onModifierFinished(
                                            IModifier<IEntity> iModifier, IEntity pItem) {
                                    }
                                }, seqMod);
                        registerEntityModifier(seqBack);
                        return true;
                    }
                }
                return false;
            }


        };

        key.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        key.setZIndex(99999);
        scene.registerTouchArea(key);
        scene.attachChild(key);

         /* Font */
        mFont = FontFactory.createFromAsset(SceneManager.core.getFontManager(),
                new BitmapTextureAtlas(
                        SceneManager.core.getTextureManager(), 256, 256,
                        TextureOptions.BILINEAR), SceneManager.core.getAssets(), "U.TTF", 26, true,
                Color.WHITE);
        mFont.load();
        // The label starts at x 30 for scene numbers up to 10 and at x 20 above 10, shifting wider
        // numbers left.
        int posizioneX = 30;
        if(numScena > 10){
            posizioneX = 20;
        }
        String numberString = String.valueOf(numScena);
        Text.TextOptions textOptions = new Text.TextOptions(HorizontalAlign.CENTER);
        // The label is placed at y 650 and shows the scene number in the font loaded just above.
        Text numero = new Text(posizioneX, 650, mFont, numberString, textOptions, SceneManager.core.getVertexBufferObjectManager());

        numero.setZIndex(99999);
        numero.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(numero);
    }

    /**
     * Puts spr in slot x (0 to 3) at 50 by 50 px, at x = 85 * x + 95: 95, 180, 265 or 350. The
     * sprite is only sized and moved here, not attached to the scene. The frame is reset to tile
     * 0, so a newly filled slot never shows as selected.
     */
    public void inserisciOggetto(int x, Sprite spr) {
    	
    	selezionato[x] = 1;
        oggetti[x] = spr;
        spr.setSize(50, 50);
        spr.setPosition(85 * x + 5 + 90, 640);
        scudo[x].setCurrentTileIndex(0);
        
    }

    /**
     * Hides the slot's item and marks the slot 4. oggetti[x] must already be set by
     * inserisciOggetto, or setVisible throws NullPointerException.
     */
    public void removeOggetto(int x) {
        selezionato[x] = 4;
        oggetti[x].setVisible(false);
        scudo[x].setCurrentTileIndex(0);
    }

    /**
     * Returns slot x to state 1 and the normal tile without checking whether the slot holds an
     * item.
     */
    public void deselezionaOggetto(int x) {
        selezionato[x] = 1;
        scudo[x].setCurrentTileIndex(0);
    }

    /**
     * Sets slot x to 2 with tile 1 whatever its previous state, and drops every other slot in
     * state 2 back to 1. Afterwards only slot x is in state 2. Slots in states 0 and 4 are left
     * alone.
     */
    public void selezionaOggetto(int x) {
        for (int i = 0; i < selezionato.length; i++) {
            if (i == x) {
                selezionato[x] = 2;
                scudo[x].setCurrentTileIndex(1);
            } else {
                if (selezionato[i] == 2) {
                    selezionato[i] = 1;
                    scudo[i].setCurrentTileIndex(0);
                }
            }
        }
    }

}
