/*
 * Turns accelerometer readings into two Listener events. A shake is found by counting sign
 * reversals of the differences between readings. A pickup is found when x or y leaves a near-zero
 * band. onSensorChanged stores each change as a DataPoint and, at most every 200 ms, calls
 * checkShake, which drops points older than 1.4 s and counts swings per axis. start must run
 * before stop, because stop uses the SensorManager that start saved.
 */
package welrevel;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccelerometerDetector implements SensorEventListener {

    private final List<DataPoint> mDataPoints = new ArrayList<>();
    private SensorManager mSensorManager;

    /**
     * Holds the elapsed-realtime of the last shake; 0 means none yet, which disables the 1.5 s
     * cool-down.
     */
    private long lastShake = 0;
    private long lastUpdate;

    /**
     * These hold the previous reading. A zero on any axis skips recording a difference, which is
     * how checkShake's reset forces a fresh baseline.
     */
    private float last_x = 0, last_y = 0, last_z = 0;
    private boolean isOnTable = false;

    /**
     * Per-axis scratch counters: positive swings, negative swings, and the sign of the last swing
     * counted.
     */
    private final int[] pos = new int[3];
    private final int[] neg = new int[3];
    private final int[] dir = new int[3];

    private final Listener mListener;

    public AccelerometerDetector(@NonNull Listener listener) {
        mListener = listener;
    }

    public void start(@NonNull SensorManager sensorManager) {
        mSensorManager = sensorManager;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // The last argument is the maximum report latency in microseconds, which lets the
            // platform batch events.
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL, 50);
        }
    }

    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(@NonNull SensorEvent event) {
        long now = SystemClock.elapsedRealtime();
        float z = event.values[2];
        // Events are dropped for 1.5 s after a shake, so the flat-surface state is frozen during
        // that time.
        if (lastShake != 0 && now - lastShake < 1500) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];

        if (last_x != 0 && last_y != 0 && last_z != 0 && (last_x != x || last_y != y || last_z != z)) {
            mDataPoints.add(new DataPoint(last_x - x, last_y - y, last_z - z, now));
            if (now - lastUpdate > 200) {
                lastUpdate = now;
                checkShake();
            }
        }

        // The phone counts as flat while both x and y stay strictly inside (-2, 2). Leaving the
        // band fires onTakeFromTable only if the phone was flat and an axis went past ±3. For
        // example, x=2.5 only clears the flat state, while x=3.5 fires the event.
        if ((x <= NEGATIVE_COUNTER_THRESHOLD || x >= POSITIVE_COUNTER_THRESHOLD)
                || (y <= NEGATIVE_COUNTER_THRESHOLD || y >= POSITIVE_COUNTER_THRESHOLD)
                ) {
            if (isOnTable && ((x < NEGATIVE_TAKE_FROM_TABLE_THRESHOLD || y < NEGATIVE_TAKE_FROM_TABLE_THRESHOLD) ||
                    (x > POSITIVE_TAKE_FROM_TABLE_THRESHOLD || y > POSITIVE_TAKE_FROM_TABLE_THRESHOLD))) {
                mListener.onTakeFromTable();
            }
            isOnTable = false;
        } else {
            isOnTable = true;
        }

        last_x = x;
        last_y = y;
        last_z = z;
    }

    private void checkShake() {
        long cutOffTime = SystemClock.elapsedRealtime() - KEEP_DATA_POINTS_FOR;
        while (mDataPoints.size() > 0 && mDataPoints.get(0).time < cutOffTime) {
            mDataPoints.remove(0);
        }

        Arrays.fill(pos, 0);
        Arrays.fill(neg, 0);
        Arrays.fill(dir, 0);

        for (DataPoint dp : mDataPoints) {
            for (int i = 0; i < 3; i++) {
                float v = dp.getAxis(i);
                // dir makes only alternations count. For example, differences 2.5, 2.6, -2.1, 3 on
                // one axis give pos 2 and neg 1.
                if (v > POSITIVE_COUNTER_THRESHOLD && dir[i] < 1) {
                    pos[i]++;
                    dir[i] = 1;
                } else if (v < NEGATIVE_COUNTER_THRESHOLD && dir[i] > -1) {
                    neg[i]++;
                    dir[i] = -1;
                }
            }
        }

        for (int i = 0; i < 3; i++) {
            // A shake needs at least 7 swings each way on a single axis. Clearing the points and
            // the previous reading restarts detection from nothing.
            if (pos[i] >= MINIMUM_EACH_DIRECTION && neg[i] >= MINIMUM_EACH_DIRECTION) {
                last_x = 0;
                last_y = 0;
                last_z = 0;
                lastShake = SystemClock.elapsedRealtime();
                mDataPoints.clear();
                mListener.onShakeDetected();
                break;
            }
        }
    }

    @Override
    public void onAccuracyChanged(@NonNull Sensor sensor, int accuracy) {
    }

    private static class DataPoint {

        public float x, y, z;
        public long time;

        public DataPoint(float x, float y, float z, long time) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.time = time;
        }

        public float getAxis(int i) {
            return i == 0 ? x : i == 1 ? y : z;
        }

    }

    private static final long KEEP_DATA_POINTS_FOR = 1400;
    private static final float POSITIVE_TAKE_FROM_TABLE_THRESHOLD = 3f;
    private static final float NEGATIVE_TAKE_FROM_TABLE_THRESHOLD = -3f;

    private static final float POSITIVE_COUNTER_THRESHOLD = 2f;
    private static final float NEGATIVE_COUNTER_THRESHOLD = -2f;

    private static final long MINIMUM_EACH_DIRECTION = 7;

}
