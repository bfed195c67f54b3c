package com.tencent.qqlive.mediaplayer.view;

import android.view.View;
import android.view.ViewGroup;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * The view a player draws into. chooseDisplayView picks its display: 1 the platform player's
 * surface, 2 the surface a hardware decoder renders to, 3 the GL view that draws YUV frames handed
 * to drawFrame. The render object is what the players bind (a SurfaceHolder, SurfaceTexture or
 * Surface); IVideoViewCallBack tells them when it is created, changed or destroyed. Given
 * post-processor parameters or VR settings before a play, the view draws through a renderer of
 * its own (the filter chain or the 360 view) on a plain surface display, whose render object it
 * hands out instead.
 */
public interface IVideoViewBase {

    public interface IVideoViewCallBack {

        public void onSurfaceCreated(Object holder);

        public void onSurfaceChanged(Object holder);

        public void onSurfaceDestory(Object holder);

        public void onVideoViewSize(int width, int height, int oldWidth, int oldHeight);
    }

    public void addViewCallBack(IVideoViewCallBack callBack);

    public void removeViewCallBack(IVideoViewCallBack callBack);

    public void chooseDisplayView(int type);

    public View getCurrentDisplayView();

    public ViewGroup getMidLayout();

    public Object getRenderObject();

    public boolean isSurfaceReady();

    /** The size of the video, which the display keeps the aspect of. */
    public void setFixedSize(int videoWidth, int videoHeight);

    /** The rotation of the picture, in degrees. */
    public void setDegree(int degree);

    /** The pixel aspect ratio of the video, width : height (0 : 0 when square). */
    public void setRadio(int ratioWidth, int ratioHeight);

    /** Before a play: the video is drawn through the GPU post-processor with these parameters. */
    public void setPostProcessorParameters(PostProcessorParameters parameters);

    /** Before a play: the video (or the picture named by "FILE_NAME") is drawn as a 360 view. */
    public void setVRConfig(Map<String, String> config);

    public void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height, int dstWidth, int dstHeight,
                          float degree, boolean isFull, int ratioWidth, int ratioHeight);

    public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int colorFormat, int width, int height,
                          int dstWidth, int dstHeight, int degree, boolean isFull, int ratioWidth, int ratioHeight);
}
