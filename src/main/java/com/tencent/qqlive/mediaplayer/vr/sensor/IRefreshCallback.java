package com.tencent.qqlive.mediaplayer.vr.sensor;

/**
 * What VRSensorListener reports: the view matrix from the rotation-vector sensor (updateSensor,
 * handed over through updateSensorRun so that it runs on the GL thread), or, on devices with only a
 * gyroscope, the angles in degrees that the screen turned since the last reading (updateAngle),
 * about the x, y and z axes of the screen in landscape with the device turned clockwise
 * (VRRenderMgr turns them back for portrait).
 */
public interface IRefreshCallback {

    /**
     * The angles are in degrees and count only the turn since the previous gyroscope reading, not
     * the absolute orientation.
     */
    public void updateAngle(float xangle, float yangle, float zangle);

    public void updateSensor(float[] sensorMat);

    /**
     * The implementation must run the Runnable on the GL thread, because updateSensor is called
     * from it.
     */
    public void updateSensorRun(Runnable run);
}
