/*
 * Plays levels Scene32 to Scene40 through Player, which taps, drags, shakes, feeds the
 * accelerometer and lets game time pass, and then checks the scene it was handed on to, sprite
 * positions or the text dump of the screen. Wheel solvers read each sprite's current rotation, so
 * they work from whatever angle the level starts at. Helpers at the end hold the move sequences
 * that two tests of one level share. The waits between steps give animations and doors time to
 * finish, so the order of taps and waits matters.
 */
package destiny.game100.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import destiny.game100.Player;

import java.util.Arrays;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels Scene32–Scene40: each played from its start through to the next level. */
@RunWith(RobolectricTestRunner.class)
public class LevelsCTest {

    @Test
    public void scene32SlidingPuzzleLeadsToScene33() {
        Player p = Player.level(30);
        // slots of the pieces slid into the blank, a 40-move solution of the fixed layout
        for (int s : new int[] {11, 10, 9, 5, 4, 8, 9, 13, 14, 10, 6, 5, 9, 13, 14, 10, 11, 15, 14, 13,
                9, 10, 11, 7, 3, 2, 1, 5, 9, 8, 4, 5, 9, 10, 6, 2, 3, 7, 11, 15}) {
            // Slot s of the 4x4 board is column s % 4 and row s / 4, with centres 100 apart from
            // (89, 170); slot 11 is tapped at (389, 370).
            p.tap(89 + 100 * (s % 4), 170 + 100 * (s / 4));
            // Each slide gets half a second before the next tap.
            p.waitFor(0.5f);
        }
        p.tap("scene32/door1.png");
        // Gives the door time to open before the tap through it.
        p.waitFor(2.1f);
        p.tap(260, 300);
        p.assertHandedOn("Scene33", 32);
    }

    @Test
    public void scene33ColourButtonTurnsWheelsHomeAndLeadsToScene34() {
        Player p = Player.level(32);
        int[] need = new int[4];
        for (int i = 0; i < 4; i++) {
            // A wheel has 15 positions of 24 degrees; rotation 72 is 3 steps, so (15 - 3) % 15 =
            // 12 presses bring it home, and the outer % 15 turns 15 presses into 0 when
            // rotation/24 rounds to 0 or 15.
            need[i] = (15 - Math.round(p.find("scene33/" + (i + 1) + ".png").getRotation() / 24) % 15) % 15;
        }
        // With every wheel already home the loop would make no press, so wheel 0 is sent one full
        // turn of 15 presses, which ends at home again.
        if (sum(need) == 0) {
            need[0] = 15;
        }
        // the button's colour names the wheel a press turns: green 0, yellow 1, blue 2, pink 3
        List<Color> wheelOf = Arrays.asList(Color.GREEN, Color.YELLOW, Color.BLUE, Color.PINK);
        Sprite button = p.find("button.png");
        Color last = button.getColor();
        // Polls every 0.02 s until every wheel's need is 0, giving up after 3000 polls (60 s of
        // game time).
        for (int t = 0; sum(need) > 0 && t < 3000; t++) {
            p.waitFor(0.02f);
            // Presses only on a colour change, so they land at the start of a colour's window.
            if (button.getColor().equals(last)) {
                continue;
            }
            last = button.getColor();
            int w = wheelOf.indexOf(last);
            // Each press lowers that wheel's need; a need of 12 is spent as 5, 5 and 2 over three
            // windows of that colour.
            for (int k = Math.min(need[w], 5); k > 0; k--, need[w]--) {
                p.tap(80, 530); // at most 5 presses just after a colour change stay in its window
            }
        }
        p.waitFor(0.5f);
        p.tap("scene33/freccia.png");
        p.assertHandedOn("Scene34", 33);
    }

    @Test
    public void scene34KeysOnTheDiagonalsLeadToScene35() {
        Player p = Player.level(33);
        // Key i waits in home row i / 4 and goes to cell cell[i], numbered like the board above;
        // each group of four fills one diagonal that wraps round the board, e.g. keys 4 to 7 go to
        // cells 4, 9, 14 and 3.
        int[] cell = {0, 5, 10, 15, 4, 9, 14, 3, 8, 13, 2, 7, 1, 6, 11, 12};
        // Keys 12 to 15 are grabbed at y 27.
        int[] homeY = {500, 570, 640, 0};
        for (int i = 0; i < 16; i++) {
            // Keys are picked up 27 below their home row and dropped at the cell's centre; cell 14
            // is column 2, row 3, so (290, 435).
            p.drag(90 + 90 * (i % 4), homeY[i / 4] + 27, 90 + 100 * (cell[i] % 4), 135 + 100 * (cell[i] / 4));
        }
        p.waitFor(5.2f);
        p.tap("scene34/door1.png");
        p.waitFor(2.1f);
        p.tap(300, 300);
        p.assertHandedOn("Scene35", 34);
    }

    @Test
    public void scene34OneKeyAtTheHeadOfEachDiagonalKeepsTheDoorShut() {
        Player p = Player.level(33);
        int[] cell = {0, 4, 8, 1}; // the first cell of each diagonal; keys 0-3 are all of one kind
        for (int i = 0; i < 4; i++) {
            // y 527 is the first home row (500) plus the same 27 used for grabbing.
            p.drag(90 + 90 * i, 527, 90 + 100 * (cell[i] % 4), 135 + 100 * (cell[i] / 4));
        }
        p.waitFor(5.2f);
        p.tap("scene34/door1.png");
        p.waitFor(2.1f);
        // The door counts as shut while portanera2.png is absent from the dump, which is also the
        // failure message.
        assertFalse(p.screen(), p.screen().contains("portanera2.png"));
    }

    @Test
    public void scene35ShakeThenWheelsLeadToScene36() {
        Player p = Player.level(34);
        // Must come before turnWheels: the other Scene35 test shows wheels ignore taps until a
        // shake.
        p.shake();
        turnWheels(p);
        p.waitFor(4.1f);
        p.tap("scene35/door1.png");
        p.waitFor(2.1f);
        p.tap(260, 260);
        p.assertHandedOn("Scene36", 35);
    }

    @Test
    public void scene35WheelsIgnoreTapsUntilThePhoneIsShaken() {
        Player p = Player.level(34);
        Sprite wheel = p.find("ruota.png");
        float[] c = p.centre(wheel);
        p.accelerometer(0, 0, 9.81f);
        // A single jump of 20 on x after a resting reading.
        p.accelerometer(20, 0, 9.81f); // one jolt is not a shake
        p.tap(c[0], c[1]);
        p.waitFor(0.6f);
        // The tap before the shake left the wheel unturned.
        assertEquals(0, wheel.getRotation(), 0.01);
        p.shake();
        p.tap(c[0], c[1]);
        p.waitFor(0.6f);
        // After the shake one tap turns the wheel 30 degrees.
        assertEquals(30, wheel.getRotation(), 0.01);
    }

    @Test
    public void scene36KeysInTheGridLeadToScene38() {
        Player p = Player.level(35);
        placeKeys36(p);
        p.tap("doors.jpg");
        p.waitFor(2.1f);
        p.tap(270, 300);
        p.assertHandedOn("Scene38", 36);
    }

    @Test
    public void scene36AnExtraKeyInTheOneKeyRowKeepsTheDoorsShut() {
        Player p = Player.level(35);
        Sprite key1 = p.find("scene36/1.png");
        float[] home = p.centre(key1);
        // placeKeys36 puts key 6 at (270, 294); 370 is the other cell of that row.
        p.drag(home[0], home[1], 370, 294); // beside key 6, whose row wants one key
        placeKeys36(p);
        p.tap("doors.jpg");
        p.waitFor(2.1f);
        // Doors still at x 210 means they did not open.
        assertEquals(210, p.find("doors.jpg").getX(), 0.01);
        p.drag(370, 294, home[0], home[1]); // key 1 off the grid
        p.tap("doors.jpg");
        p.waitFor(2.1f);
        // With key 1 back home the doors move to x 95, i.e. they opened.
        assertEquals(95, p.find("doors.jpg").getX(), 0.01);
    }

    @Test
    public void scene38PiecesKeyAndDoorsLeadToScene39() {
        Player p = Player.level(37);
        turnPieces38(p);
        p.tap(90, 110); // the key goes to the bag
        p.tap(120, 665); // and is selected there
        // The doors are tapped with the key selected, which brings up freccia.png.
        p.tap(170, 300);
        p.tap("freccia.png");
        p.assertHandedOn("Scene39", 38);
    }

    @Test
    public void scene38DoorsOpenOnlyWithTheKeySelectedInTheBag() {
        Player p = Player.level(37);
        turnPieces38(p);
        p.tap(90, 110);
        p.tap(170, 300); // key in the bag, not selected
        p.tap(120, 665);
        p.tap(120, 665); // selected, then deselected
        p.tap(170, 300);
        // Neither the unselected nor the deselected key made the arrow appear.
        assertFalse(p.screen().contains("gfx/freccia.png"));
        p.tap(120, 665);
        // Tile 1 of the shield in bag slot 0 marks the key as selected.
        assertTrue(p.screen().contains("gfx/scudo.png at 85,630 size 70x70 tile 1"));
        p.tap(170, 300);
        assertTrue(p.screen().contains("gfx/freccia.png"));
    }

    @Test
    public void scene39BalancedWeightsLeadToScene40() {
        Player p = Player.level(38);
        weigh(p, "LLLLLLRRRRRR"); // 111 each side
        p.tap("treeS.png");
        p.waitFor(2.1f);
        p.tap(250, 250);
        p.assertHandedOn("Scene40", 39);
    }

    @Test
    public void scene39UnbalancedWeightsKeepTheTreesShut() {
        Player p = Player.level(38);
        // Weight 10 goes left and weight 11 right, the reverse of the balanced test.
        weigh(p, "LLLLLLRRRRLR"); // 114 left, 108 right
        p.tap("treeS.png");
        p.waitFor(2.1f);
        // Tree still at x 15 means the trees stayed shut.
        assertEquals(15, p.find("treeS.png").getX(), 0.01);
        float[] at = p.centre(p.find("scene39/10.png"));
        // Weight 10 moves to a spot on the right pan clear of the five weights already there.
        p.drag(at[0], at[1], 420, 300); // 111 each side
        p.tap("treeS.png");
        p.waitFor(2.1f);
        // At x -60 the trees have opened.
        assertEquals(-60, p.find("treeS.png").getX(), 0.01);
    }

    @Test
    public void scene40WheelsHomeShowTheClosingTextAndStore40() {
        Player p = Player.level(39);
        for (int i = 2; i >= 0; i--) { // inner wheel first: a tap inside it goes to it
            Sprite wheel = p.find("scene40/" + (i + 1) + ".png");
            // Wheel i has n positions, so a step is 360 / n: 30, 45 and 90 degrees for wheels 0, 1
            // and 2.
            int n = new int[] {12, 8, 4}[i];
            // Presses to bring the wheel home; a wheel of 8 positions at rotation 135 is 3 steps
            // round, so (8 - 3) % 8 = 5 presses.
            int times = (n - Math.round(wheel.getRotation() / (360 / n)) % n) % n;
            float[] c = p.centre(wheel);
            float r = 0.95f * wheel.getWidth() / 2; // inside the wheel at any angle
            // wheel 1 straight up, wheel 0 at 22.5 degrees: both outside the wheels within
            float[] at = i == 2 ? c : i == 1 ? new float[] {c[0], c[1] - r} : new float[] {c[0] + r * 0.924f, c[1] - r * 0.383f};
            for (int k = 0; k < times; k++) {
                p.tap(at[0], at[1]);
            }
            p.waitFor(0.3f);
        }
        if (!p.screen().contains("More Coming Soon!")) { // every wheel started at home
            for (int k = 0; k < 4; k++) {
                // Four 90-degree taps take wheel 2 once round and back home, so the level sees a
                // move.
                p.tap("scene40/3.png");
            }
        }
        p.waitFor(1.1f);
        assertTrue(p.screen(), p.screen().startsWith("scene Scene40\n"));
        assertTrue(p.screen().contains("text 'More Coming Soon!'"));
        // The level stored as reached after the closing text.
        assertEquals(40, p.progress());
    }

    private void turnWheels(Player p) {
        // Fixed tap counts on three spots, so they hold only for the wheel angles the level starts
        // with after a shake.
        for (int k = 0; k < 8; k++) {
            p.tap(80, 100);
        }
        for (int k = 0; k < 9; k++) {
            p.tap(80, 453);
        }
        for (int k = 0; k < 3; k++) {
            p.tap(410, 380);
        }
    }

    private void placeKeys36(Player p) {
        // Each entry is {key number, drop x, drop y}: two columns at 270 and 370 and rows about 93
        // apart from 201; the row at 294 gets only key 6.
        int[][] drops = {{2, 270, 201}, {0, 370, 201}, {6, 270, 294}, {4, 270, 387}, {3, 370, 387}, {7, 270, 480}, {5, 370, 480}};
        for (int[] d : drops) {
            float[] at = p.centre(p.find("scene36/" + d[0] + ".png"));
            p.drag(at[0], at[1], d[1], d[2]);
        }
    }

    private void turnPieces38(Player p) {
        // Taps for pieces 0 to 3 in turn, then 0.6 s for the last turns to finish.
        int[] taps = {5, 7, 2, 4};
        for (int i = 0; i < 4; i++) {
            float[] c = p.centre(p.find("scene38/" + i + ".png"));
            for (int k = 0; k < taps[i]; k++) {
                p.tap(c[0], c[1]);
            }
        }
        p.waitFor(0.6f);
    }

    /** Drags weight i to the left (L) or right (R) pan, side[i], each on its own spot. */
    private void weigh(Player p, String side) {
        int left = 0, right = 0;
        for (int i = 0; i < 12; i++) {
            float[] at = p.centre(p.find("scene39/" + i + ".png"));
            // k is how many weights that side already has, taken before the increment, so the
            // first on each side gets spot 0.
            int k = side.charAt(i) == 'L' ? left++ : right++;
            // Three spots per row, 70 apart, rows 80 apart from y 100; the left pan starts at x
            // 60, the right at 300; the fifth L weight (k 4) lands at (130, 180).
            p.drag(at[0], at[1], (side.charAt(i) == 'L' ? 60 : 300) + 70 * (k % 3), 100 + 80 * (k / 3));
        }
    }

    private static int sum(int[] a) {
        return Arrays.stream(a).sum();
    }
}
