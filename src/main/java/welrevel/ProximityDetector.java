/*
 * Combines proximity and light readings to decide when the sensor is covered and when it is
 * uncovered. When covered, it reports inPocket after a delay set by the user; when uncovered, it
 * reports onWaveHandOverSensor after one second. onSensorChanged keeps the latest value of each
 * sensor, because each event carries only one of them. It then posts or cancels two Runnables on a
 * Handler, and resetHandler clears both after either fires or on stop. start must supply the
 * Context before events arrive, because the delay preference is read through it.
 */
package welrevel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import raldabex.android.smartscreen.AppPreference;
import raldabex.android.smartscreen.R;

public class ProximityDetector implements SensorEventListener {

    private final Listener mListener;
    private float distanceValue;
    private float lightValue;

    private Sensor mLightSensor;
    private Sensor mProximity;
    private float maxDistance;
    private Context mContext;
    private boolean pendingTurnOn = false;

    public ProximityDetector(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.e("TAG", event.sensor.getName() +":"+event.values[0]);
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            lightValue = event.values[0];
        } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            distanceValue = event.values[0];
        }

        // A reading at or below two thirds of the range, or at most 2, arms a later wake. For
        // example, with a 5 cm range, a reading of 3 cm arms it.
        if (distanceValue <= maxDistance * 2 / 3 || distanceValue <= 2) {
            pendingTurnOn = true;
        }

        // Covered means both dark and near: light at most 3 with distance at most 1, or light at
        // most 10 with distance exactly 0. Each such event posts another turn-off, and earlier
        // posts stay queued.
        if ((lightValue <= MIN_LIGHT_VALUE && distanceValue <= MIN_PROX_DISTANCE)
                || (lightValue <= 10 && distanceValue == 0)) {
            int delayTime = Integer.parseInt(AppPreference.getInstance(mContext).getString(mContext.getString(R.string.key_setting_delay_lock), "0"));
            handler.postDelayed(runnableTurnOff, delayTime * 1000);
        } else {
            handler.removeCallbacks(runnableTurnOff);
            // Waking needs the armed flag and a reading back above two thirds of the range.
            // Clearing the flag first means one wave posts a single wake.
            if (maxDistance > 0 && pendingTurnOn
                    && distanceValue > maxDistance * 2 / 3) {
                pendingTurnOn = false;
                handler.postDelayed(runnableTurnOn, 1000);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private static final float MIN_PROX_DISTANCE = 1;

    private static final float MIN_LIGHT_VALUE = 3;

    protected Handler handler = new Handler();

    private Runnable runnableTurnOff = new Runnable() {
        @Override
        public void run() {
            mListener.inPocket();
            resetHandler();
        }
    };

    private Runnable runnableTurnOn = new Runnable() {
        @Override
        public void run() {
            mListener.onWaveHandOverSensor();
            resetHandler();
        }
    };

    protected void resetHandler() {
        handler.removeCallbacks(runnableTurnOff);
        handler.removeCallbacks(runnableTurnOn);
    }

    public void start(SensorManager sensorManager, Context context) {
        mContext = context;
        // Registration happens only once; stop nulls mProximity so that a later start registers
        // the listeners again.
        if (mProximity == null) {
            mProximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            mLightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                sensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL, 50);
                sensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL, 50);
            }
            maxDistance = mProximity.getMaximumRange();
        }
    }

    public void stop(SensorManager sensorManager) {
        sensorManager.unregisterListener(this);
        resetHandler();
        mLightSensor = null;
        mProximity = null;
    }
}
