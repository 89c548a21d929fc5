/*
 * Switches the game between scenes on the AndEngine engine held by the launcher. init must run
 * first, because every other method reaches the engine through the static core field. loadScene
 * maps a scene index to a concrete scene, keeps it in prossima, loads it and passes the scene from
 * its run method to setScene. setScene slides the engine's current scene 500 px left over one
 * second, and only then does SceneSwitchListener make the new scene active.
 */
package destiny.game100.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import destiny.game100.AndroidLauncher;
import destiny.game100.scene.Scene1;
import destiny.game100.scene.Scene10;
import destiny.game100.scene.Scene11;
import destiny.game100.scene.Scene12;
import destiny.game100.scene.Scene14;
import destiny.game100.scene.Scene15;
import destiny.game100.scene.Scene17;
import destiny.game100.scene.Scene18;
import destiny.game100.scene.Scene19;
import destiny.game100.scene.Scene2;
import destiny.game100.scene.Scene20;
import destiny.game100.scene.Scene22;
import destiny.game100.scene.Scene23;
import destiny.game100.scene.Scene26;
import destiny.game100.scene.Scene27;
import destiny.game100.scene.Scene3;
import destiny.game100.scene.Scene30;
import destiny.game100.scene.Scene32;
import destiny.game100.scene.Scene33;
import destiny.game100.scene.Scene34;
import destiny.game100.scene.Scene35;
import destiny.game100.scene.Scene36;
import destiny.game100.scene.Scene38;
import destiny.game100.scene.Scene39;
import destiny.game100.scene.Scene4;
import destiny.game100.scene.Scene40;
import destiny.game100.scene.Scene6;
import destiny.game100.scene.Scene7;
import destiny.game100.scene.Scene9;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.util.modifier.IModifier;

public class SceneManager {
    /**
     * Null until init is called; every method here dereferences it.
     */
    public static AndroidLauncher core;
    /**
     * Listener of the scene most recently created by loadScene; it is replaced on each call.
     */
    public static SaccaListener prossima;
    /**
     * Set to true by loadScene and not reset anywhere in this class.
     */
    public static boolean inGame = false;

    public static void init(final AndroidLauncher core) {
        SceneManager.core = core;
        // The region factory's base path is static, so this applies to every later createFromAsset
        // call that does not set its own path.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
    }

    public static void setScene(final Scene s) {
        // The modifier is registered on the scene that is active now, so the engine must already
        // have one. The switch waits until the 1 s move from x 0 to x -500 ends, and the old scene
        // stays drawn while it slides.
        SceneManager.core.getEngine().getScene().registerEntityModifier(new MoveXModifier(1f, 0f, -500f, new SceneSwitchListener(s)));
    }

    /**
     * Holds the target scene until the slide finishes; each setScene call creates its own
     * instance.
     */
    static class SceneSwitchListener implements IEntityModifier.IEntityModifierListener {
        private final Scene scene;

        SceneSwitchListener(Scene scene) {
            this.scene = scene;
        }

        @Override
        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
        }

        @Override
        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
            // This is the only place where the active scene actually changes, after the slide has
            // run to its end.
            SceneManager.core.getEngine().setScene(scene);
        }
    }

    /**
     * Passes the texture to the engine's texture manager, which loads it; core must already be
     * set.
     */
    public static void loadTexture(final Texture t) {
        SceneManager.core.getEngine().getTextureManager().loadTexture(t);
    }

    public static void loadFont(Font f) {
        // Passes the font to the engine's font manager in the same way as loadTexture.
        SceneManager.core.getEngine().getFontManager().loadFont(f);

    }

    /**
     * Metodo che permette di caricare una specifica scena usando il numero
     * della scena. La scena viene caricata come dinamicamente come scena
     * attiva dell'engine.
     *
     * @param n Numero della scena da caricare
     * @see org.andengine.engine.Engine
     */
    public static void loadScene(int n) {
        // Set before the switch, so it is already true while the new scene is built and loaded.
        inGame = true;
        // Indices 3, 7, 11 and so on up to 39, every fourth index, also call showFullPageAD2
        // before the scene is created. Some indices share a scene class; for instance, 4 and 5
        // both create Scene6.
        switch (n) {

            case 0:
                prossima = new Scene1();
                break;
            case 1:
                prossima = new Scene2();
                break;
            case 2:
                prossima = new Scene3();
                break;
            case 3:
                AndroidLauncher.istanza.showFullPageAD2();
                prossima = new Scene4();
                break;
            case 4:
                prossima = new Scene6();
                break;
            case 5:
                prossima = new Scene6();
                break;
            case 6:
                prossima = new Scene7();
                break;
            case 7:
                AndroidLauncher.istanza.showFullPageAD2();
                prossima = new Scene9();
                break;
            case 8:
                prossima = new Scene9();
                break;
            case 9:
                prossima = new Scene10();
                break;
            case 10:
                prossima = new Scene11();
                break;
            case 11:
                AndroidLauncher.istanza.showFullPageAD2();
                prossima = new Scene12();
                break;
            case 12:
                // Controllo se c'è il sensore di accelerazione
                SensorManager sensorManager = (SensorManager) AndroidLauncher.istanza.getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
                    prossima = new Scene14();
                } else {
                    prossima = new Scene14();
                }
                break;
            case 13:
                prossima = new Scene14();
                break;
            case 14:
                prossima = new Scene15();
                break;
            case 15:
                AndroidLauncher.istanza.showFullPageAD2();
                prossima = new Scene17();
                break;
            case 16:
                prossima = new Scene17();
                break;
            case 17:
                prossima = new Scene18();
                break;
            case 18:
                prossima = new Scene19();
                break;
            case 19:
                AndroidLauncher.istanza.showFullPageAD2();
                prossima = new Scene20();
                break;
            case 20:
                prossima = new Scene22();
                break;
            case 21:
                prossima = new Scene22();
                break;
            case 22:
                prossima = new Scene23();
                break;
            case 23:
                AndroidLauncher.istanza.showFullPageAD2();
                prossima = new Scene26();
                break;
            case 24:
                prossima = new Scene26();
                break;
            case 25:
                prossima = new Scene26();
                break;
            case 26:
                prossima = new Scene27();
                break;
            case 27:
                AndroidLauncher.istanza.showFullPageAD2();
                prossima = new Scene30();
                break;
            case 28:
                prossima = new Scene30();
                break;
            case 29:
                prossima = new Scene30();
                break;
            case 30:
                prossima = new Scene32();
                break;
            case 31:
                AndroidLauncher.istanza.showFullPageAD2();
                prossima = new Scene32();
                break;
            case 32:
                prossima = new Scene33();
                break;
            case 33:
                prossima = new Scene34();
                break;
            case 34:
                prossima = new Scene35();
                break;
            case 35:
                AndroidLauncher.istanza.showFullPageAD2();
                prossima = new Scene36();
                break;
            case 36:
                prossima = new Scene38();
                break;
            case 37:
                prossima = new Scene38();
                break;
            case 38:
                prossima = new Scene39();
                break;
            case 39:
                AndroidLauncher.istanza.showFullPageAD2();
                prossima = new Scene40();
                break;
            case 40:
                prossima = new Scene40();
                break;
            // Any other index, including negative values and values above 40, falls back to
            // Scene1.
            default:
                prossima = new Scene1();
        }

        // load is called on the new scene before run, which returns the scene that setScene slides
        // in after the current one.
        prossima.load();
        SceneManager.setScene(prossima.run());
    }

}
