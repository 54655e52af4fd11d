/*
 * Builds a background Drawable that tiles the given text in faint, rotated rows across a view. The
 * one Paint is shared by draw, setAlpha and setColorFilter, so alpha and filter changes take
 * effect on the next draw.
 */
package com.ixtalor.sdk.core.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 水印：文字倾斜平铺在控件背景上
 */
public class WaterMarkHelper {

    /**
     * ARGB value with alpha 0x1A out of 0xFF, so the text is a faint black.
     */
    private static final int TEXT_COLOR = 0x1A000000;
    private static final float DEGREES = -30f;

    private WaterMarkHelper() {
    }

    public static void setWaterMarkBackground(View view, final String text) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(TEXT_COLOR);
        paint.setTextSize(DisplayHelper.dp2px(view.getContext(), 14));
        view.setBackground(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                // Columns are spaced by the text width plus four text sizes: 100 px of text at
                // size 28 gives a 212 px step, and rows are 6 × 28 = 168 px apart.
                float step = paint.measureText(text) + paint.getTextSize() * 4;
                // Tiling a square as wide as the diagonal around the center keeps the rotated grid
                // over every corner; a 300 by 400 view gives 500.
                float diagonal = (float) Math.hypot(bounds.width(), bounds.height());
                canvas.save();
                canvas.rotate(DEGREES, bounds.centerX(), bounds.centerY());
                for (float y = bounds.centerY() - diagonal / 2; y < bounds.centerY() + diagonal / 2; y += paint.getTextSize() * 6) {
                    for (float x = bounds.centerX() - diagonal / 2; x < bounds.centerX() + diagonal / 2; x += step) {
                        canvas.drawText(text, x, y, paint);
                    }
                }
                // restore undoes the rotation, so later drawing on this canvas is not rotated.
                canvas.restore();
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
    }
}
