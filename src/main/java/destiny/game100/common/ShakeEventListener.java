/*
 * Listens for accelerometer readings and counts only jumps between successive readings, so steady
 * gravity never counts. The count and its times live in fields and reset when a shake completes or
 * lapses.
 */
package destiny.game100.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

/**
 * Accelerometer listener that tells when the phone is shaken: at least MIN_MOVIMENTI strong
 * changes of the acceleration, each within MAX_PAUSA ms of the one before, all within
 * MAX_DURATA ms. A tilt or a single jolt is not a shake.
 */
public class ShakeEventListener implements SensorEventListener {
    private static final float MIN_FORZA = 10;
    private static final int MIN_MOVIMENTI = 3;
    private static final long MAX_PAUSA = 200;
    private static final long MAX_DURATA = 600;

    public interface OnShakeListener {
        void onShake();
    }

    private OnShakeListener mShakeListener;
    private float[] ultimi;
    private int movimenti = 0;
    private long primo, precedente;

    public void setOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        float[] v = se.values;
        if (ultimi == null) {
            // The first reading only sets the baseline; it can't count as a movement.
            ultimi = new float[] {v[0], v[1], v[2]};
            return;
        }
        float dx = v[0] - ultimi[0], dy = v[1] - ultimi[1], dz = v[2] - ultimi[2];
        ultimi = new float[] {v[0], v[1], v[2]};
        // Example: x going from 0 to 20 with y and z unchanged is a change of 20, which is enough
        // to count.
        if (Math.sqrt(dx * dx + dy * dy + dz * dz) < MIN_FORZA) {
            return;
        }
        long adesso = SystemClock.uptimeMillis();
        // A new run starts after a gap over 200 ms, or once the run is older than 600 ms. The
        // reading that broke the run counts as the first of the new one.
        if (movimenti == 0 || adesso - precedente > MAX_PAUSA || adesso - primo > MAX_DURATA) {
            movimenti = 0;
            primo = adesso;
        }
        movimenti++;
        precedente = adesso;
        if (movimenti >= MIN_MOVIMENTI) {
            // The count resets at once, so a long shake fires again only after three more strong
            // changes.
            movimenti = 0;
            if (mShakeListener != null) {
                mShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
