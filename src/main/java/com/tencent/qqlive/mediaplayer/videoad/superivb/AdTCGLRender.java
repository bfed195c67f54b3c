/*
 * Hands decoded video frames from a producer thread to a GLSurfaceView render thread, and draws
 * each frame through an AdTCGLDisplayV2 when the GLV2 mode is on. CopyFrame2Render stores the
 * latest frame in one shared VideoData, either as byte arrays or as ByteBuffers with a color
 * format. onDrawFrame later picks a draw call by that format. Both sides lock on this renderer, so
 * a draw never reads a frame that is only half written. The optional TCSemaphore gets sem_realse
 * on the way out of onDrawFrame, whether or not anything was drawn, which lets the producer pace
 * itself against the GL thread.
 */
package com.tencent.qqlive.mediaplayer.videoad.superivb;

import android.media.MediaCodecInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.opengl.TCSemaphore;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AdTCGLRender implements GLSurfaceView.Renderer 
{
    private  static final String FILE_NAME = "AdTCGLRender.java";
    private static final String TAG="MediaPlayerMgr";

    /**
     * Created only in onSurfaceCreated, and only in GLV2 mode, so it stays null otherwise; every
     * use checks for null first.
     */
    private AdTCGLDisplayV2 mMyDisplay = null;
    /**
     * Latest frame, created lazily by the first CopyFrame2Render and dropped by reset; until a new
     * copy arrives, draws return early.
     */
    private VideoData mRenderData = null;
    /**
     * Counts onDrawFrame calls since construction, reset or clearRenderCount;
     * isStartedForRenderThread only asks whether it is above zero.
     */
    private int mRenderCount = 0;

    private  boolean isUseGLV2 = true;
    /**
     * Last format passed to switchShader; it starts at 0, the same value byte-array frames carry,
     * so those frames never trigger a switch by themselves.
     */
    private int mColorFormat = 0;

    /**
     * Optional; when set, each early return and the normal end of onDrawFrame call sem_realse on
     * it.
     */
    private TCSemaphore mBufFreeSem = null;

    public void setSemaphore(TCSemaphore bufFreeSem)
    {
        this.mBufFreeSem = bufFreeSem;
    }

    public AdTCGLRender(boolean _isUseGLV2) {
        isUseGLV2 = _isUseGLV2;
    }

    /**
     * Exceptions from the display's reset are swallowed, so the count and frame are still cleared
     * even if that call fails.
     */
    public void reset()
    {
        try {
            mRenderCount = 0;
            mRenderData = null;
            if (mMyDisplay != null) {
                this.mMyDisplay.reset();
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) 
    {
        // wrap the counter back to 1 so it never overflows and stays "started"
        if (mRenderCount > 0x0fffffff)
        {
            // Example: at 268435456 the count is set to 1 and then incremented to 2, so it stays
            // positive and the start log is not repeated.
            mRenderCount = 1;
        }
        else if (mRenderCount == 0)
        {
            // Logs only on the first draw after the count was zero: first use, reset or
            // clearRenderCount.
            QLogUtil.printTag( FILE_NAME, 0, 10, TAG, "onDrawFrame, start draw frame");
        }
        mRenderCount++;

        // Without GLV2 no display exists, so the frame is only acknowledged through the semaphore.
        if (!isUseGLV2){
            if ( mBufFreeSem != null )
                mBufFreeSem.sem_realse();
            return;
        }

        try
        {
            if (mRenderData == null)
            {
                if ( mBufFreeSem != null )
                    mBufFreeSem.sem_realse();
                return ;
            }

            // A frame counts as valid if it holds all three byte arrays or at least the Y and U
            // buffers.
            if (!mRenderData.isValid())
            {
                if ( mBufFreeSem != null )
                    mBufFreeSem.sem_realse();
                return ;
            }


            // Same lock as CopyFrame2Render, so every field read below comes from a single
            // CopyAllData call.
            synchronized (this) {
            if (isUseGLV2){
                if (this.mMyDisplay != null)
                {
                    // Example: after byte-array frames (format 0), the first semi-planar
                    // ByteBuffer frame switches the shader once; later frames of that format skip
                    // it.
                    if (this.mColorFormat != mRenderData._colorFormat) {
                        this.mColorFormat = mRenderData._colorFormat;
                        this.mMyDisplay.switchShader(mColorFormat);
                    }

                    // Planar frames need all three buffers; a planar frame missing any of them
                    // falls through to the byte-array draw.
                    if(mRenderData._colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar 
                    		&& mRenderData._yBuffer != null && mRenderData._uBuffer != null && mRenderData._vBuffer != null) {              
                        this.mMyDisplay.draw(gl,
                                mRenderData._yBuffer, mRenderData._uBuffer, mRenderData._vBuffer,
                                mRenderData._srcWidth, mRenderData._srcHeight,
                                mRenderData._dstWidth, mRenderData._dstHeight,
                                mRenderData._degree, mRenderData._isFull,
                                mRenderData._offetX, mRenderData._offetY,
                                mRenderData._scaleX, mRenderData._scaleY, mRenderData._xy_axis, mRenderData._ratioW, mRenderData._ratioH);
               
                    	
                    }else if (mRenderData._colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar){
                        // The semi-planar path passes only _yBuffer and _uBuffer; _vBuffer is not
                        // used here.
                        this.mMyDisplay.draw_uv(gl,
                                mRenderData._yBuffer, mRenderData._uBuffer,
                                mRenderData._srcWidth, mRenderData._srcHeight,
                                mRenderData._dstWidth, mRenderData._dstHeight,
                                mRenderData._degree, mRenderData._isFull,
                                mRenderData._offetX, mRenderData._offetY,
                                mRenderData._scaleX, mRenderData._scaleY, mRenderData._xy_axis, mRenderData._ratioW, mRenderData._ratioH);
                    }else {
                        // Taken for byte-array frames, whose format is 0, and for any other format
                        // value.
                        this.mMyDisplay.draw(gl,
                                mRenderData._ydatas, mRenderData._udatas, mRenderData._vdatas,
                                mRenderData._srcWidth, mRenderData._srcHeight,
                                mRenderData._dstWidth, mRenderData._dstHeight,
                                mRenderData._degree, mRenderData._isFull,
                                mRenderData._offetX, mRenderData._offetY,
                                mRenderData._scaleX, mRenderData._scaleY, mRenderData._xy_axis,mRenderData._ratioW, mRenderData._ratioH);

                    }

                }
            }
            }
            // This release is inside the try, so if drawing throws, the catch below releases the
            // semaphore for that frame instead.
            if (mBufFreeSem != null)
                mBufFreeSem.sem_realse();
        }
        catch(Exception e)
        {
            if (mBufFreeSem != null)
                mBufFreeSem.sem_realse();
        }


    }

    /**
     * Becomes true after the first onDrawFrame and stays true until reset or clearRenderCount,
     * because the wrap never sets it back to zero.
     */
    public boolean isStartedForRenderThread()
    {
        return mRenderCount>0;
    }

    public void clearRenderCount()
    {
        mRenderCount = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        if (mMyDisplay != null)
        {
            Log.i("TCGLRender", "onSurfaceChanged, width: "+width+" Heigh: "+height);
            // Only runs once a display exists; the display is given the view size before the
            // viewport is set.
            this.mMyDisplay.SetViewWidthAndHeight(width, height);
            gl.glViewport(0, 0, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
        if (isUseGLV2){
            // A display is built each time the surface is created, replacing any earlier one,
            // because GLSurfaceView calls this on the GL thread with the new context current.
            this.mMyDisplay = new AdTCGLDisplayV2();
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }


    /**
     * Overload for byte-array planes: if any array is null, CopyAllData returns early and the
     * previous frame stays in place; exceptions are swallowed.
     */
    public void CopyFrame2Render( byte[] ydatas, byte[] udatas, byte[] vdatas,
                                  int srcWidth, int srcHeight, int dstWidth, int dstHeight, 
                                  float degree, boolean isFull, int offetX, int offetY,
                                  float scaleX, float scaleY, int xy_axis, int ratioW, int ratioH)
    {
        try
        {
            synchronized (this) {
            if (this.mRenderData == null)
                this.mRenderData = new VideoData();
            this.mRenderData.CopyAllData(ydatas, udatas, vdatas,
                    srcWidth, srcHeight,
                    dstWidth, dstHeight,
                    degree, isFull,
                    offetX, offetY,
                    scaleX, scaleY,
                    xy_axis, ratioW, ratioH);
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Overload for ByteBuffers: colorFormat decides which draw path onDrawFrame uses, and v may be
     * null for semi-planar frames.
     */
    public void CopyFrame2Render(ByteBuffer y, ByteBuffer u, ByteBuffer v, int colorFormat,
            int srcWidth, int srcHeight, int dstWidth, int dstHeight,
            float degree, boolean isFull, int offetX, int offetY,
            float scaleX, float scaleY, int xy_axis, int ratioW, int ratioH)
{
try
{
		synchronized (this) {
		if (this.mRenderData == null)
				this.mRenderData = new VideoData();
		this.mRenderData.CopyAllData(y, u, v, colorFormat,
				srcWidth, srcHeight,
				dstWidth, dstHeight,
				degree, isFull,
				offetX, offetY,
				scaleX, scaleY,
				xy_axis,ratioW, ratioH);
		}
	
}
catch(Exception e)
{
}
}


    /**
     * One frame's planes plus its layout parameters; each CopyAllData overload overwrites its own
     * storage kind and leaves the other kind's fields as they were.
     */
    private class VideoData
    {
        public ByteBuffer _yBuffer = null;
        public ByteBuffer _uBuffer = null;
        public ByteBuffer  _vBuffer = null;

        public byte[] _ydatas = null;
        public byte[] _udatas = null;
        public byte[] _vdatas = null;

        public int _colorFormat = 0;

        public int _dstWidth = 0;
        public int _dstHeight = 0;

        public int _srcWidth = 0;
        public int _srcHeight = 0;
        
        public float _degree = 0.0f;
        public boolean _isFull = false;
        public int _offetX = 0;
        public int _offetY = 0;
        public float _scaleX = 1.0f;
        public float _scaleY = 1.0f;

        public int _xy_axis = 0;

        public int _ratioW = 0;
        public int _ratioH = 0;

        
        
        
        public VideoData()
        {
        }
        /**
         * Keeps the arrays by reference rather than copying their contents, and forces
         * _colorFormat to 0 so onDrawFrame takes the byte-array branch.
         */
        public void CopyAllData(byte[] ydatas, byte[] udatas, byte[] vdatas,
                                int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                float degree, boolean isFull, int offetX, int offetY, float scaleX, float scaleY,
                                int xy_axis, int ratioW, int ratioH) {
            if ((ydatas == null) || (udatas == null) || (vdatas == null))
                return;

            this._ydatas = ydatas;
            this._udatas = udatas;
            this._vdatas = vdatas;
            this._dstWidth = dstWidth;
            this._dstHeight = dstHeight;
            this._srcWidth = srcWidth;
            this._srcHeight = srcHeight;
            this._degree = degree;
            this._isFull = isFull;
            this._offetX = offetX;
            this._offetY = offetY;
            this._scaleX = scaleX;
            this._scaleY = scaleY;
            this._xy_axis = xy_axis;
            this._colorFormat = 0;
            this._ratioW = ratioW;
            this._ratioH = ratioH;
        }
        public void CopyAllData(ByteBuffer y, ByteBuffer u, ByteBuffer v, int colorFormat,
                int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                float degree, boolean isFull, int offetX, int offetY, float scaleX, float scaleY,int xy_axis, int ratioW, int ratioH)
{
// Only Y and U are required, so semi-planar frames can pass a null V buffer.
if ((y == null) || (u == null))
return;
this._yBuffer = y;
this._uBuffer = u;
this._vBuffer = v;
this._colorFormat = colorFormat;
this._dstWidth = dstWidth;
this._dstHeight = dstHeight;
this._srcWidth = srcWidth;
this._srcHeight = srcHeight;
this._degree = degree;
this._isFull = isFull;
this._offetX = offetX;
this._offetY = offetY;
this._scaleX = scaleX;
this._scaleY = scaleY;
this._xy_axis = xy_axis;
this._ratioH = ratioH;
this._ratioW = ratioW;
}

/**
 * Fields are never cleared, so once either storage kind has been set, this stays true until reset
 * discards the whole object.
 */
public boolean isValid()
{
	return (((_ydatas != null) && (_udatas != null) && (_vdatas != null)) || ((_yBuffer != null) && (_uBuffer != null)));
}

}
};
