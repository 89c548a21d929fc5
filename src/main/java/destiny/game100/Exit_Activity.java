/*
 * An activity with no screen: it finishes in its own onCreate, so starting it leaves nothing of
 * the game showing.
 */
package destiny.game100;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by the second back press in the menu, while the launcher finishes: it closes at once,
 * so the game ends.
 */
public class Exit_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
