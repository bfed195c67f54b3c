package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The view of one logo. ImageMgr puts the downloaded bitmap in it; the surface drawing path reads
 * that bitmap back through getmBitmap().
 */
public class LogoImageView extends ImageView {

    public LogoImageView(Context context) {
        super(context);
    }

    /**
     * The bitmap shown, or null while the logo has not been loaded.
     */
    public Bitmap getmBitmap() {
        Drawable drawable = getDrawable();
        // Any other drawable, or none, reads as not loaded. Callers must check for null before
        // drawing.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
