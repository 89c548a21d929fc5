// Stand-in for the AndEngine GLES2 engine: the game activity - builds the engine, the content view
// and, on the first resume, the game (resources, then scene); runs the engine's update loop while
// resumed; serves the accelerometer.
package org.andengine.ui.activity;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.sensor.acceleration.AccelerationData;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.IRendererListener;
import org.andengine.opengl.view.RenderSurfaceView;

public abstract class SimpleLayoutGameActivity extends Activity implements IRendererListener {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;

	private boolean mGameCreated;
	private boolean mGamePaused = true;
	private SensorEventListener mAccelerationSensorListener;

	// ---------------------------------------------------------------- hooks

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	protected abstract void onCreateResources();

	public abstract Scene onCreateScene();

	/** Inflates getLayoutID() and takes the render view getRenderSurfaceViewID() from it. */
	protected void onSetContentView() {
		this.setContentView(this.getLayoutID());
		this.mRenderSurfaceView = this.findViewById(this.getRenderSurfaceViewID());
		this.mRenderSurfaceView.setRenderer(this.mEngine, this);
	}

	/** Starts the engine's update loop. */
	public synchronized void onResumeGame() {
		this.mEngine.start();
		this.mGamePaused = false;
	}

	/** Stops the engine's update loop. */
	public synchronized void onPauseGame() {
		this.mGamePaused = true;
		this.mEngine.stop();
	}

	// ---------------------------------------------------------------- lifecycle

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = new Engine(this.onCreateEngineOptions());
		this.onSetContentView();
	}

	/** The first resume creates the game (onCreateResources, then onCreateScene as current scene). */
	@Override
	protected void onResume() {
		super.onResume();
		// Builds the game on the first resume, unlike AndEngine, which builds it once the GL
		// surface is created and resumes play when the window gains focus.
		if (!this.mGameCreated) {
			this.mGameCreated = true;
			this.onCreateResources();
			this.mEngine.setScene(this.onCreateScene());
		}
		if (this.mGamePaused) {
			this.onResumeGame();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!this.mGamePaused) {
			this.onPauseGame();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only stops the loop and the sensor; no engine teardown or resource destruction callbacks
		// run, unlike AndEngine.
		this.mEngine.stop();
		this.disableAccelerationSensor();
	}

	// ---------------------------------------------------------------- services

	public Engine getEngine() {
		return this.mEngine;
	}

	public TextureManager getTextureManager() {
		return this.mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return this.mEngine.getFontManager();
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mEngine.getVertexBufferObjectManager();
	}

	/** Fills the parent, centred. */
	protected static FrameLayout.LayoutParams createSurfaceViewLayoutParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	}

	/**
	 * Listens to the default accelerometer (SENSOR_DELAY_GAME) and hands each reading to pListener
	 * (replacing an earlier listener).
	 */
	public boolean enableAccelerationSensor(final IAccelerationListener pListener) {
		this.disableAccelerationSensor();
		final SensorManager sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		this.mAccelerationSensorListener = new SensorEventListener() {
			// Starts as all zeros, so an accuracy change before the first reading hands the
			// listener a zero reading.
			private AccelerationData mLastData = new AccelerationData(null);

			@Override
			public void onSensorChanged(final SensorEvent pEvent) {
				this.mLastData = new AccelerationData(pEvent.values);
				pListener.onAccelerationChanged(this.mLastData);
			}

			@Override
			public void onAccuracyChanged(final Sensor pSensor, final int pAccuracy) {
				// Passes the last reading unchanged, unlike AndEngine, which records the new
				// accuracy on the data it hands over.
				pListener.onAccelerationAccuracyChanged(this.mLastData);
			}
		};
		return sensorManager.registerListener(this.mAccelerationSensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	public boolean disableAccelerationSensor() {
		if (this.mAccelerationSensorListener == null) {
			return false;
		}
		((SensorManager) this.getSystemService(SENSOR_SERVICE)).unregisterListener(this.mAccelerationSensorListener);
		this.mAccelerationSensorListener = null;
		return true;
	}
}
