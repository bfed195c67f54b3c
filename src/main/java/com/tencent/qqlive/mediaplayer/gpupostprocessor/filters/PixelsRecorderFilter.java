/*
 * Pass-through filter whose work is in runAfterDraw: after the draw it reads the framebuffer bound
 * at that moment and hands the pixels to the listener from the config. The read buffer is kept
 * between frames and rebuilt only when the picture size changes.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.OnRecordListener;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Draws the picture unchanged and then reads back what it drew (RGBA, width x height) for the
 * config's record listener, when one is set: in read-pixel mode as raw bytes (rows bottom first,
 * as GL keeps them) through onRecordData, otherwise as an upright Bitmap through onRecord.
 */
public class PixelsRecorderFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "PixelsRecorderFilter.java";

    /**
     * Direct buffer reused across frames; null until the first read.
     */
    private ByteBuffer mPixels = null;

    public PixelsRecorderFilter(IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + configChooser);
        mVRconfigChooser = configChooser;
        initShader(NO_FILTER_VERTEX_SHADER, ""
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main()\n"
                + "{\n"
                + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "}");
    }

    @Override
    protected void runAfterDraw() {
        OnRecordListener listener = mVRconfigChooser == null ? null
                : mVRconfigChooser.getVRConfig().getRecordListener();
        if (listener == null || mScreenWidth <= 0 || mScreenHeight <= 0) {
            // With no listener or no size, nothing is read, so the draw costs no readback.
            return;
        }
        // Four bytes per pixel: 1280x720 needs 3,686,400 bytes.
        int length = mScreenWidth * mScreenHeight * 4;
        if (mPixels == null || mPixels.capacity() != length) {
            mPixels = ByteBuffer.allocateDirect(length).order(ByteOrder.nativeOrder());
        }
        mPixels.position(0);
        GLES20.glReadPixels(0, 0, mScreenWidth, mScreenHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixels);
        // Rewound so the copy below starts at the first byte.
        mPixels.position(0);
        if (mVRconfigChooser.getVRConfig().getReadPixelMode()) {
            // A new array each frame, so the listener may keep it.
            byte[] data = new byte[length];
            mPixels.get(data);
            listener.onRecordData(data, length);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(mPixels);
            Matrix flip = new Matrix();
            // Scaling y by -1 reverses the row order, making GL's bottom-first rows upright.
            flip.preScale(1f, -1f);
            String result = listener.onRecord(Bitmap.createBitmap(bitmap, 0, 0, mScreenWidth, mScreenHeight, flip, false));
            // Logs the string the listener returns.
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onRecord: " + result);
        }
    }
}
