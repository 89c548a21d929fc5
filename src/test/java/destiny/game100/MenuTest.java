/*
 * Drives the launcher's menu through Player as a user would. The tests cover the Continue button,
 * play, the music and vibration toggles, back-key handling, the rate dialog, the locale-only
 * sprite and the first-start name report. Tests that need a state seed the preferences through
 * prefs first. Results are read from screen text, sprite tiles, stored preferences, shadowed
 * services and the bell's play count.
 */
package destiny.game100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import appnameservice.AppNameService;
import destiny.game100.common.SuoniSingleton;

import java.util.Collections;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void aStoredLevelDimsContinueAndTheMusicPlays() {
        // Written before Player.start, since the menu reads the stored level when it starts; level
        // 3 shows Continue at tile 0.
        prefs("dati").edit().putInt("livello", 3).commit();
        Player p = Player.start();
        assertEquals(0, tile(p, "continuenew.png"));
        assertTrue(AndroidLauncher.sottofondo.isPlaying());
        assertFalse(p.screen().contains("callrid.png")); // not in Japan
    }

    @Test
    public void playRingsAndOpensTheMapAfterBounceAndSlide() {
        Player p = Player.start();
        int bells = Player.bells();
        p.tap("play.png");
        // The bell's play count grows on the tap itself, before any wait.
        assertTrue(Player.bells() > bells);
        p.waitFor(1.2f);
        assertTrue(p.screen().startsWith("scene menu\n"));
        // The menu is still current at 1.2 s, and the map is current by 1.6 s.
        p.waitFor(0.4f);
        assertTrue(p.screen().startsWith("scene ContinueMenu\n"));
    }

    @Test
    public void continueLoadsTheStoredLevelAndPausesTheMusic() {
        prefs("dati").edit().putInt("livello", 5).commit();
        Player p = Player.start();
        p.tap("continuenew.png");
        p.waitFor(0.5f);
        assertFalse(AndroidLauncher.sottofondo.isPlaying());
        p.waitFor(1.1f);
        // Stored level 5 opens Scene6: Continue loads the level after the one stored.
        assertTrue(p.screen().startsWith("scene Scene6\n"));
    }

    @Test
    public void theMusicButtonTurnsSoundOffAndOnAndTheSettingSurvivesARestart() {
        Player p = Player.start();
        p.tap("musictxt1.png");
        p.waitFor(0.5f);
        assertEquals(0, tile(p, "musictxt1.png"));
        assertFalse(AndroidLauncher.sottofondo.isPlaying());
        assertFalse(prefs("dati").getBoolean("sound", true));

        // restart destroys the activity and starts a new one, so the tile and the music must come
        // back from the stored sound flag.
        p = restart(p);
        assertEquals(0, tile(p, "musictxt1.png"));
        assertFalse(AndroidLauncher.sottofondo.isPlaying());

        p.tap("musictxt1.png");
        p.waitFor(0.5f);
        assertEquals(1, tile(p, "musictxt1.png"));
        assertTrue(AndroidLauncher.sottofondo.isPlaying());
        assertTrue(prefs("dati").getBoolean("sound", false));
    }

    @Test
    public void theVibrationButtonTurnsVibrationOffAndOn() {
        Player p = Player.start();
        Vibrator vibrator = (Vibrator) p.launcher.getSystemService(Context.VIBRATOR_SERVICE);
        p.tap("vibra.png");
        p.waitFor(0.5f);
        assertEquals(1, tile(p, "vibra.png"));
        assertFalse(prefs("dati").getBoolean("vibrazione", true));
        // playPrendi is checked through the shadowed Vibrator: there must be no vibration while
        // the setting is off.
        SuoniSingleton.getInstance().playPrendi();
        assertFalse(shadowOf(vibrator).isVibrating());

        p.tap("vibra.png");
        p.waitFor(0.5f);
        assertEquals(0, tile(p, "vibra.png"));
        assertTrue(prefs("dati").getBoolean("vibrazione", false));
        SuoniSingleton.getInstance().playPrendi();
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void backTwiceInALevelGoesBackToTheMenu() {
        Player p = Player.level(5);
        Scene level = p.scene();
        // The first back only warns with a toast and keeps the level.
        p.back();
        String screen = p.screen();
        assertTrue(screen, screen.startsWith("scene Scene6\n") && screen.contains("toast 'Press again to go back to menu'"));
        p.waitFor(1);
        p.back();
        p.waitFor(1.1f);
        // A different scene object proves the level was left, not just covered.
        assertNotSame(level, p.scene());
        screen = p.screen();
        assertTrue(screen, screen.startsWith("scene menu\n") && screen.contains("gfx/play.png"));
    }

    /** Also issue 4's exit; the menu the first back rebuilds holds no more textures than before. */
    @Test
    public void backTwiceInTheMenuQuits() {
        Player p = Player.start();
        int textures = p.textures().size();
        p.back();
        String screen = p.screen();
        assertTrue(screen, screen.contains("toast 'Press again to quit'") && !screen.contains("launcher finished"));
        assertEquals(textures, p.textures().size());
        p.waitFor(1);
        p.back();
        screen = p.screen();
        // Quitting shows up as Exit_Activity being started and the launcher finishing.
        assertTrue(screen, screen.contains("started destiny.game100.Exit_Activity\n") && screen.contains("launcher finished"));
    }

    @Test
    public void theRateDialogRatesRemindsOrNeverShowsAgain() {
        Player p = Player.start();
        // A fresh install never shows the dialog; the helper restarts until it appears.
        assertNull(p.dialog()); // never on the first start

        p = startUntilTheRateDialog(p);
        p.click("Remind me later");
        assertNull(p.dialog());
        // Remind me later leaves showDialog true, so the dialog can come back.
        assertTrue(prefs("myAppPrefs").getBoolean("showDialog", true));

        p = startUntilTheRateDialog(p);
        p.click("Rate");
        assertNull(p.dialog());
        assertTrue(p.screen().contains("started android.intent.action.VIEW https://play.google.com/store/apps/details?id=destiny.game100\n"));

        p = startUntilTheRateDialog(p);
        p.click("No thanks");
        assertFalse(prefs("myAppPrefs").getBoolean("showDialog", true));
        // After No thanks, twenty more starts must all stay free of the dialog.
        for (int i = 0; i < 20; i++) {
            p = restart(p);
            assertNull(p.dialog());
        }
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void theJapanSpriteShowsInJapanAndDoesNothing() {
        Player p = Player.start();
        Scene menu = p.scene();
        p.screen();
        int bells = Player.bells();
        p.tap("callrid.png");
        p.waitFor(1.5f);
        String screen = p.screen();
        // The same scene, the same bell count and nothing started or opened: the tap has no
        // effect.
        assertSame(menu, p.scene());
        assertEquals(bells, Player.bells());
        assertFalse(screen, screen.contains("started") || screen.contains("dialog"));
    }

    @Test
    public void theFirstStartReportsTheAppNameOnce() throws Exception {
        // A local receiver on port 8377 collects the names the game posts.
        AppNameService service = new AppNameService(8377);
        try {
            Player p = Player.start();
            // The report is sent in the background, so this polls up to 100 times at 50 ms, 5 s in
            // all, for it to arrive.
            for (int i = 0; i < 100 && service.names().isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(Collections.singletonList("Escape the Room"), service.names());
            // The gm flag in the report's preferences marks the name as sent.
            assertEquals("1", prefs(Glob.P_Name).getString("gm", ""));
            restart(p);
            // Half a second gives a second report time to arrive, so a size of 1 shows that the
            // restart sent none.
            Thread.sleep(500);
            assertEquals(1, service.names().size());
        } finally {
            service.stop();
        }
    }

    private static Player startUntilTheRateDialog(Player p) {
        // The dialog shows only on some starts, so up to 100 restarts are tried before failing.
        for (int i = 0; i < 100; i++) {
            p = restart(p);
            if (p.dialog() != null) {
                String screen = p.screen();
                assertTrue(screen, screen.contains("dialog 'Rate the game'\n") && screen.contains("button 'No thanks'"));
                return p;
            }
        }
        throw new AssertionError("no rate dialog in 100 starts");
    }

    private static Player restart(Player p) {
        // The old activity goes through pause, stop and destroy before a new one starts.
        p.controller.pause().stop().destroy();
        return Player.start();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static int tile(Player p, String image) {
        // The cast fails if the sprite showing this image is not animated.
        return ((AnimatedSprite) p.find(image)).getCurrentTileIndex();
    }
}
