/*
 * Static helpers that read and write game progress, the last saved time and the sound and
 * vibration switches. All of these live in the private preferences file "dati", which each call
 * fetches afresh, and each setter saves with a synchronous commit.
 */
package destiny.game100.common;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class Utility {
	public static void setNextLevel(int numLivello){
		SharedPreferences mieiPrefs = SceneManager.core.getSharedPreferences("dati", 0);
		// Solo se prossimo livello è maggiore
		if(numLivello > mieiPrefs.getInt("livello", 0)){
			SharedPreferences.Editor prefsEditor = mieiPrefs.edit();
			prefsEditor.putInt("livello", numLivello);
			prefsEditor.commit();    
		}
	}
	public static int getNextLevel(){
		SharedPreferences mieiPrefs = SceneManager.core.getSharedPreferences("dati", 0);
		// Returns 0 when no level was ever saved.
		return mieiPrefs.getInt("livello", 0);
	}
	public static boolean getSoundOn(){
		SharedPreferences mieiPrefs = SceneManager.core.getSharedPreferences("dati", 0);
		// Sound and vibration both default to on until a setter stores false.
		return mieiPrefs.getBoolean("sound", true);
	}
	public static void setSound(boolean stato){
		SharedPreferences mieiPrefs = SceneManager.core.getSharedPreferences("dati", 0);
		SharedPreferences.Editor prefsEditor = mieiPrefs.edit();
		prefsEditor.putBoolean("sound", stato);
		prefsEditor.commit();     		
	}
	public static Date getDate() {
		SharedPreferences mieiPrefs = SceneManager.core.getSharedPreferences("dati", 0);
		// Without a saved value this yields Date(0), the epoch instant.
		long datemillis = mieiPrefs.getLong("date", 0);
		Date d = new Date(datemillis);
		return d;
	}
	public static void setDate() {
		SharedPreferences mieiPrefs = SceneManager.core.getSharedPreferences("dati", 0);
		SharedPreferences.Editor prefsEditor = mieiPrefs.edit();
		Date d=new Date();
		// The Calendar round trip keeps the same millisecond value as d, so the stored value is
		// the current time.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d);
		prefsEditor.putLong("date", c1.getTimeInMillis());
		prefsEditor.commit();     		
	}
	
	public static boolean getVibrazioneOn(){
		SharedPreferences mieiPrefs = SceneManager.core.getSharedPreferences("dati", 0);
		return mieiPrefs.getBoolean("vibrazione", true);
	}
	public static void setVibrazione(boolean stato){
		SharedPreferences mieiPrefs = SceneManager.core.getSharedPreferences("dati", 0);
		SharedPreferences.Editor prefsEditor = mieiPrefs.edit();
		prefsEditor.putBoolean("vibrazione", stato);
		prefsEditor.commit();     		
	}

}
