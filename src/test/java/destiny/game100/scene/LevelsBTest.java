/*
 * Plays Scene17 to Scene30, each from Player.level(n), where n is one less than the scene's
 * number. Small helpers hold the shared steps: tapAll taps a folder's images in a given order,
 * down presses without lifting, turnDoor taps the Scene30 door with pauses, drag moves a key by
 * its centre, and assertStillOn waits 1.1 s before reading the scene name off the screen dump.
 * Scene20 tests share a setup that brings the level to the point where the sword can be held.
 */
package destiny.game100.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import destiny.game100.Player;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels Scene17 to Scene30 (walkthroughs in levels-B.md): each played from its start to the next level. */
@RunWith(RobolectricTestRunner.class)
public class LevelsBTest {

    @Test
    public void scene17NineButtonsInOrderOpenTheDoor() {
        Player p = Player.level(16);
        // Kept across the hand-off. Its tile index must not change during 3 s after Scene18 shows,
        // so the level left stops animating.
        AnimatedSprite riferimento = (AnimatedSprite) p.find("riferimento.png");
        tapAll(p, "scene17/", "1 2 3 4 5 6 7 8 9");
        // A button tap after the full sequence must not be taken as a door tap.
        p.tap("scene17/5.png"); // a button, not the door
        assertStillOn(p, "Scene17");
        // Only ACTION_DOWN is sent, so each door must react on the press itself.
        down(p, 235, 350); // door1, off the buttons
        down(p, 235, 350); // door2 behind it
        p.assertHandedOn("Scene18", 17);
        int tile = riferimento.getCurrentTileIndex();
        p.waitFor(3);
        assertEquals("the level left still turns its tiles", tile, riferimento.getCurrentTileIndex());
    }

    @Test
    public void scene18CodeThenBombOpensTheWay() {
        Player p = Player.level(17);
        tapAll(p, "scene18/", "3 5 9 7 1");
        p.waitFor(3.5f); // ticks, then the explosion makes door2 touchable
        down(p, 255, 470); // door2, below the number grid
        p.assertHandedOn("Scene19", 18);
    }

    @Test
    public void aWrongTapStartsTheCodeAgainAndDoesNotCountAsAFirstStep() {
        Player p = Player.level(16);
        // The first "1 2" is correct, and then "1" is wrong and restarts the code. That "1" must
        // not count as step one, so the "2 3 ... 9" that follows is wrong again and the doors stay
        // shut. The clean run afterwards still opens them.
        tapAll(p, "scene17/", "1 2 1 2 3 4 5 6 7 8 9");
        down(p, 235, 350);
        down(p, 235, 350);
        assertStillOn(p, "Scene17");
        tapAll(p, "scene17/", "1 2 3 4 5 6 7 8 9");
        down(p, 235, 350);
        down(p, 235, 350);
        p.assertHandedOn("Scene18", 17);

        p = Player.level(17);
        // The same rule holds for Scene18: after "3 5", the second "3" restarts, and "5 9 7 1" is
        // not a correct code.
        tapAll(p, "scene18/", "3 5 3 5 9 7 1");
        p.waitFor(3.5f);
        down(p, 255, 470);
        assertStillOn(p, "Scene18");
    }

    @Test
    public void scene19ThreeBluePetalsOpenTheDoor() {
        Player p = Player.level(18);
        down(p, 240, 208); // petal 0
        down(p, 348, 299); // petal 2
        down(p, 132, 299); // petal 7
        down(p, 235, 320); // door1 slides away
        // door1's slide is given 2.1 s before door2 can be pressed.
        p.waitFor(2.1f);
        down(p, 235, 320); // door2
        p.assertHandedOn("Scene20", 19);
    }

    @Test
    public void scene20KnifeShieldsAndSwordOpenTheGates() {
        Player p = scene20AtTheSword();
        // The sword is held 3.2 s, past its three seconds.
        down(p, 230, 230); // hold the sword 3 s
        p.waitFor(3.2f);
        p.touch(MotionEvent.ACTION_UP, 230, 230);
        p.tap(150, 240); // inner doors open
        down(p, 300, 230); // door2
        p.assertHandedOn("Scene22", 20);
    }

    @Test
    public void scene20SwordLetGoTooSoonLeavesTheInnerDoorsShut() {
        Player p = scene20AtTheSword();
        down(p, 230, 230);
        p.waitFor(2);
        p.touch(MotionEvent.ACTION_UP, 230, 230);
        p.waitFor(2);
        p.tap(150, 240);
        down(p, 300, 230);
        assertStillOn(p, "Scene20");
    }

    @Test
    public void scene22SixScrollsTurnedOpenTheLibrary() {
        Player p = Player.level(21);
        // tile centres (x+39, y+50) of scrolls 0, 1, 4 (row y 220) and 5, 7, 9 (row y 350)
        for (float[] s : new float[][] {{59, 270}, {139, 270}, {439, 270}, {59, 400}, {239, 400}, {439, 400}}) {
            p.tap(s[0], s[1]);
        }
        down(p, 228, 330); // library slides away
        p.waitFor(2.1f);
        // This press lands on the library's old spot after it has slid away; it must not bring the
        // library back.
        down(p, 60, 300); // where the library now lies, off door2: it stays open
        p.waitFor(0.5f);
        assertTrue(p.screen(), !p.screen().contains("library.png"));
        down(p, 255, 340); // door2
        p.assertHandedOn("Scene23", 22);
    }

    @Test
    public void scene23BallsInPlaceOpenTheDoor() {
        Player p = Player.level(22);
        int[] x = {220, 90, 140, 315, 360, 220}, y = {152, 255, 420, 420, 255, 290};
        // Thirteen moves; each tap hits a ball's centre, 28 px in from its slot corner, and 0.6 s
        // lets the move finish before the next tap.
        for (int slot : new int[] {0, 1, 2, 5, 3, 4, 0, 1, 5, 3, 4, 0, 5}) {
            p.tap(x[slot] + 28, y[slot] + 28); // the ball in that slot moves to the free one
            p.waitFor(0.6f);
        }
        down(p, 235, 310); // door1 slides away
        p.waitFor(2.1f);
        down(p, 255, 340); // door2
        p.assertHandedOn("Scene26", 23);
    }

    @Test
    public void scene26StonesInOrderOpenTheDoor() {
        Player p = Player.level(25);
        for (char move : "LLRRLL".toCharArray()) {
            p.tap(move == 'L' ? 90 : 370, 116); // the stone in the left or right end slot
            // The repeated tap arrives mid-turn and must be ignored; 1.6 s lets the turn end.
            p.tap(move == 'L' ? 90 : 370, 116); // again while it turns: no second turn
            p.waitFor(1.6f);
        }
        down(p, 245, 360); // door1 slides away
        p.waitFor(2.1f);
        down(p, 240, 360); // door2
        p.assertHandedOn("Scene27", 26);
    }

    @Test
    public void scene27TilesTurnedUprightOpenTheDoor() {
        Player p = Player.level(26);
        List<Sprite> tiles = new ArrayList<>();
        for (int k = 0; k < 16; k++) {
            tiles.add(p.find("puzzle.jpg", k));
        }
        for (Sprite tile : tiles) {
            // The centre is taken once; tapping turns the tile, and the taps keep hitting the same
            // point.
            float[] c = p.centre(tile);
            // round(rotation / 90) quarter turns are already made, and taps bring the total to
            // four. For example, 270° gives 3, so one tap; 0° takes four taps.
            for (int turns = Math.round(tile.getRotation() / 90); turns < 4; turns++) {
                p.tap(c[0], c[1]);
            }
        }
        down(p, 207, 385); // the left half of door1
        p.waitFor(2.1f);
        down(p, 253, 385); // door2
        p.assertHandedOn("Scene30", 27);
    }

    @Test
    public void scene30FourKeysWithTheDoorTurnedOpenTheWay() {
        Player p = Player.level(29);
        // door turns before each key, then the key dragged to its lock
        int[][] steps = {{1, 0, 438, 118}, {2, 2, 442, 452}, {2, 3, 41, 452}, {2, 1, 50, 118}};
        for (int[] s : steps) {
            turnDoor(p, s[0]);
            drag(p, p.find("k" + s[1] + ".png"), s[2], s[3]);
        }
        p.tap(235, 263); // door1 fades away
        p.tap(260, 260); // the arrow
        p.assertHandedOn("Scene32", 30);
    }

    @Test
    public void scene30KeyLocksOnlyWithTheDoorTurnedToIt() {
        Player p = Player.level(29);
        Sprite k0 = p.find("k0.png");
        drag(p, k0, 438, 118); // door still at 0, k0 wants 1
        p.waitFor(0.6f);
        // The key goes back to its start at (55, 437).
        assertEquals(55, k0.getX(), 0.5f);
        assertEquals(437, k0.getY(), 0.5f);
        float[] c = p.centre(k0);
        down(p, c[0], c[1]); // a touch on k0 that the phone cancels
        // A cancelled touch must leave nothing that blocks the next press on k0.
        p.touch(MotionEvent.ACTION_CANCEL, c[0], c[1]);
        turnDoor(p, 1);
        assertEquals(45, p.find("door1.png").getRotation(), 0.5f);
        // The move jumps straight to the lock, away from the key, yet the key must follow it.
        down(p, c[0], c[1]); // k0 to its lock in one fast move, off the key
        p.touch(MotionEvent.ACTION_MOVE, 438, 118);
        p.touch(MotionEvent.ACTION_UP, 438, 118);
        p.waitFor(0.6f);
        // A locked key lies with its corner 25 px left of and 50 px above the drop point.
        assertEquals(438 - 25, k0.getX(), 0.5f);
        assertEquals(118 - 50, k0.getY(), 0.5f);
    }

    @Test
    public void scene30ReloadedAfterATurnStartsWithTheDoorUnturned() {
        // Reloading must reset door1's rotation, so a single turn again matches k0's lock.
        Player p = Player.level(29);
        turnDoor(p, 1);
        p.tap("reload.png");
        p.waitFor(1.5f);
        turnDoor(p, 1);
        Sprite k0 = p.find("k0.png");
        drag(p, k0, 438, 118); // k0 wants the door turned once
        p.waitFor(0.6f);
        assertEquals(438 - 25, k0.getX(), 0.5f);
        assertEquals(118 - 50, k0.getY(), 0.5f);
    }

    /** Scene20 with the knife taken and used on the ivy, the shields set and the gates open. */
    private static Player scene20AtTheSword() {
        Player p = Player.level(19);
        p.tap("coltello.png"); // into the bag
        p.tap(120, 665); // selected in the bag
        p.tap("edera.png"); // the ivy cut
        for (float[] s : new float[][] {{28, 478}, {438, 58}, {438, 58}, {438, 58}, {438, 478}, {438, 478}}) {
            // Shield 0 is tapped once, shield 2 three times and shield 3 twice.
            p.tap(s[0], s[1]); // shields 0 once, 2 three times, 3 twice
        }
        // 11.5 s covers the 7 s before the gates slide away and the sword can be touched.
        p.waitFor(11.5f); // after 7 s the gates slide away and the sword becomes touchable
        return p;
    }

    private static void turnDoor(Player p, int times) {
        for (int i = 0; i < times; i++) {
            p.tap(235, 263);
            // 0.6 s lets each turn finish before the next tap.
            p.waitFor(0.6f);
        }
    }

    /** Drags a key by its centre and lets go at (x, y). */
    private static void drag(Player p, Sprite key, float x, float y) {
        float[] c = p.centre(key);
        p.drag(c[0], c[1], x, y);
    }

    private static void tapAll(Player p, String folder, String images) {
        for (String image : images.split(" ")) {
            p.tap(folder + image + ".png");
        }
    }

    private static void down(Player p, float x, float y) {
        p.touch(MotionEvent.ACTION_DOWN, x, y);
    }

    private static void assertStillOn(Player p, String level) {
        // The 1.1 s wait gives any hand-off that would wrongly start time to show before the dump
        // is read.
        p.waitFor(1.1f);
        assertTrue(p.screen(), p.screen().startsWith("scene " + level + "\n"));
    }
}
