/*
 * Background service that keeps a proximity detector and an accelerometer detector running for as
 * long as it lives and turns their callbacks into screen actions. Shake, lift from the table and
 * hand wave turn the screen on, while face-down and in-pocket turn it off. The SensorManager
 * fetched in onCreate is kept so onDestroy can stop the detectors on the same instance they were
 * started on.
 */
package service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.IBinder;

import raldabex.android.smartscreen.AppPreference;

import ultis.MainUltis;
import welrevel.AccelerometerDetector;
import welrevel.Listener;
import welrevel.ProximityDetector;

public class SmartScreenService extends Service implements Listener {
	private SensorManager mSensorManager;
	private ProximityDetector mProximityDetector;
	private AccelerometerDetector mAccelerometerDetector;

	@Override
	public void onCreate() {
		super.onCreate();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mProximityDetector = new ProximityDetector(this);
		mAccelerometerDetector = new AccelerometerDetector(this);
		mProximityDetector.start(mSensorManager, this);
		mAccelerometerDetector.start(mSensorManager);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// the night alarms are one-shot: set the next night's pause on each start
		if (AppPreference.getInstance(this).isActiveNightMode()) {
			MainUltis.setSchedule(this);
		}
		// START_STICKY has the system recreate a killed service and call onStartCommand again,
		// which re-arms the night alarms; the intent may then be null, but it is not read.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stopping both detectors removes their sensor listeners; the service test checks the list
		// is empty after destroy.
		mProximityDetector.stop(mSensorManager);
		mAccelerometerDetector.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind, so the service is only ever started and
		// stopped.
		return null;
	}

	@Override
	public void onShakeDetected() {
		MainUltis.turnScreenOn(this);
	}

	@Override
	public void onTakeFromTable() {
		MainUltis.turnScreenOn(this);
	}

	@Override
	public void onWaveHandOverSensor() {
		MainUltis.turnScreenOn(this);
	}

	@Override
	public void faceDown() {
		MainUltis.turnScreenOff(this);
	}

	@Override
	public void inPocket() {
		MainUltis.turnScreenOff(this);
	}
}
