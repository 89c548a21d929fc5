/*
 * Starts the game afresh through Player and checks that it opens on the menu scene, with its five
 * images loaded from gfx/ and continuenew.png showing tile 1.
 */
package destiny.game100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theGameStartsOnItsMenu() {
        Player p = Player.start();
        String screen = p.screen();
        // screen() is a text dump whose first line names the current scene, as "scene menu".
        assertTrue(screen, screen.startsWith("scene menu\n"));
        for (String image : new String[] {"title.png", "play.png", "continuenew.png", "musictxt1.png", "vibra.png"}) {
            assertTrue(image, screen.contains("gfx/" + image));
        }
        assertEquals(1, ((org.andengine.entity.sprite.AnimatedSprite) p.find("continuenew.png")).getCurrentTileIndex());
    }
}
