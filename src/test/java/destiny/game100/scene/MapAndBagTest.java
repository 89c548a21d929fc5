/*
 * Tests the level map reached from the start screen, the reload and key buttons shown in levels,
 * and the bag that holds objects picked up. Stored state lives in the SharedPreferences file
 * "dati": "livello" is the progress and "date" the last time the key was used; tests write these
 * before the tap that reads them. The key's 30-minute wait is tested by backdating "date" against
 * the wall clock rather than by letting time pass. Player drives input and game time and exposes
 * the current scene and a text dump of the screen.
 */
package destiny.game100.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import destiny.game100.AndroidLauncher;
import destiny.game100.Player;
import destiny.game100.common.CoolDown;
import destiny.game100.common.SaccaSingleton;

import java.lang.reflect.Field;
import java.util.Date;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapAndBagTest {
    /**
     * Screen points of the key and reload buttons shown in a level.
     */
    private static final float KEY_X = 365, KEY_Y = 655, RELOAD_X = 435, RELOAD_Y = 660;
    private static final int MINUTE = 60000;

    /** CoolDown compares SystemClock.uptimeMillis, which restarts for each test while the singleton lives on. */
    @Before
    public void clearTheKeysCoolDown() throws Exception {
        // Reflection on the static field named "instance"; a rename in CoolDown makes every test
        // fail here with NoSuchFieldException.
        Field instance = CoolDown.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theMapOpensAfterItsIntroWithTheLevelsUpToTheProgressOpen() {
        Player p = map(5);
        // At 2.5 s the intro is still on and no level stand is shown yet.
        p.waitFor(2.5f);
        assertFalse(p.screen().contains("stend.png"));
        p.waitFor(0.7f);
        String screen = p.screen();
        assertTrue(screen, screen.contains("gfx/mappa.png at 20,130") && screen.contains("text '20'"));
        for (int k = 0; k < 20; k++) {
            AnimatedSprite stand = (AnimatedSprite) p.find("stend.png", k);
            // Stands form a 4-column grid 100 apart from (45, 160); stand 6 is at (245, 260).
            assertEquals(45 + 100 * (k % 4), stand.getX(), 0.1f);
            assertEquals(160 + 100 * (k / 4), stand.getY(), 0.1f);
            // With progress 5, stands 0 to 5 show tile 1 and take touches, stand 6 onward shows
            // tile 0 and does not.
            assertEquals(k <= 5 ? 1 : 0, stand.getCurrentTileIndex());
            assertEquals(k <= 5, p.scene().getTouchAreas().contains(stand));
        }
    }

    @Test
    public void anOpenLevelLoadsAndALockedOneDoesNothing() {
        Player p = map(5);
        p.waitFor(3.2f);
        Scene map = p.scene();
        // Bell count before the taps, to check exactly one ring below.
        int bells = Player.bells();
        // Stand 6 is locked with progress 5: same scene, music on, no bell.
        p.tap("stend.png", 6);
        p.waitFor(1.2f);
        assertSame(map, p.scene());
        assertTrue(AndroidLauncher.sottofondo.isPlaying());
        assertEquals(bells, Player.bells());

        // Stand 5 (Scene6) stops the music and rings once at once; the scene loads about a second
        // later.
        p.tap("stend.png", 5);
        assertFalse(AndroidLauncher.sottofondo.isPlaying());
        assertEquals(bells + 1, Player.bells());
        p.waitFor(1.1f);
        assertTrue(p.screen().startsWith("scene Scene6\n"));
    }

    @Test
    public void theArrowsTurnPagesWhereThereAreAny() {
        // Progress 25 opens on the second page, levels 21 to 40.
        Player p = map(25);
        p.waitFor(3.2f);
        String screen = p.screen();
        assertTrue(screen, screen.contains("text '21'") && screen.contains("freccia1.png") && !screen.contains("freccia2.png"));
        // The next arrow is absent on the last page, so tapping its place keeps the page.
        p.tap(375, 730); // the hidden next arrow
        assertTrue(p.screen().contains("text '21'"));

        p.tap("freccia1.png");
        screen = p.screen();
        assertTrue(screen, screen.contains("text '1'") && !screen.contains("text '21'"));
        assertTrue(screen, !screen.contains("freccia1.png") && screen.contains("freccia2.png"));
        p.tap(105, 730); // the hidden previous arrow
        assertTrue(p.screen().contains("text '1'"));

        p.tap("freccia2.png");
        screen = p.screen();
        assertTrue(screen, screen.contains("text '21'") && screen.contains("text '40'") && !screen.contains("freccia2.png"));
        // Stand index 5 on this page is level 26, open with progress 25; index 6 is level 27 and
        // locked.
        assertEquals(1, ((AnimatedSprite) p.find("stend.png", 5)).getCurrentTileIndex());  // 26
        assertEquals(0, ((AnimatedSprite) p.find("stend.png", 6)).getCurrentTileIndex());  // 27
    }

    @Test
    public void theMapsHintOpensTheStorePageTheCodeNames() {
        Player p = map(0);
        p.tap("hint_y.png");
        // The dump lists intents the game started, here a VIEW of the store page.
        assertTrue(p.screen().contains("started android.intent.action.VIEW market://details?id=cento.gates.soluzioni.main\n"));
    }

    @Test
    public void reloadRestartsTheLevel() {
        Player p = Player.level(9); // Scene10
        Scene before = p.scene();
        p.tap(105, 505); // the brush goes into the bag
        // Slot 0 of the bag reads 1 after the pickup and 0 after the reload, so reload resets the
        // bag's state.
        assertEquals(1, SaccaSingleton.getInstance().getSelezionato(0));
        p.tap(RELOAD_X, RELOAD_Y);
        p.waitFor(1.5f);
        // The old scene is disposed and a new instance is shown, not the old one reused.
        assertTrue(before.isDisposed());
        assertNotSame(before, p.scene());
        assertTrue(p.screen().startsWith("scene Scene10\n"));
        assertEquals(0, SaccaSingleton.getInstance().getSelezionato(0));
        Sprite brush = p.find("brush.png");
        // The brush is back at its place in the level, not at its bag spot (95, 640).
        assertEquals(80, brush.getX(), 0.1f);
        assertEquals(480, brush.getY(), 0.1f);
    }

    @Test
    public void theKeyOffersCoinsOnceTheWaitIsOver() {
        Player p = Player.level(0); // Scene1, the key's next level is Scene2
        p.tap(KEY_X, KEY_Y);
        assertTrue(p.screen().contains("dialog 'Magic coins'\n"));
        p.click("No thanks");
        assertNull(p.dialog());
        p.waitFor(1.2f);
        assertTrue(p.screen().startsWith("scene Scene1\n"));
        // Declining stores neither the key's time nor new progress.
        assertFalse(dati().contains("date") || dati().contains("livello"));

        p.tap(KEY_X, KEY_Y);
        p.click("Use the key");
        // Taken just after the click, so the stored date must be within a minute of it.
        long now = new Date().getTime();
        p.waitFor(1.1f);
        assertTrue(p.screen().startsWith("scene Scene2\n"));
        assertEquals(1, dati().getInt("livello", 0));
        assertTrue(Math.abs(now - dati().getLong("date", 0)) < MINUTE);
    }

    @Test
    public void theKeyWithinTheWaitSaysHowLongIsLeft() {
        // Last use 10.5 minutes ago counts as 10 whole minutes, leaving 20 of the 30.
        dati().edit().putLong("date", new Date().getTime() - 10 * MINUTE - MINUTE / 2).commit();
        Player p = Player.level(0);
        // Dialogs shown so far, to check the tap opens exactly one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        p.tap(KEY_X, KEY_Y);
        p.waitFor(0.5f);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        String screen = p.screen();
        assertTrue(screen, screen.contains("dialog 'The key opens once every 30 minutes'\n") && screen.contains("text 'Wait 20 more minutes'"));
        p.click("OK");
        assertNull(p.dialog());
    }

    @Test
    public void theKeysWaitEndsAfterThirtyWholeMinutes() {
        // 30.5 minutes ago is 30 whole minutes: still waiting, with 0 left.
        dati().edit().putLong("date", new Date().getTime() - 30 * MINUTE - MINUTE / 2).commit();
        Player p = Player.level(0);
        p.tap(KEY_X, KEY_Y);
        assertTrue(p.screen().contains("text 'Wait 0 more minutes'"));
        p.click("OK");
        // 31.5 minutes ago passes the wait; the pause below spaces the second key tap from the
        // first, as in the earlier key test.
        dati().edit().putLong("date", new Date().getTime() - 31 * MINUTE - MINUTE / 2).commit();
        p.waitFor(1.1f);
        p.tap(KEY_X, KEY_Y);
        assertTrue(p.screen().contains("dialog 'Magic coins'\n"));
    }

    @Test
    public void anObjectPickedUpGoesToItsSlotAndIsSelectedAndDeselected() {
        Player p = Player.level(9); // Scene10: the brush
        p.tap(105, 505);
        Sprite brush = p.find("brush.png");
        // In the bag the object is shrunk to 50x50 at (95, 640), inside the shield at x 85.
        assertEquals(95, brush.getX(), 0.1f);
        assertEquals(640, brush.getY(), 0.1f);
        assertEquals(50, brush.getWidth(), 0.1f);
        assertEquals(50, brush.getHeight(), 0.1f);
        AnimatedSprite shield = (AnimatedSprite) p.find("scudo.png", 0);
        assertEquals(85, shield.getX(), 0.1f);
        // Tapping the slot toggles the shield between tile 1 (selected) and tile 0.
        p.tap(120, 665);
        assertEquals(1, shield.getCurrentTileIndex());
        p.tap(120, 665);
        assertEquals(0, shield.getCurrentTileIndex());
    }

    /** The game started and the map opened by Play, with this progress stored. */
    private static Player map(int progress) {
        // Progress is stored before the game starts; Play then needs 1.5 s to reach the
        // ContinueMenu scene that holds the map.
        dati().edit().putInt("livello", progress).commit();
        Player p = Player.start();
        p.tap("play.png");
        p.waitFor(1.5f);
        assertTrue(p.screen().startsWith("scene ContinueMenu\n"));
        return p;
    }

    private static SharedPreferences dati() {
        // The preferences file the game reads and the tests write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("dati", Context.MODE_PRIVATE);
    }
}
