/*
 * Draws a red filled circle with the count in white bold text at the top right of the drawable's
 * bounds. setCount stores the text and invalidates the drawable, so the next draw picks it up.
 */
package com.fenrino.hungere;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The cart icon's badge: the count of cart lines in a small filled circle at the icon's top right.
 * An empty or "0" count draws nothing.
 */
public class BadgeDrawable extends Drawable {
    private Paint badgePaint, textPaint;
    private Rect textRect = new Rect();
    private String count = "";

    public BadgeDrawable(Context context) {
        // Ten scaled pixels, so the text follows the user's font-size setting.
        float textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;

        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.RED);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (count.equals("") || count.equals("0"))
            return;
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        // The radius is a quarter of the larger side. For 48x48 bounds the radius is 12 and the
        // centre sits at (36, 12) from the bounds' corner, so the circle touches the top and right
        // edges.
        float radius = Math.max(width, height) / 4;
        float centerX = width - radius + bounds.left;
        float centerY = radius + bounds.top;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);

        textPaint.getTextBounds(count, 0, count.length(), textRect);
        // Align.CENTER centres the text horizontally; adding half the measured glyph height to the
        // baseline roughly centres it vertically.
        canvas.drawText(count, centerX, centerY + (textRect.bottom - textRect.top) / 2f, textPaint);
    }

    public void setCount(String count) {
        // null is stored as "", so the equals checks in draw cannot throw.
        this.count = count == null ? "" : count;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
