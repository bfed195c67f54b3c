package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * A TextView whose text has a dark outline, so subtitles stay readable on any picture: each draw
 * paints the text once stroked in the outline colour, then filled in the text colour.
 */
public class StrokeTextView extends TextView {

    private static final int STROKE_COLOR = Color.BLACK;
    private static final float STROKE_WIDTH_DP = 2;

    private final float mStrokeWidth;
    private boolean mIsDrawingStroke = false;

    public StrokeTextView(Context context) {
        super(context);
        // 2 dp in pixels. At density 3 the outline is 6 px wide.
        mStrokeWidth = STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setViewText(String text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ColorStateList colors = getTextColors();
        TextPaint paint = getPaint();
        // Switching the colour for the outline pass would invalidate the view and draw it again
        mIsDrawingStroke = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        setTextColor(STROKE_COLOR);
        // The stroke goes first, so the fill covers the inner half of the stroke and only an
        // outline outside the glyphs stays visible.
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // Restores the whole ColorStateList, so per-state colours come back, not only the current
        // one.
        setTextColor(colors);
        // Cleared only after the colour is restored, so the restore's invalidate is swallowed as
        // well.
        mIsDrawingStroke = false;
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!mIsDrawingStroke) {
            super.invalidate();
        }
    }
}
