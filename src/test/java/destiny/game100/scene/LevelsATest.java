/*
 * Each test starts a level with Player.level(n), drives it with taps, drags, held touches,
 * simulated time and accelerometer readings, then checks the outcome with assertHandedOn. A run
 * that must not get through ends by passing the level still shown and 0. One helper tilts scene
 * 6's two balls into contact so that several tests can share that start. Another swaps the scene's
 * touch-area list for one that records every add and remove made with no Engine frame on the call
 * stack, so a test can require that there were none.
 */
package destiny.game100.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import destiny.game100.Player;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each level played from its start, as levels-A.md walks through it, until the next level shows
 * and the progress is stored; and the rules some of them rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsATest {

    @Test
    public void scene1TheDoorThenTheDoorBehindIt() {
        Player p = Player.level(0);
        p.tap("door1.png");
        p.tap("portanera2.png");
        p.assertHandedOn("Scene2", 1);
    }

    @Test
    public void scene2TheRingOnTheLionOpensTheDoors() {
        Player p = Player.level(1);
        // The ring is dragged from (430, 587) to (288, 408), and then both taps are needed.
        p.drag(430, 587, 288, 408); // the ring onto the lion
        p.tap(200, 300); // a door half
        p.tap(180, 240); // the black door, away from the hidden ring
        p.assertHandedOn("Scene3", 2);
    }

    @Test
    public void scene3GrassAsideThenHoldTheButtonFiveSeconds() throws Exception {
        Player p = Player.level(2);
        // Installed before any input, so every touch-area change the level makes afterwards is
        // recorded; the empty list is checked at the end.
        List<String> offThread = touchAreaChangesOffTheUpdateThread(p);
        p.drag(70, 540, 360, 560);
        p.touch(MotionEvent.ACTION_DOWN, 90, 550);
        // 5.2 s covers the five-second hold with 0.2 s to spare, so frame rounding cannot cut it
        // short.
        p.waitFor(5.2f);
        p.touch(MotionEvent.ACTION_UP, 90, 550);
        p.tap(120, 160); // the door behind the mouth
        p.assertHandedOn("Scene4", 3);
        assertEquals("[]", offThread.toString());
    }

    @Test
    public void scene3AnEarlyReleaseKeepsTheMouthShut() {
        Player p = Player.level(2);
        p.drag(70, 540, 360, 560);
        p.touch(MotionEvent.ACTION_DOWN, 90, 550);
        // The button is released after 3 s. The further 3 s bring the total past five seconds, but
        // the hold was already broken, so the mouth must still be at x 85.
        p.waitFor(3);
        p.touch(MotionEvent.ACTION_UP, 90, 550);
        p.waitFor(3);
        assertEquals(85, p.find("bocca.png").getX(), 0.5f);
        p.tap(120, 160);
        p.assertHandedOn("Scene3", 0);
    }

    @Test
    public void scene4AShakeOpensTheDoor() throws Exception {
        Player p = Player.level(3);
        List<String> offThread = touchAreaChangesOffTheUpdateThread(p);
        // The shake and the door it opens are expected to change touch areas only from inside
        // Engine calls.
        p.shake();
        p.tap("portanera2.png");
        p.assertHandedOn("Scene6", 4);
        assertEquals("[]", offThread.toString());
    }

    @Test
    public void scene4NeitherASmallTiltNorASingleJoltOpensTheDoor() {
        Player p = Player.level(3);
        // Small tilts around resting gravity (9.81 on z), then after a second a single jolt of 20
        // on x; none of these may slide shakedoor.png from x 140.
        p.accelerometer(0, 0, 9.81f);
        p.accelerometer(3, 2, 9.3f);
        p.accelerometer(-2, 4, 8.8f);
        p.accelerometer(0, 0, 9.81f);
        p.waitFor(1);
        p.accelerometer(20, 0, 9.81f);
        p.accelerometer(0, 0, 9.81f);
        p.waitFor(1);
        assertEquals(140, p.find("shakedoor.png").getX(), 0.5f);
        p.tap("portanera2.png");
        p.assertHandedOn("Scene4", 0);
    }

    /**
     * From now on notes each change of the scene's touch areas made off the engine's thread (its
     * frames and the touches it hands on), as from an Android timer or sensor callback.
     */
    private static List<String> touchAreaChangesOffTheUpdateThread(Player p) throws ReflectiveOperationException {
        List<String> off = new ArrayList<>();
        // Reaches AndEngine's private mTouchAreas field of Scene by reflection.
        Field f = Scene.class.getDeclaredField("mTouchAreas");
        f.setAccessible(true);
        // The replacement starts as a copy, so areas already registered stay in place. Only
        // add(Object) and remove(Object) are recorded.
        f.set(p.scene(), new ArrayList<Object>((List<?>) f.get(p.scene())) {
            @Override
            public boolean add(Object area) {
                note("register");
                return super.add(area);
            }

            @Override
            public boolean remove(Object area) {
                note("unregister");
                return super.remove(area);
            }

            private void note(String change) {
                // A change counts as on the engine's thread when any frame of the current stack
                // belongs to Engine, such as its update or its touch dispatch.
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    if (e.getClassName().equals(Engine.class.getName())) {
                        return;
                    }
                }
                off.add(change);
            }
        });
        return off;
    }

    private static void scene6TiltTheBallsTogether(Player p) {
        // The ball further left is the one tilted across; the other is the one tilted toward the
        // top.
        Sprite a = p.find("ball1.png", 0), b = p.find("ball1.png", 1);
        Sprite across = a.getX() < b.getX() ? a : b, down = across == a ? b : a;
        p.accelerometer(2, 0, 9.5f); // left edge lowered
        // Each phase is capped: 200 frames of 0.016 s (3.2 s) for x to reach 222, then 400 frames
        // (6.4 s) for y to fall to 127. A ball that never moves therefore fails the collision
        // assert instead of hanging the test.
        for (int i = 0; i < 200 && across.getX() < 222; i++) {
            p.waitFor(0.016f);
        }
        p.accelerometer(0, -2, 9.5f); // top edge lowered
        for (int i = 0; i < 400 && down.getY() > 127; i++) {
            p.waitFor(0.016f);
        }
        // The resting reading stops the balls where they meet.
        p.accelerometer(0, 0, 9.81f);
        assertTrue(across.collidesWith(down));
    }

    @Test
    public void scene6TiltTheBallsTogetherForTenSeconds() {
        Player p = Player.level(5);
        scene6TiltTheBallsTogether(p);
        // 10.5 s outlasts the ten-second countdown with the balls still touching; only then do the
        // two taps on (168, 179) get through.
        p.waitFor(10.5f);
        p.tap(168, 179);
        p.tap(168, 179);
        p.assertHandedOn("Scene7", 6);
    }

    @Test
    public void scene6AReloadStartsTheBallsAndTheCountdownAfresh() {
        Player p = Player.level(5);
        scene6TiltTheBallsTogether(p);
        p.waitFor(5);
        // The reload comes 5 s into the countdown, and the 1.5 s wait lets the level rebuild.
        p.tap("reload.png");
        p.waitFor(1.5f);
        Sprite a = p.find("ball1.png", 0), b = p.find("ball1.png", 1);
        Sprite across = a.getX() < b.getX() ? a : b;
        p.accelerometer(2, 0, 9.5f);
        float x = across.getX();
        // 0.48 s / 0.016 s = 30 frames. At 2 px a frame the left ball must move 60 px (±2), so the
        // balls move again from their fresh positions.
        p.waitFor(0.48f); // 30 frames of 2 px
        assertEquals(x + 60, across.getX(), 2);
        p.accelerometer(0, 0, 9.81f);
        // Ten seconds after contact would have passed had the countdown survived the reload, so
        // the door must stay shut.
        p.waitFor(5); // the countdown before the reload would have ended
        p.tap(168, 179);
        p.tap(168, 179);
        p.assertHandedOn("Scene6", 0);
    }

    @Test
    public void scene6FramesAheadOfTheUiThreadStartOneCountdown() throws InterruptedException {
        Player p = Player.level(5);
        scene6TiltTheBallsTogether(p);
        p.accelerometer(-2, 0, 9.5f); // apart again
        p.waitFor(1);
        p.accelerometer(2, 0, 9.5f);
        // On a phone the engine runs its frames on a thread of its own, ahead of the UI thread.
        Thread engine = new Thread(() -> {
            for (int i = 0; i < 60; i++) {
                p.launcher.getEngine().onUpdate(0.016f);
            }
        });
        engine.start();
        engine.join();
        // Separating the balls must stop the one countdown those frames started. If a second one
        // had been started, it would open the door at the taps below.
        p.accelerometer(-2, 0, 9.5f); // apart before the countdown ends
        p.waitFor(1);
        p.accelerometer(0, 0, 9.81f);
        p.waitFor(10.5f);
        p.tap(168, 179);
        p.tap(168, 179);
        p.assertHandedOn("Scene6", 0);
    }

    @Test
    public void scene7ShakeAndColourTheStars() {
        Player p = Player.level(6);
        p.shake();
        // Top-left corners of the nine stars. Each is tapped 20 px in from its corner as many
        // times as taps[i] says; for example, star 3 at (35, 100) is tapped three times at (55,
        // 120).
        int[][] stars = {{35, 427}, {35, 318}, {35, 212}, {35, 100}, {200, 100}, {360, 100}, {360, 212}, {360, 318}, {360, 427}};
        int[] taps = {0, 1, 2, 3, 1, 3, 0, 2, 1};
        for (int i = 0; i < stars.length; i++) {
            for (int t = 0; t < taps[i]; t++) {
                p.tap(stars[i][0] + 20, stars[i][1] + 20);
            }
        }
        // The same spot is tapped twice, once per door.
        p.tap(160, 240);
        p.tap(160, 240);
        p.assertHandedOn("Scene9", 7);
    }

    /**
     * Builds the path up to the bars: the fire dies down after the shake, the devil takes two
     * taps, the cauldron needs 2 s to lift, and the key is taken, selected in the bag's first slot
     * (120, 665) and used on the bars.
     */
    private static Player scene9BarsAside() {
        Player p = Player.level(8);
        p.shake();
        p.waitFor(2.2f); // the fire dies down
        p.tap(230, 200);
        p.tap(230, 200); // the devil, twice
        p.tap(400, 500); // the cauldron lifts
        p.waitFor(2);
        p.tap(410, 560); // the key under it
        p.tap(120, 665); // the key in the bag, selected
        p.tap(200, 140); // the bars
        return p;
    }

    @Test
    public void scene9FireDevilCauldronKeyBarsAndDoors() {
        Player p = scene9BarsAside();
        p.tap(200, 140); // the barred door
        p.tap(200, 140); // the black door
        p.assertHandedOn("Scene10", 9);
    }

    @Test
    public void scene9AReloadPutsTheBarsBack() {
        Player p = scene9BarsAside();
        // After the reload and its 1.5 s, the bars are back, so the two taps that opened the doors
        // before must leave the level in place.
        p.tap("reload.png");
        p.waitFor(1.5f);
        p.tap(200, 140);
        p.tap(200, 140);
        p.assertHandedOn("Scene9", 0);
    }

    @Test
    public void scene10PaintThePanelsWithTheBrush() {
        Player p = Player.level(9);
        p.tap(100, 500); // the brush
        p.tap(120, 665); // selected in the bag
        // With the brush selected, three panels are painted, and then the door takes two taps.
        p.tap(277, 250);
        p.tap(190, 330);
        p.tap(277, 420);
        p.tap(160, 200);
        p.tap(160, 200);
        p.assertHandedOn("Scene11", 10);
    }

    @Test
    public void scene10StrayTapsKeepTheDoorShut() {
        Player p = Player.level(9);
        p.tap(160, 200); // the closed door
        p.tap(277, 250); // a panel, without the brush
        p.assertHandedOn("Scene10", 0);
    }

    @Test
    public void scene11TheDoorThenTheBlackDoor() {
        Player p = Player.level(10);
        p.tap("door1.png");
        p.tap("portanera2.png");
        p.assertHandedOn("Scene12", 11);
    }

    @Test
    public void scene12HammerBottlesKnifeSpiderThenTheDoors() {
        Player p = Player.level(11);
        p.tap("martello.png");
        p.tap(120, 665);
        // Five taps at x 135, 195, 255, 315 and 375, all at y 105.
        for (int x = 135; x <= 375; x += 60) {
            p.tap(x, 105); // the five bottles, over the ceiling panel
        }
        p.waitFor(5.2f); // the knife drops
        p.tap("coltello.png");
        // The knife is only in the bag here, so the spider must not give way.
        p.tap(225, 275); // the spider, the knife not selected
        p.assertHandedOn("Scene12", 0);
        // (205, 665) is the bag's second slot, holding the knife after the hammer.
        p.tap(205, 665);
        for (int i = 0; i < 3; i++) {
            p.tap(225, 275);
        }
        // door1 and door2 sit at the same spot; only the second tap hands on.
        p.tap(260, 300); // door1
        p.assertHandedOn("Scene12", 0);
        p.tap(260, 300); // door2
        p.assertHandedOn("Scene14", 12);
    }

    @Test
    public void scene14AShakeOpensTheDoor() {
        Player p = Player.level(13);
        p.shake();
        p.tap("portanera2.png");
        p.assertHandedOn("Scene15", 14);
    }

    /**
     * The signs that, all toggled on after the sun, open Scene15's door.
     */
    private static final String[] SIX_SIGNS = {"aries.png", "gemini.png", "cancer.png", "libra.png", "sagittarius.png", "pisces.png"};

    /**
     * Takes sole.png, selects it in the bag and uses it on sole_1.png.
     */
    private static Player scene15SunUsedOnTheSun() {
        Player p = Player.level(14);
        p.tap("sole.png");
        p.tap(120, 665);
        p.tap("sole_1.png");
        return p;
    }

    @Test
    public void scene15TheSunThenSixSigns() {
        Player p = scene15SunUsedOnTheSun();
        for (String sign : SIX_SIGNS) {
            p.tap(sign);
        }
        p.tap(185, 240);
        p.assertHandedOn("Scene17", 15);
    }

    @Test
    public void scene15ASeventhSignKeepsTheDoorShut() {
        Player p = scene15SunUsedOnTheSun();
        // taurus.png toggled on makes seven signs. The door stays shut until the second taurus tap
        // toggles it off, leaving exactly the six.
        p.tap("taurus.png");
        for (String sign : SIX_SIGNS) {
            p.tap(sign);
        }
        p.tap(185, 240);
        p.assertHandedOn("Scene15", 0);
        p.tap("taurus.png"); // off again: exactly the six
        p.tap(185, 240);
        p.assertHandedOn("Scene17", 15);
    }
}
