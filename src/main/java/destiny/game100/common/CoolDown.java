/*
 * A shared time gate. Every caller of getSharedInstance uses the same instance, so one accepted
 * call blocks all other calls for one second of uptime.
 */
package destiny.game100.common;

import android.os.SystemClock;

/**
 * Lets one call through per cool-down period, so a single press of the key opens one dialog.
 */
public class CoolDown {
    private static final long DURATA = 1000;
    private static CoolDown instance = null;
    private long ultima;
    private boolean usata = false;

    public static CoolDown getSharedInstance() {
        if (instance == null) {
            instance = new CoolDown();
        }
        return instance;
    }

    /**
     * True when the cool-down since the last accepted call is over; the call is then the new last.
     */
    public boolean checkValidity() {
        long adesso = SystemClock.uptimeMillis();
        // usata lets the very first call through. At uptime 500 ms, 500 - 0 is under 1000, so
        // without the flag that first call would be rejected.
        if (usata && adesso - ultima < DURATA) {
            return false;
        }
        usata = true;
        ultima = adesso;
        return true;
    }
}
