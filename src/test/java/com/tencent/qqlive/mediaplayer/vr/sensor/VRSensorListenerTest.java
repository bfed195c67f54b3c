/*
 * Feeds sensor events through Robolectric's SensorManager shadow into VRSensorListener and checks
 * what it reports through IRefreshCallback. A rotation vector reading is not reported at once: the
 * listener hands a runnable to updateSensorRun, and running it reports a view matrix. Gyroscope
 * readings report angles directly and post nothing. viewOf multiplies the reported matrix with a
 * world direction to show where that direction lands on the screen.
 */
package com.tencent.qqlive.mediaplayer.vr.sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VRSensorListenerTest {

    /**
     * Runnables the listener hands over. Tests run them by hand, which controls when the matrix is
     * reported.
     */
    private final List<Runnable> mPosted = new ArrayList<Runnable>();
    private final List<float[]> mReported = new ArrayList<float[]>();

    private final IRefreshCallback mCallback = new IRefreshCallback() {
        public void updateAngle(float xangle, float yangle, float zangle) {
            mReported.add(new float[]{xangle, yangle, zangle});
        }

        public void updateSensor(float[] sensorMat) {
            mReported.add(sensorMat);
        }

        public void updateSensorRun(Runnable run) {
            mPosted.add(run);
        }
    };

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SensorManager mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

    private float[] viewOf(Sensor sensor, float[] rotationVector, float[] worldVector) {
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, rotationVector).build());
        // Nothing is reported before the posted runnable runs.
        assertTrue(mReported.isEmpty());
        mPosted.remove(0).run();
        float[] seen = new float[4];
        // worldVector has w = 0, so it is a direction, and the result is that direction in view
        // coordinates.
        Matrix.multiplyMV(seen, 0, mReported.remove(0), 0, worldVector, 0);
        return seen;
    }

    @Test
    public void rotationVectorBecomesTheScreensViewMatrix() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(mSensorManager).addSensor(sensor);
        VRSensorListener listener = new VRSensorListener(mContext, mCallback);
        listener.setFrameRate(600);
        assertTrue(listener.start());

        // Turned 90 degrees left about the up axis: east is now behind the device's -y.
        float s = (float) Math.sqrt(0.5);
        // {0, 0, s, s} with s = sqrt(0.5) is a quaternion of 90 degrees about z (sin 45 and cos
        // 45). East (1,0,0) comes out as (0,-1,0).
        assertArrayEquals(new float[]{0, -1, 0, 0}, viewOf(sensor, new float[]{0, 0, s, s}, new float[]{1, 0, 0, 0}), 1e-5f);

        // Lying flat, top to the north, turned left into landscape: north is the screen's -x.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The identity rotation {0,0,0,1}, with the display at ROTATION_90, moves north (0,1,0) to
        // the screen's -x.
        assertArrayEquals(new float[]{-1, 0, 0, 0}, viewOf(sensor, new float[]{0, 0, 0, 1}, new float[]{0, 1, 0, 0}), 1e-5f);

        listener.stop();
        assertFalse(shadowOf(mSensorManager).hasListener(listener));
    }

    @Test
    public void gyroscopeGivesTheLandscapeScreensTurnSinceTheLastReading() {
        VRSensorListener listener = new VRSensorListener(mContext, mCallback);
        // With no sensor added, start returns false.
        assertFalse(listener.start());

        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(mSensorManager).addSensor(gyroscope);
        assertTrue(listener.start());
        float[] speeds = {1f, 0.5f, -2f};
        shadowOf(mSensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gyroscope, speeds).setTimestamp(1000000000L).build());
        // The first reading only gives a starting timestamp, so nothing is reported.
        assertTrue(mReported.isEmpty());
        shadowOf(mSensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gyroscope, speeds).setTimestamp(1500000000L).build());

        // Timestamps are in nanoseconds, so the readings are 0.5 s apart, and d, about 28.65
        // degrees, is half a radian. The expected order puts y's speed first and negates x's: x
        // gets 0.5*d = 14.3, y gets -1*d = -28.6 and z gets -2*d = -57.3.
        float d = (float) Math.toDegrees(0.5);
        assertEquals(1, mReported.size());
        assertArrayEquals(new float[]{0.5f * d, -1f * d, -2f * d}, mReported.get(0), 1e-4f);
        assertTrue(mPosted.isEmpty());
    }
}
