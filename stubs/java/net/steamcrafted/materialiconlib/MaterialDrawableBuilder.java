/*
 * The builder collects an icon, a size in dp and a colour, and build() turns the size into pixels
 * by the display density, so 24 dp at density 2 gives 48. The drawable strokes lines and a rounded
 * rectangle scaled to the smaller side of its bounds; any icon other than SHUFFLE, null included,
 * gets the loop.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Material icon library's drawable builder (net.steamcrafted.materialiconlib),
 * which the registry does not serve. It knows only the icons the app asks for, each drawn as a
 * plain shape: crossed arrows for shuffle, a loop for repeat, and a loop around a "1" for repeat
 * once.
 */
public class MaterialDrawableBuilder {

    public enum IconValue {
        SHUFFLE, REPEAT, REPEAT_ONCE
    }

    private final Context mContext;
    private IconValue mIcon;
    private int mSizeDp = 24;
    private int mColor = 0xff000000;

    private MaterialDrawableBuilder(Context context) {
        mContext = context;
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        mIcon = icon;
        return this;
    }

    public MaterialDrawableBuilder setSizeDp(int sizeDp) {
        mSizeDp = sizeDp;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        mColor = color;
        return this;
    }

    public Drawable build() {
        int size = Math.round(mSizeDp * mContext.getResources().getDisplayMetrics().density);
        return new IconDrawable(mIcon, mColor, size);
    }

    private static class IconDrawable extends Drawable {

        private final IconValue mIcon;
        private final int mSize;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IconDrawable(IconValue icon, int color, int size) {
            mIcon = icon;
            mSize = size;
            mPaint.setColor(color);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float s = Math.min(bounds.width(), bounds.height());
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(s / 12);
            if (mIcon == IconValue.SHUFFLE) {
                // Two crossing lines, each with an arrow head at its right end.
                canvas.drawLine(0.15f * s, 0.3f * s, 0.85f * s, 0.7f * s, mPaint);
                canvas.drawLine(0.15f * s, 0.7f * s, 0.85f * s, 0.3f * s, mPaint);
                canvas.drawLine(0.85f * s, 0.3f * s, 0.65f * s, 0.27f * s, mPaint);
                canvas.drawLine(0.85f * s, 0.3f * s, 0.77f * s, 0.48f * s, mPaint);
                canvas.drawLine(0.85f * s, 0.7f * s, 0.65f * s, 0.73f * s, mPaint);
                canvas.drawLine(0.85f * s, 0.7f * s, 0.77f * s, 0.52f * s, mPaint);
            } else {
                canvas.drawRoundRect(new RectF(0.15f * s, 0.25f * s, 0.85f * s, 0.75f * s),
                        0.15f * s, 0.15f * s, mPaint);
                if (mIcon == IconValue.REPEAT_ONCE) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setTextSize(0.35f * s);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText("1", 0.5f * s, 0.62f * s, mPaint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
