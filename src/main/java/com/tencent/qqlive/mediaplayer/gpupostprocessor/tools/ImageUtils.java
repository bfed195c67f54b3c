/*
 * Decodes a Bitmap from the tvk_filterres/ asset folder for a given resource name, caching the
 * application's AssetManager in a static field and returning null on failure.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.tools;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.io.IOException;

/**
 * get shader filter source from assets with the Bitmap style
 */
public class ImageUtils {
    private static final String FILENAME = "ImageUtil.java";
    private static final String FILTER_DIR = "tvk_filterres/";
    private static AssetManager assetsManager = null;
    
    public static Bitmap decodeFromAssets(String  resName) {
        Bitmap result = null;
        try {
            // Fetches the AssetManager lazily on first use or after an earlier load error cleared
            // it.
            if (assetsManager == null) {
                try {
                    assetsManager = TencentVideo.getApplicationContext().getAssets();
                } catch(Exception e){
                    assetsManager = null;
                    e.printStackTrace();
                    QLogUtil.printTag(FILENAME,  100, 10,"MediaPlayerMgr","create assetsManager failed");
                    // Gives up at once when no AssetManager can be obtained.
                    return null;
                }
            }
            
            // get the specified filter
            try {
                // BitmapFactory.decodeStream returns null for data it cannot decode, so this
                // result can be null without an exception.
                result = BitmapFactory.decodeStream(assetsManager.open(FILTER_DIR + resName));
            } catch(IOException e){
                // Clears the cached manager so the next call fetches it again.
                assetsManager = null;
                e.printStackTrace();
                QLogUtil.printTag(FILENAME,  100, 10,"MediaPlayerMgr","load filter assets error");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;    
        }
        return result;
    }
}
