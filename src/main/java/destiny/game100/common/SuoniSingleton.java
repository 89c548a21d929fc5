/*
 * Holds every game sound effect in one lazily created shared instance. init loads each OGG file
 * from the mfx/ asset folder through the engine's sound manager, and each play method then plays
 * one loaded sound. Playback is gated by the sound preference, which Utility reads from stored
 * preferences on every call. Most play methods also request a vibration through
 * VibrationSingleton, which checks its own preference, so turning sound off does not stop
 * vibration. init must run before any play method, since each Sound field stays null until it is
 * loaded.
 */
package destiny.game100.common;

import destiny.game100.AndroidLauncher;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;

public class SuoniSingleton {
	private static SuoniSingleton instance = null;
	private Sound campana;
	private Sound aperturaPorta;
	private Sound passi;
	private Sound clickMetallico;
	private Sound clickMetallico2;
	private Sound ruota; 
	private Sound violini;
	private Sound tenda;
	private Sound campanelle; 
	private Sound schiaccia;
	private Sound prendi;
	private Sound dipingi;
	private Sound fire;
	private Sound vetro;
	private Sound aggancio;
	private Sound freccia;
	private Sound piatti;
	private Sound bomba;
	private Sound tickbomba;
	private Sound taglio;
	private Sound libro;
	private Sound pietre2;
	private Sound ingoia;
	private Sound ruota2;

	/**
	 * Protected rather than public, so code outside this package and its subclasses obtains the
	 * object through getInstance.
	 */
	protected SuoniSingleton() {
	}

	/**
	 * Returns the single shared instance, creating it on the first call; later calls return that
	 * same object.
	 */
	public static SuoniSingleton getInstance() {
		if (instance == null) {
			instance = new SuoniSingleton();
		}

		return instance;
	}
	
	public void init(){
		// Set before any load because each createSoundFromAsset call below resolves its file name
		// against this base path, e.g. campana.ogg is read from mfx/campana.ogg.
		SoundFactory.setAssetBasePath("mfx/");
		// Every sound is created with the engine's sound manager and the SceneManager.core
		// context, so both must exist before init is called.
		try {
  			campana = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "campana.ogg");
  			aperturaPorta = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "aperturaporta.ogg");
  			passi = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "passi.ogg");
  			clickMetallico = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "clickmetallico.ogg");
  			clickMetallico2 = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "clickmetallico2.ogg");
			ruota = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "ruota.ogg");
			violini = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "violini.ogg");
			tenda = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "tenda.ogg");
			campanelle = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "campanelle.ogg");
			// This field is filled from schiaccia2.ogg, not from a file named after the field.
			schiaccia = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "schiaccia2.ogg");
			prendi = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "prendi.ogg");
			dipingi = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "dipingi.ogg");
			fire = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "fire.ogg");
			vetro = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "vetro.ogg");
			aggancio = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "aggancio.ogg");
			freccia = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "freccia.ogg");
			piatti = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "piatti.ogg");
			bomba = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "bomba.ogg");
			tickbomba = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "tickbomba.ogg");
			taglio = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "taglio.ogg");
			libro = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "libro.ogg");
			pietre2 = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "pietre2.ogg");
			ingoia = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "ingoia.ogg");
			ruota2 = SoundFactory.createSoundFromAsset(AndroidLauncher.engine.getSoundManager(), SceneManager.core, "ruota2.ogg");
		} catch (IOException e) {}
		
	}
	/**
	 * Each play method reads the sound preference anew, so a change made through Utility.setSound
	 * takes effect on the next call without reloading anything.
	 */
	public void playCampana(){
		if(Utility.getSoundOn())
			campana.play();		
	}
	
	public void playAperturaPorta(){
		if(Utility.getSoundOn())
			aperturaPorta.play();
		// Vibration runs whether or not sound is on, because vibra applies the vibration
		// preference itself. Durations in this class are milliseconds: 50 for playClickMetallico
		// and playTickBomba, 100 or 200 for most others, and 300 for playBomba.
		VibrationSingleton.getInstance().vibra(200);
	}
	
	/**
	 * Like playCampana, playRuota, playViolini, playCampanelle and playRuota2, this plays sound
	 * only, with no vibration.
	 */
	public void playPassi(){
		if(Utility.getSoundOn())
			passi.play();		
	}
	
	public void playClickMetallico2(){
		if(Utility.getSoundOn())
			clickMetallico2.play();
		VibrationSingleton.getInstance().vibra(100);
	}
	
	public void playClickMetallico(){
		if(Utility.getSoundOn())
			clickMetallico.play();	
		VibrationSingleton.getInstance().vibra(50);
	}
	
	public void playRuota(){
		if(Utility.getSoundOn())
			ruota.play();		
	}
	
	public void playViolini(){
		if(Utility.getSoundOn())
			violini.play();		
	}
	
	public void playTenda(){
		if(Utility.getSoundOn())
			tenda.play();	
		VibrationSingleton.getInstance().vibra(200);
	}
	
	public void playCampanelle(){
		if(Utility.getSoundOn())
			campanelle.play();		
	}
	
	public void playSchiaccia(){
		if(Utility.getSoundOn())
			schiaccia.play();
		VibrationSingleton.getInstance().vibra(100);
	}
	
	public void playPrendi(){
		if(Utility.getSoundOn())
			prendi.play();	
		VibrationSingleton.getInstance().vibra(100);
	}
	
	public void playDipingi(){
		if(Utility.getSoundOn())
			dipingi.play();	
		VibrationSingleton.getInstance().vibra(200);
	}
	
	public void playFire(){
		if(Utility.getSoundOn())
			fire.play();	
		VibrationSingleton.getInstance().vibra(200);
	}
	
	public void playVetro(){
		if(Utility.getSoundOn())
			vetro.play();		
		VibrationSingleton.getInstance().vibra(200);
	}
	
	/**
	 * Delegates with true, so it vibrates for 100 ms like most other effects.
	 */
	public void playAggancio(){
		playAggancio(true);
	}
	/**
	 * Passing false plays only the sound; the sound check does not depend on this flag.
	 */
	public void playAggancio(boolean withVibration){
		if(Utility.getSoundOn())
			aggancio.play();
		if(withVibration)
			VibrationSingleton.getInstance().vibra(100);
	}
	
	public void playFreccia(){
		if(Utility.getSoundOn())
			freccia.play();	
		VibrationSingleton.getInstance().vibra(100);
	}
	
	public void playPiatti(){
		if(Utility.getSoundOn())
			piatti.play();	
		VibrationSingleton.getInstance().vibra(100);
	}
	
	public void playBomba(){
		if(Utility.getSoundOn())
			bomba.play();	
		// The longest vibration in this class.
		VibrationSingleton.getInstance().vibra(300);
	}
	
	public void playTickBomba(){
		if(Utility.getSoundOn())
			tickbomba.play();	
		VibrationSingleton.getInstance().vibra(50);
	}
	
	public void playTaglio(){
		if(Utility.getSoundOn())
			taglio.play();
		VibrationSingleton.getInstance().vibra(200);
	}
	public void playLibro(){
		if(Utility.getSoundOn())
			libro.play();
		VibrationSingleton.getInstance().vibra(100);
	}
	public void playPietre2(){
		if(Utility.getSoundOn())
			pietre2.play();
		VibrationSingleton.getInstance().vibra(100);
	}
	public void playIngoia(){
		if(Utility.getSoundOn())
			ingoia.play();
		VibrationSingleton.getInstance().vibra(100);
	}
	/**
	 * Sound only, with no vibration, as in playRuota.
	 */
	public void playRuota2(){
		if(Utility.getSoundOn())
			ruota2.play();
	}
}
