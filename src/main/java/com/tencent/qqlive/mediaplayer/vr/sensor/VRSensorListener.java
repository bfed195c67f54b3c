package com.tencent.qqlive.mediaplayer.vr.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Turns the phone's movement into the VR view. With a rotation-vector sensor, each reading becomes
 * the view matrix (world to screen, column-major for GL, following the screen's rotation) handed to
 * updateSensor on the GL thread. On a device with only a gyroscope, each reading becomes the angles
 * the screen turned since the last one, for updateAngle.
 */
public class VRSensorListener implements SensorEventListener {

    private static final String FILE_NAME = "VRSensorListener.java";
    private static final String TAG = "MediaPlayerMgr";

    /**
     * Sensor timestamps are in nanoseconds; multiplying by this gives seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;

    private Context mContext;
    private IRefreshCallback mCallback;
    private SensorManager mSensorManager = null;
    /** Readings per second asked of the sensor. */
    private int mFrameRate = 60;
    /**
     * 0 means no gyroscope reading yet, so the first reading only records its time.
     */
    private long mLastGyroTimestamp = 0;
    /**
     * Has 16 floats, so getRotationMatrixFromVector fills a 4x4 matrix that GL can use.
     */
    private final float[] mDeviceMatrix = new float[16];

    public VRSensorListener(Context context, IRefreshCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Takes effect at the next start() and must be above 0.
     */
    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    /**
     * Listens to the rotation-vector sensor, or to the gyroscope when there is none; false when
     * neither exists or the listener could not be registered.
     */
    public boolean start() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            return false;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        if (sensor == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "start, no rotation vector or gyroscope sensor");
            return false;
        }
        // Reset so that a restart does not turn the time spent stopped into one large jump.
        mLastGyroTimestamp = 0;
        // The sampling period is in microseconds: 60 fps gives 1000000 / 60 = 16666 us. A frame
        // rate of 0 throws ArithmeticException here.
        return mSensorManager.registerListener(this, sensor, 1000000 / mFrameRate);
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // Row-major device-to-world rotation; remapped so that its axes are the screen's.
            SensorManager.getRotationMatrixFromVector(mDeviceMatrix, event.values);
            // Each reading gets a new array, because the Runnable reads it later on the GL thread
            // while the next reading overwrites mDeviceMatrix.
            final float[] sensorMat = new float[16];
            switch (getDisplayRotation()) {
                case Surface.ROTATION_90:
                    SensorManager.remapCoordinateSystem(mDeviceMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, sensorMat);
                    break;
                case Surface.ROTATION_180:
                    SensorManager.remapCoordinateSystem(mDeviceMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, sensorMat);
                    break;
                case Surface.ROTATION_270:
                    SensorManager.remapCoordinateSystem(mDeviceMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, sensorMat);
                    break;
                default:
                    // In the natural orientation the device's axes already are the screen's.
                    System.arraycopy(mDeviceMatrix, 0, sensorMat, 0, 16);
                    break;
            }
            // Read column-major by GL, the row-major screen-to-world matrix is its transpose,
            // world to screen: the view matrix.
            mCallback.updateSensorRun(new Runnable() {
                @Override
                public void run() {
                    mCallback.updateSensor(sensorMat);
                }
            });
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // Angular speeds (rad/s) about the device's axes, times the time since the last reading.
            // Reported about the axes of the screen in landscape with the device turned clockwise:
            // its x axis is the device's y axis, its y axis the device's -x.
            if (mLastGyroTimestamp != 0) {
                // For example, 16 ms between readings is 0.016 s; times 57.2958 that gives about
                // 0.917 degrees per rad/s.
                float degrees = (event.timestamp - mLastGyroTimestamp) * NS2S * (float) (180.0 / Math.PI);
                mCallback.updateAngle(event.values[1] * degrees, -event.values[0] * degrees, event.values[2] * degrees);
            }
            // Recorded even for the first reading, which reports nothing.
            mLastGyroTimestamp = event.timestamp;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Falls back to ROTATION_0 when there is no window service.
     */
    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        return windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
    }
}
