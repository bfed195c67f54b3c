/*
 * Buffers decoded YUV frames, given as three byte arrays, one packed ByteBuffer with a colour
 * format, or three plane ByteBuffers, into a CircleBuffer; render then draws the next buffered
 * frame through a Software420PRenderFilter. mInitialDataFilled keeps render idle until at least
 * one frame has been copied. reset and onDestroy clear that flag and drop the renderer, and render
 * rebuilds it lazily at the stored screen size. Each buffered frame carries a used mark, so the
 * renderer is told whether its planes are new or were already drawn.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.os.Build;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.tools.CircleBuffer;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class YUVAdatperFilter extends VideoFilter
{
    private static final String FILE_NAME = "YUVAdatperFilter.java";
    private static final String TAG = "MediaPlayerMgr";

    private Software420PRenderFilter mYUV420PRender = null;
    /**
     * Written by the copyData2Render overloads and read by render; it is the only path frames take
     * from the decoder side to drawing.
     */
    CircleBuffer mBuffer = new CircleBuffer();
    /**
     * Gates render: false until a copy succeeds, and back to false after reset or onDestroy.
     */
    private boolean mInitialDataFilled = false;
    
    public YUVAdatperFilter(IVEConfigChooser config) 
    {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "View type:" + config);
        mVRconfigChooser = config;
        mYUV420PRender = new Software420PRenderFilter(mVRconfigChooser);
    }
    
    @Override
    public void setWidthAndHeight(int width, int height)
    {
        mScreenWidth = width;
        mScreenHeight = height;
        // The renderer can be null after reset; a later lazy rebuild in render applies the stored
        // mScreenWidth and mScreenHeight instead.
        if(mYUV420PRender != null)
        {
            mYUV420PRender.setWidthAndHeight(width, height);
        }
    }
    
    @Override
    public void reset()
    {
        initied = false;
        mInitialDataFilled = false;
        // Not rebuilt here; render creates a new one the next time data is present.
        mYUV420PRender = null;
    }
    
    public void copyData2Render(byte[] ydatas, byte[] udatas, byte[] vdatas, //
            int width, int height, int stride, int sliceHeight)
    {
        long start = System.currentTimeMillis();
        mBuffer.putData(ydatas, udatas, vdatas, width, height, stride, sliceHeight);
        mInitialDataFilled = true;
        long used = System.currentTimeMillis() - start;
    }
    
    public void copyData2Render(ByteBuffer rawData, int colorFormat, int width, int height,//
            int stride, int sliceHeight) throws Exception
    {
        String Manufacturer  = android.os.Build.MANUFACTURER; 
        String DisplayModel = android.os.Build.MODEL; 
        String Hardward = android.os.Build.HARDWARE;
        
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, //
                "device info, manufacturer: " + Manufacturer + ", model " + DisplayModel + ", hardware: " + Hardward);
        if(isInBlackList(Manufacturer, DisplayModel, Hardward, width))
        {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, // 
                    DisplayModel + " is in black list");
            throw new RuntimeException("The phone is in black list");
        }
        
        // Checked before anything is written to mBuffer, so a rejected frame leaves the buffer and
        // the filled flag unchanged.
        if(stride <= 0 || sliceHeight <= 0)
        {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, // 
                    DisplayModel + " stride or slice height error, is " + stride + "x" + sliceHeight);
            throw new RuntimeException("Cannot get stride and slice height");
        }
        
        long start = System.currentTimeMillis();
        mBuffer.putData(rawData, colorFormat, width, height, stride, sliceHeight);
        // Set only after putData returns; if putData throws, the flag stays as it was.
        mInitialDataFilled = true;
        long used = System.currentTimeMillis() - start;
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "copyData2Render from MediaCodec Decoder, size " //
                + width + "x" + height + ", stride " + stride + ", sliceHeight " + sliceHeight 
                + ", format " + colorFormat + ", takes " + used + " ms");
    }
    
    public void copyData2Render(ByteBuffer y, ByteBuffer u, ByteBuffer v, 
                int colorFormat, int width, int height, int stride, int sliceHeight) throws Exception
    {
        long start = System.currentTimeMillis();
        mBuffer.putData(y, u, v, colorFormat, width, height, stride, sliceHeight);
        mInitialDataFilled = true;
        long used = System.currentTimeMillis() - start;
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "copyData2Render from MediaCodec Decoder, size " //
                + width + "x" + height + ", stride " + stride + ", sliceHeight " + sliceHeight 
                + ", format " + colorFormat + ", takes " + used + " ms");
    }
    
    private boolean isInBlackList(String manufacturer, String device, String hardware, int width)
    {
        return false;
    }
    
    @Override
    protected void onDestroy()
    {
        initied = false;
        mInitialDataFilled = false;
        mYUV420PRender = null;
    }
    
    @Override
    public void render(int textureId, int width, int height, FloatBuffer cubeBuffer,
            FloatBuffer textureBuffer) 
    {
        // Nothing is drawn until a frame has been copied since the last reset or destroy.
        if(mInitialDataFilled)
        {
            if(mYUV420PRender == null)
            {
                // The lazy rebuild uses the (1.0f, config) constructor, not the one-argument form
                // used at construction.
                mYUV420PRender = new Software420PRenderFilter(1.0f, mVRconfigChooser);
                mYUV420PRender.setWidthAndHeight(mScreenWidth, mScreenHeight);
            }
            
            // May be null when no frame is available; the draw is then skipped for this pass.
            CircleBuffer.Data desData = mBuffer.getData();
            if(desData != null)
            {
                // The last argument is true only on the first draw of a given frame. When the same
                // Data comes back on later passes it is redrawn with false.
                mYUV420PRender.drawSelf(desData.yData, desData.uData, desData.vData,//
                        desData.mWidth, desData.mHeight, !desData.isUsed());
                // Marks the frame drawn so the next draw of the same data reports it as not new.
                desData.use();
            }
        }
    }
}
