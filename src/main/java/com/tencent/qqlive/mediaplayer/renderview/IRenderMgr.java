/*
 * Declares the calls a player makes on such a renderer over its life: prepare and stop it, follow
 * surface size changes, draw a frame from three planes or redraw the last one, and set scaling,
 * filters and VR options.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * A renderer that draws the video frames into its own GL surface instead of the plain GL view:
 * the post-processing filters (VERenderMgr) and the VR sphere (VRRenderMgr).
 */
public interface IRenderMgr {

    /**
     * Returns a plain Object, so the caller must know which type of render target each
     * implementation hands back.
     */
    public Object getRenderObject();

    public boolean isSurfaceReady();

    public void prepareRender();

    public void stopRender();

    public void onSurfaceSizeChanged(int width, int height);

    public void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height, int dstWidth, int dstHeight,
                          float degree, boolean isFull, int ratioWidth, int ratioHeight);

    /**
     * Takes the three planes as ByteBuffers together with a colorFormat, where the byte-array
     * overload above has no format argument.
     */
    public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int colorFormat, int width, int height,
                          int dstWidth, int dstHeight, float degree, boolean isFull, int ratioWidth, int ratioHeight);

    public void reDrawLastFrame();

    public void setScaleParam(int offsetX, int offsetY, float scale);

    public void setXYaxis(int xyAxis);

    public void changeFilter(int filterType);

    public void setFilterParam(float param, int filterType);

    public void setColorBlindnessType(String type);

    public void changeVrViewType(int viewType);

    public void setVRConfig(Map<String, String> config);

    public void doRotate(float x, float y, float z);

    public void enableGypsensor(boolean enable);

    public void enableEyeControl(boolean enable);

    public void enableAntiDis(boolean enable);
}
