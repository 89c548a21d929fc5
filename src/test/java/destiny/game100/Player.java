/*
 * Runs the game under Robolectric and acts as the phone. It builds the launcher activity and
 * injects touches, scaled from a 480 by 800 camera space, onto the render view. It also sends back
 * keys and accelerometer readings, clicks dialog buttons and advances the main looper's clock.
 * screen renders the visible scene tree, the dialog, new toasts and started activities as text; it
 * keeps the toast count and the last scene name between calls, so each toast prints once. level
 * loads a level directly and records the textures it added, which assertHandedOn later checks were
 * released.
 */
package destiny.game100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appnameservice.AppNameService;
import destiny.game100.common.SceneManager;
import destiny.game100.common.SuoniSingleton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.ParallaxBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.util.color.Color;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: starts the game as Android would and does what the phone does (touches on the
 * render view at camera coordinates, back key, accelerometer, dialog clicks, the passing of time),
 * and prints what the screen holds. The start runs it on standard input; tests call it directly.
 */
public class Player {
    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher launcher;
    /**
     * A simulated accelerometer, added to the sensor service in the constructor, so a level asking
     * for the default accelerometer gets this one.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * How many toasts had been shown when screen last printed; screen prints only the ones after
     * it.
     */
    private int toasts;
    /** The scene last printed and its name: the old level keeps it while the next slides in. */
    private Scene lastScene;
    private String lastName;
    /** The textures that the level of level() loaded. */
    private Set<ITexture> levelTextures;

    private Player() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Added before the activity is built, so the sensor exists for any listener registered
        // from then on.
        shadowOf(sensors).addSensor(accelerometer);
        // The phone's wall clock reads today's date, as System.currentTimeMillis() does in the game.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // setup takes the activity through create, start and resume, as a launch would.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        // Toasts from before this start are not reported by screen.
        toasts = ShadowToast.shownToastCount();
        // A short wait lets the tasks posted during start-up run.
        waitFor(0.1f);
    }

    /** The game as it starts: the menu. */
    public static Player start() {
        return new Player();
    }

    /** The game started and the level of this index loaded as the map and Continue load it. */
    public static Player level(int index) {
        Player p = new Player();
        // The texture sets before and after loading differ by exactly what this level loaded.
        Set<ITexture> before = p.textures();
        SceneManager.loadScene(index);
        p.levelTextures = p.textures();
        p.levelTextures.removeAll(before);
        // Set by hand, since loadScene is called directly here and not from the menu.
        AndroidLauncher.inMenu = false;
        // Waits past the 1 s slide, so the level is current.
        p.waitFor(1.2f);
        return p;
    }

    public Scene scene() {
        return launcher.getEngine().getScene();
    }

    public void waitFor(float seconds) {
        // idleFor moves the main looper's clock forward and runs every task that falls due, so
        // uptimeMillis advances too; this is how game time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    public void touch(int action, float x, float y) {
        View view = renderView(launcher.getWindow().getDecorView());
        // Scales camera coordinates to view pixels: a 960 by 1600 view gives sx = sy = 2, so
        // camera point 240,400 lands on 480,800. Before layout the view has zero size, and
        // coordinates pass through unscaled.
        float sx = view.getWidth() > 0 ? view.getWidth() / 480f : 1, sy = view.getHeight() > 0 ? view.getHeight() / 800f : 1;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x * sx, y * sy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // A short idle runs whatever the event posted before the next event is sent.
        waitFor(0.02f);
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the centre of the k-th visible sprite showing this image file. */
    public void tap(String image, int k) {
        float[] c = centre(find(image, k));
        tap(c[0], c[1]);
    }

    public void tap(String image) {
        tap(image, 0);
    }

    /** DOWN, MOVEs of at most 15 px (a dragged sprite follows the finger), UP. */
    public void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // Example: from 0,0 to 30,40 the distance is 50, so n = 4 moves of 12.5 px, the last
        // ending at 30,40.
        int n = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / 15);
        for (int i = 1; i <= n; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    public Sprite find(String image) {
        return find(image, 0);
    }

    public Sprite find(String image, int k) {
        List<Sprite> found = new ArrayList<>();
        // Only sprites in visible subtrees count, in depth-first child order, which fixes what k
        // means.
        for (IEntity e : visible(scene())) {
            if (e instanceof Sprite && shows((Sprite) e, image)) {
                found.add((Sprite) e);
            }
        }
        if (k >= found.size()) {
            throw new IllegalArgumentException("no sprite " + image + "#" + k + " on screen");
        }
        return found.get(k);
    }

    public float[] centre(IEntity e) {
        // Adds the positions of all parents, so the centre is in scene coordinates.
        float x = e.getX() + e.getWidth() / 2, y = e.getY() + e.getHeight() / 2;
        for (IEntity p = e.getParent(); p != null; p = p.getParent()) {
            x += p.getX();
            y += p.getY();
        }
        return new float[] {x, y};
    }

    /** The level stored as passed: "livello" in the preferences "dati". */
    public int progress() {
        // Reads 0 when nothing has been stored.
        return launcher.getSharedPreferences("dati", 0).getInt("livello", 0);
    }

    /**
     * After the 1 s slide the next level is current and the level passed is stored; a level that
     * handed on has given back the textures it loaded.
     */
    public void assertHandedOn(String next, int level) {
        waitFor(1.2f);
        String screen = screen();
        assertTrue(screen, screen.startsWith("scene " + next + "\n"));
        assertEquals(level, progress());
        // The texture check runs only for a Player made by level, the only place levelTextures is
        // set.
        if (level > 0 && levelTextures != null) {
            // What survives retainAll is the set of this level's textures that are still loaded.
            levelTextures.retainAll(textures());
            assertEquals("textures still loaded", 0, levelTextures.size());
        }
    }

    /** The textures that the engine holds loaded. */
    public Set<ITexture> textures() {
        try {
            Field f = TextureManager.class.getDeclaredField("mTexturesLoaded");
            f.setAccessible(true);
            // Copied into a new set, so later loads and unloads don't change the result, and
            // callers may edit it, as level does.
            return new HashSet<>((Set<ITexture>) f.get(launcher.getEngine().getTextureManager()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How often the bell (campana.ogg) has played. */
    public static int bells() {
        try {
            Field f = SuoniSingleton.class.getDeclaredField("campana");
            f.setAccessible(true);
            // Reads the private campana sound and returns how many times it has played.
            return ((Sound) f.get(SuoniSingleton.getInstance())).getPlayCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public void back() {
        // Both down and up are sent, as a real key press has both.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(0.02f);
    }

    public void accelerometer(float x, float y, float z) {
        SensorManager sensors = (SensorManager) launcher.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, z})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        // 50 ms between readings keeps a series of them within a shake's 200 ms gap.
        waitFor(0.05f);
    }

    /** Strong movements back and forth, as a hand shaking the phone. */
    public void shake() {
        // Traced through ShakeEventListener: after the baseline of 0, the x changes are 20, 40,
        // 40, 40 and 20. All are at least 10 and 50 ms apart, so the third one triggers a shake;
        // the last two start a new run that never reaches three.
        for (float x : new float[] {0, 20, -20, 20, -20, 0}) {
            accelerometer(x, 0, 9.81f);
        }
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it shows; after a dismiss this returns
        // null.
        return d != null && d.isShowing() ? d : null;
    }

    /** Clicks the button of the showing dialog whose text is this. */
    public void click(String text) {
        for (View v : views(dialog().getWindow().getDecorView())) {
            // contentEquals compares against the CharSequence a TextView holds, whether styled or
            // not.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                // Clicks the first view with this text found depth-first, title and message
                // included.
                v.performClick();
                waitFor(0.02f);
                return;
            }
        }
        throw new IllegalArgumentException("no button " + text);
    }

    /** What the screen holds: visible sprites and texts, the dialog, new toasts and activities. */
    public String screen() {
        StringBuilder sb = new StringBuilder("scene " + name(scene()) + "\n");
        List<IEntity> shown = new ArrayList<>();
        // Parallax layers print first, since they belong to the background and are not scene
        // children.
        if (scene().getBackground() instanceof ParallaxBackground) {
            for (ParallaxBackground.ParallaxEntity layer : ((ParallaxBackground) scene().getBackground()).getParallaxEntities()) {
                shown.add(layer.getEntity());
            }
        }
        shown.addAll(visible(scene()));
        for (IEntity e : shown) {
            // Fully transparent entities are left out, since nothing of them shows.
            if (e.getAlpha() == 0) {
                continue;
            }
            float[] c = centre(e);
            // Prints the top-left corner: a 100 by 50 sprite centred at 240,400 reads at 190,375
            // size 100x50.
            String at = String.format(" at %.0f,%.0f size %.0fx%.0f", c[0] - e.getWidth() / 2, c[1] - e.getHeight() / 2, e.getWidth(), e.getHeight());
            if (e instanceof Text) {
                sb.append("  text '").append(((Text) e).getText()).append("'").append(at).append('\n');
            } else if (e instanceof Sprite) {
                String image = ((Sprite) e).getTextureRegion().getAssetPath();
                // A texture region with no asset path prints as background.
                sb.append("  ").append(image == null ? "background" : image).append(at);
                if (e instanceof AnimatedSprite) {
                    sb.append(" tile ").append(((AnimatedSprite) e).getCurrentTileIndex());
                }
                // floorMod keeps the angle within 0 to 359: a rotation of -90 prints as rot 270.
                int rot = Math.floorMod(Math.round(e.getRotation()), 360);
                if (rot != 0) {
                    sb.append(" rot ").append(rot);
                }
                Color col = e.getColor();
                if (col.getRed() != 1 || col.getGreen() != 1 || col.getBlue() != 1) {
                    // Example: red 1, green 0.5, blue 0 prints as colour #ff8000, since 0.5 x 255
                    // rounds to 128.
                    sb.append(String.format(" colour #%02x%02x%02x", Math.round(col.getRed() * 255), Math.round(col.getGreen() * 255), Math.round(col.getBlue() * 255)));
                }
                sb.append('\n');
            }
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("dialog '").append(shadowOf(d).getTitle()).append("'\n");
            for (View v : views(d.getWindow().getDecorView())) {
                if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                    sb.append("  ").append(v.isClickable() ? "button '" : "text '").append(((TextView) v).getText()).append("'\n");
                }
            }
        }
        // Advances toasts to the shown total, so each new toast prints once.
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            sb.append("toast '").append(ShadowToast.getTextOfLatestToast()).append("'\n");
        }
        // Each started intent is taken off the queue, so it prints once. An explicit intent prints
        // its class, an implicit one its action and data.
        for (Intent i; (i = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            sb.append("started ").append(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData()).append('\n');
        }
        if (launcher.isFinishing()) {
            sb.append("launcher finished\n");
        }
        return sb.toString();
    }

    /** The level, map or menu whose scene this is. */
    private String name(Scene s) {
        // The level SceneManager last loaded gives its own class name. Any other scene keeps the
        // previous name while it stays current. A scene seen for the first time is named
        // ContinueMenu if firstScreen runs it, and menu otherwise.
        if (SceneManager.prossima != null && SceneManager.prossima.run() == s) {
            lastName = SceneManager.prossima.getClass().getSimpleName();
        } else if (s != lastScene) {
            lastName = launcher.firstScreen != null && launcher.firstScreen.run() == s ? "ContinueMenu" : "menu";
        }
        lastScene = s;
        return lastName;
    }

    private static List<IEntity> visible(IEntity e) {
        List<IEntity> out = new ArrayList<>();
        // An invisible entity hides its whole subtree, so its children are not visited.
        for (int i = 0; i < e.getChildCount(); i++) {
            IEntity c = e.getChildByIndex(i);
            if (c.isVisible()) {
                out.add(c);
                out.addAll(visible(c));
            }
        }
        return out;
    }

    private static boolean shows(Sprite s, String image) {
        String path = s.getTextureRegion().getAssetPath();
        // The slash keeps play.png from matching a path such as replay.png.
        return path != null && (path.equals(image) || path.endsWith("/" + image));
    }

    private static RenderSurfaceView renderView(View v) {
        for (View c : views(v)) {
            if (c instanceof RenderSurfaceView) {
                return (RenderSurfaceView) c;
            }
        }
        throw new IllegalStateException("no render view");
    }

    private static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    public static void main(String[] args) {
        // Runs Console under JUnit, so the Robolectric runner sets up the simulated Android.
        Result result = JUnitCore.runClasses(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the session ended without failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The start: commands from standard input, the screen printed after each. */
    @RunWith(RobolectricTestRunner.class)
    public static class Console {
        @Test
        public void play() throws Exception {
            // The receiver is started first, so the first-start name report has somewhere to go.
            AppNameService service = new AppNameService(8377);
            Player p = Player.start();
            System.out.print(p.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Reads commands until the end of input or quit.
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] w = line.trim().split("\\s+");
                try {
                    p.command(w);
                } catch (RuntimeException e) {
                    // A failing command prints its message after ! and the session goes on.
                    System.out.println("! " + e.getMessage());
                }
                System.out.print(p.screen());
            }
            service.stop();
        }
    }

    void command(String[] w) {
        switch (w[0]) {
            case "tap":
            case "down":
            case "move":
            case "up":
                // A single argument names an image, with an optional #k picking the k-th match
                // (play.png#1 is the second). Two arguments are camera coordinates.
                float[] at = w.length == 2 ? centre(find(w[1].split("#")[0], w[1].contains("#") ? Integer.parseInt(w[1].split("#")[1]) : 0))
                        : new float[] {Float.parseFloat(w[1]), Float.parseFloat(w[2])};
                if (w[0].equals("tap")) {
                    tap(at[0], at[1]);
                } else {
                    // down, move and up send one event each, so a drag can be built by hand.
                    touch(w[0].equals("down") ? MotionEvent.ACTION_DOWN : w[0].equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, at[0], at[1]);
                }
                break;
            case "wait":
                waitFor(Float.parseFloat(w[1]));
                break;
            case "back":
                back();
                break;
            case "shake":
                shake();
                break;
            case "tilt":
                accelerometer(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]));
                break;
            case "click":
                click(String.join(" ", java.util.Arrays.copyOfRange(w, 1, w.length)));
                break;
            case "show":
            // An empty line trims and splits to one empty word; like show, it just reprints the
            // screen.
            case "":
                break;
            default:
                // An unknown command throws, and the loop in Console prints the message.
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }
}
