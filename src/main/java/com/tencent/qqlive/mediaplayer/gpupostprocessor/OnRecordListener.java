package com.tencent.qqlive.mediaplayer.gpupostprocessor;

import android.graphics.Bitmap;

/**
 * Receives recorded output, either as raw bytes with a valid length or as a bitmap that the
 * listener turns into a string result.
 */
public interface OnRecordListener {
    /**
     * 录制数据回调接口
     * 
     * @param dataBuffer 数据
     * @param length 数据长度
     */
    void onRecordData(byte[] dataBuffer, int length);
    
    /**
     * bitmap回调接口
     * 
     * @param bmp 图像
     * @return 处理结果
     */
    String onRecord(Bitmap bmp);
}
