/*
 * Keeps a fixed ring of Data slots, each holding one decoded YUV 4:2:0 frame as three packed
 * planes with the stride and slice-height padding removed. A producer calls one of the putData
 * overloads, which fills the slot at mPos and then advances mPos modulo BUFFER_LENGTH. A consumer
 * calls getData to get the most recently written slot and can mark it with use. Interleaved U/V
 * input is split into separate U and V arrays by a native routine when the UnzipColor library
 * loads, and by Java loops otherwise. The ring size lives in a static field, so every instance
 * shares it.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.tools;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Ring of decoded frame buffers.
 * For each frame:
 * a. copy Y-Plane data to YPlane array
 * b. for semi-planar formats, extract U and V from the interleaved U-V plane and fill them to
 *    UPlane array & VPlane array
 */
public class CircleBuffer {
    private static final String FILE_NAME = "CircleBuffer.java";
    private static final String TAG = "MediaPlayerMgr";

    /**
     * Ring size; the constructor overwrites it with its length, and putData and getData compute
     * positions modulo it.
     */
    public static int BUFFER_LENGTH = 2;

    private static boolean USE_NATIVE_UNZIP = true;

    static  {
        // Decides once per class load which path unzipUVPackaged takes; any Throwable, including
        // UnsatisfiedLinkError, selects the Java loops.
        try {
            System.loadLibrary("UnzipColor");
            USE_NATIVE_UNZIP = true;
        } catch (Throwable e) {
            QLogUtil.e(TAG, e);
            USE_NATIVE_UNZIP = false;
            QLogUtil.printTag(FILE_NAME,  0, 10,TAG,"loadLibrary failed, use software unpack data");
        }
    }

    /**
     * One ring slot. Its arrays are reused across frames and reallocated only when the frame
     * geometry changes, so a later putData to the same slot can overwrite arrays a consumer still
     * holds.
     */
    public class Data {
        public byte[] yData;
        public byte[] uData;
        public byte[] vData;

         public int mWidth;
         public int mHeight;
         public int mStride;
         public int mSliceHeight;

        /**
         * Treats the frame as unpadded, so semiPlanarTemp ends up width*height/2 bytes.
         */
        public void initSize(int width, int height) {
            initSize(width, height, width, height);
        }

        /**
         * Reallocates only when any of the four sizes differs from the stored ones. U and V each
         * get a quarter of width*height, so 1280x720 gives 921600 bytes of Y and 230400 each of U
         * and V. semiPlanarTemp holds half of stride*sliceHeight, which is the interleaved UV
         * area.
         */
        public void initSize(int width, int height, int stride, int sliceHeight) {
            if ( mWidth != width || mHeight != height
                    || (mStride != stride) || (mSliceHeight != sliceHeight)) {
                mWidth = width;
                mHeight = height;
                mStride = stride;
                mSliceHeight = sliceHeight;
                yData = new byte[width * height];
                uData = new byte[width * height >> 2];
                vData = new byte[width * height >> 2];
                semiPlanarTemp = new byte[stride * sliceHeight >> 1];
            }
        }

        /**
         * tag data has been used
         */
        public void use() {
            // Lets the consumer flag this frame as handled; every successful setData clears the
            // flag again.
            this.mUsed = true;
        }

        /**
         * whether the data has been used
         */
        public boolean isUsed() {
            return mUsed;
        }

        private boolean mUsed;

        private byte[] semiPlanarTemp;

        /**
         * software copy data from separate plane arrays to yData/uData/vData
         */
        public void setData(byte[] ydatas, byte[] udatas, byte[] vdatas, int width, int height,
                int stride, int sliceHeight) {
            // The two-argument initSize sizes the arrays from width and height only; stride and
            // sliceHeight affect only how source rows are read.
            initSize(width, height);
            copyPlanarFromByteArray(ydatas, yData, width, height, stride, sliceHeight);
            // Chroma planes use half of the width, height, stride and slice height.
            copyPlanarFromByteArray(udatas, uData, width>>1, height>>1, stride>>1, sliceHeight>>1);
            copyPlanarFromByteArray(vdatas, vData, width>>1, height>>1, stride>>1, sliceHeight>>1);
            mUsed = false;
        }

        public void setData(ByteBuffer ydatas, ByteBuffer udatas, ByteBuffer vdatas,
                int colorformat, int width, int height, int stride, int sliceHeight) {
            initSize(width, height);
            // Each plane is read from position 0 of its own buffer.
            copyYDataToBuffer(ydatas, 0, width, height, stride, sliceHeight,  yData);
            copyYDataToBuffer(udatas, 0, width>>1, height>>1, stride>>1, sliceHeight>>1,  uData);
            copyYDataToBuffer(vdatas, 0, width>>1, height>>1, stride>>1, sliceHeight>>1, vData);
            mUsed = false;
        }

        /**
         * Copies a hardware decoded frame into yData/uData/vData, dropping the stride padding.
         * The buffer position is reset to 0 afterwards.
         */
        public void setData(ByteBuffer buffer, int colorFormat,
                int width, int height, int stride, int sliceHeight)  throws Exception{
            // Uses the four-argument form so semiPlanarTemp is sized for the full interleaved
            // chroma area read below.
            initSize(width, height, stride, sliceHeight);
            switch (colorFormat) {
                // These three formats are handled as a Y plane followed by one interleaved U/V
                // plane.
                case 21:
                case 2141391876:
                case 25:
                    copyYDataToBuffer(buffer, 0, width, height, stride, sliceHeight, yData);
                    // uv mix storage
                    if (height % 16 == 0) {
                        buffer.position(stride * sliceHeight);  // skip y
                    } else {
                        buffer.position(stride * height);  // skip y, height not aligned
                    }
                    // Reads exactly the size semiPlanarTemp was given; ByteBuffer.get throws
                    // BufferUnderflowException if fewer bytes remain.
                    buffer.get(semiPlanarTemp, 0, stride* sliceHeight >> 1);
                    // Width is passed unhalved because an interleaved row holds width bytes, that
                    // is width/2 U/V pairs; height is halved to the chroma row count.
                    unzipUVPackaged(semiPlanarTemp, uData, vData,
                             width , height >> 1, stride, sliceHeight >> 1);
                    // Resets the position so the caller gets the buffer back at its start.
                    buffer.position(0);
                    break;

                // Handled as three consecutive planes: U starts after the padded Y area and V a
                // quarter of that area later. For example, stride 1280 and sliceHeight 720 put U
                // at 921600 and V at 1152000.
                case 19:
                    copyYDataToBuffer(buffer, 0, width, height, stride, sliceHeight, yData);
                    buffer.position(stride * sliceHeight);
                    copyYDataToBuffer(buffer, stride * sliceHeight, width>>1, height>>1, stride>>1, sliceHeight>>1, uData);
                    copyYDataToBuffer(buffer, (stride *  sliceHeight * 5) >> 2, width>>1, height>>1, stride>>1, sliceHeight>>1, vData);
                    buffer.position(0);
                    break;

                default :
                    // Thrown after initSize but before any copy, so mUsed keeps its previous
                    // value.
                    throw  new RuntimeException("Hardware color format unsupported : " + colorFormat);
            }
            mUsed = false;
        }

        /**
         * Copies a plane from a byte array into dst, dropping the stride padding.
         */
        private void copyPlanarFromByteArray(byte[] ydatas, byte[] dst,
                                    int width, int height, int stride, int sliceHeight) {
            // A null source or destination is skipped without error, leaving dst with its previous
            // contents.
            if (ydatas == null || dst == null) {
                return;
            }
            if (width == stride && height == sliceHeight) {
                System.arraycopy(ydatas, 0, dst, 0,  width * height);
            } else {
                // For padded rows, source row i starts at i*stride and destination row i at
                // i*width, and only width bytes of each row are kept.
                for (int i = 0; i < height; i++) {
                    System.arraycopy(ydatas, i * stride, dst,  i*width, width);
                }
            }
        }

        /**
         * Reads a plane that starts at the given absolute position into a packed desBuffer. It
         * leaves the buffer's position at the end of the last row read, which is why setData
         * resets it.
         */
        private void copyYDataToBuffer(ByteBuffer buffer, int position, int width,
            int height, int stride, int sliceHeight, byte[] desBuffer) {
            if (buffer == null || desBuffer == null) {
                return;
            }
            buffer.position(position);
            if (width == stride && height == sliceHeight) {
                buffer.get(desBuffer, 0, width * height);
            } else {
                // Rows pass through a width-sized scratch array that is allocated on each call.
                byte[] tempData = new byte[width];
                for (int i = 0; i < height; i++) {
                    buffer.position(i * stride + position);
                    buffer.get(tempData, 0, width);
                    System.arraycopy(tempData, 0, desBuffer, i * width, width);
                }
            }
        }

        /**
         * this data from byteBuffer.get(semiPlanarTemp)
         * @param semiPlanarData interleaved U/V data
         * @param uData save U data(unpackaged)
         * @param vData save V data(unpackaged)
         * @param width plane width
         * @param height plane height
         * @param stride hardware stride
         * @param sliceHeight hardware slice height
         */
        private void unzipUVPackaged(byte[] semiPlanarData, byte[] uData, byte[] vData, int width,
                                      int height, int stride, int sliceHeight) {
            // Null arrays, or a stride or slice height smaller than the plane, throw rather than
            // return.
            if (semiPlanarData == null || uData == null || vData == null || stride < width || sliceHeight < height) {
                throw new RuntimeException("unzipUVPackaged error, param Exception");
            }
            int length = semiPlanarData.length;
            // The native path gets the whole temp array length as its source size.
            if (USE_NATIVE_UNZIP) {
                unzipUVPackagedData(semiPlanarData, 0, uData, vData, length, width, height, stride, sliceHeight);
            } else if (width == stride) {
                // With no row padding the interleaved data is one run. Each pass copies four U/V
                // pairs, moving the source index by 8 and the destination by 4, until width*height
                // source bytes are consumed.
                for (int srcLoction = 0, dstExLoction = 0, dstInLoction = 0;
                     srcLoction < width* height; ) {
                    // four U/V pairs per pass
                    for (dstInLoction = 0; dstInLoction < 4; dstInLoction++) {
                        uData[dstExLoction ++] = semiPlanarData[srcLoction++];
                        // dstExLoction was already incremented on the line above, so -1 writes V
                        // at the same index as the U just stored.
                        vData[dstExLoction -1 ] = semiPlanarData[srcLoction++];
                    }
                }
            } else {
                int dstLocation = 0;
                // For padded rows, each row starts at j*stride and i steps by two per pair.
                // dstLocation carries on across rows, so row j fills indices from j*width/2
                // onward.
                for (int j = 0; j < height; j++) {
                    int startLoction = j*stride;
                    for (int i = 0; i < width; ) {
                        uData[dstLocation] = semiPlanarData[startLoction + i++];
                        vData[dstLocation++] = semiPlanarData[startLoction + i++];
                    }
                }
            }
        }

     };

    /**
     * Creates a ring with the current BUFFER_LENGTH slots.
     */
    public CircleBuffer() {
        this(BUFFER_LENGTH);
    }
    private CircleBuffer(int length) {
        // Non-positive lengths fall back to the current BUFFER_LENGTH.
        if (length <= 0) {
            length = BUFFER_LENGTH;
        }
        for (int i = 0; i < length; i++) {
            mEmptyBuffer.add(new Data());
        }
        // Stored in the static field, so the modulus every instance uses follows the most recently
        // constructed ring.
        BUFFER_LENGTH = length;
        mPos = 0;
    }
    // software copy
    public void putData(byte[] ydatas, byte[] udatas, byte[] vdatas, int width, int height, int stride,
            int sliceHeight) {
        // Writes into the slot at mPos. mPos advances only after setData returns, so a failed copy
        // leaves the same slot to be overwritten next time.
        Data des = mEmptyBuffer.get(mPos);
        if (des != null) {
            des.setData(ydatas, udatas, vdatas, width, height, stride, sliceHeight);
            mPos = (mPos + 1) % BUFFER_LENGTH;
        }
    }

    public void putData(ByteBuffer buffer, int colorFormat, int width, int height, int stride, int sliceHeight)
            throws Exception {
        // Same slot handling as the byte-array overload; an exception from setData propagates
        // without advancing mPos.
        Data des = mEmptyBuffer.get(mPos);
        if (des != null) {
            des.setData(buffer, colorFormat, width, height, stride, sliceHeight);
            mPos = (mPos + 1) % BUFFER_LENGTH;
        }
    }

    public void putData(ByteBuffer y, ByteBuffer u, ByteBuffer v, int colorFormat, int width, int height,
                        int stride, int sliceHeight) throws Exception{
        // Same slot handling; each plane comes from its own buffer.
        Data des = mEmptyBuffer.get(mPos);
        if (des != null) {
            des.setData(y, u, v, colorFormat, width, height, stride, sliceHeight);
            mPos = (mPos + 1) % BUFFER_LENGTH;
        }
    }
    public Data getData() {
        // Steps one slot back from the next write position, adding BUFFER_LENGTH to keep the
        // result non-negative: with two slots and mPos 0 it returns slot 1. Before any putData it
        // returns a slot whose arrays are still null.
        int pos = (mPos - 1 + BUFFER_LENGTH) % BUFFER_LENGTH;
        return mEmptyBuffer.get(pos);
    }

    /**
     * Because the field is volatile, a write from putData is visible to getData on another thread.
     */
    private volatile int mPos; // next write position in the ring
    /**
     * Holds every slot and is filled once in the constructor; slots are never added or removed
     * afterwards.
     */
    List<Data> mEmptyBuffer = new ArrayList<Data>();

    /**
     * jni call to split interleaved UV data into separate U and V planes
     */
    private native void unzipUVPackagedData(byte[] sourceData, int location,  byte[] uData, byte[] vData,
                                            int sourceLength, int width, int height, int stride, int sliceHeight);
}
