/*
 * Lazily created shared helper that vibrates the device for a given number of milliseconds, but
 * only while the vibration preference is on.
 */
package destiny.game100.common;

import android.content.Context;
import android.os.Vibrator;

public class VibrationSingleton {
	private static VibrationSingleton instance = null;

	protected VibrationSingleton() {
	}

	public static VibrationSingleton getInstance() {
		if (instance == null) {
			instance = new VibrationSingleton();
		}
		return instance;
	}
	public void vibra(long mills){
		if(Utility.getVibrazioneOn()){
			// The service is looked up on each call through SceneManager.core.
			Vibrator v = (Vibrator) SceneManager.core.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(mills);
		}
	}
}
