package ac.themusicplayer.pro.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a play triangle while not played and two pause bars while played, and morphs between
 * them.
 */
public class PlayPauseButton extends View {

    /**
     * Each icon as two four-point shapes in a unit square, x then y. The triangle is cut down the
     * middle so its halves move point for point onto the bars.
     */
    private static final float[] PLAY = {
            0.25f, 0.1f, 0.575f, 0.3f, 0.575f, 0.7f, 0.25f, 0.9f,
            0.575f, 0.3f, 0.9f, 0.5f, 0.9f, 0.5f, 0.575f, 0.7f};
    /**
     * Must match PLAY in length and point order, because points morph by index. For example,
     * PLAY's first point (0.25, 0.1) moves to (0.2, 0.15).
     */
    private static final float[] PAUSE = {
            0.2f, 0.15f, 0.4f, 0.15f, 0.4f, 0.85f, 0.2f, 0.85f,
            0.6f, 0.15f, 0.8f, 0.15f, 0.8f, 0.85f, 0.6f, 0.85f};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean mPlayed;
    /**
     * 0 draws the triangle, 1 the bars.
     */
    private float mProgress;
    /**
     * Kept so that a new morph can stop the one still running.
     */
    private ValueAnimator mAnimator;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always white; no colour is read from the attributes.
        mPaint.setColor(Color.WHITE);
    }

    public boolean isPlayed() {
        return mPlayed;
    }

    /**
     * Only records the state; startAnimation then shows it.
     */
    public void setPlayed(boolean played) {
        mPlayed = played;
    }

    /**
     * Morphs from what is drawn now to the icon of the current state.
     */
    public void startAnimation() {
        // Without the cancel, the old animator's updates would keep writing mProgress against the
        // new one.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current progress, so a reversal mid-morph turns back from where it is.
        // Every morph still lasts 200 ms, however short the distance.
        mAnimator = ValueAnimator.ofFloat(mProgress, mPlayed ? 1f : 0f);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat animates Float values, so the cast holds.
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The icon is square, centred in the view.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Example: a 100 x 60 view with no padding gives size 60, left 20, top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The path is reused, so each frame has to clear it first.
        mPath.reset();
        for (int i = 0; i < PLAY.length; i += 2) {
            // Linear blend. At progress 0.5, point 0's x is 0.25 + (0.2 - 0.25) * 0.5 = 0.225.
            float x = left + size * (PLAY[i] + (PAUSE[i] - PLAY[i]) * mProgress);
            float y = top + size * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * mProgress);
            // i steps by 2 over 16 floats. i of 0 and 8 open each shape, and 6 and 14 close it.
            if (i % 8 == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
            if (i % 8 == 6) {
                mPath.close();
            }
        }
        canvas.drawPath(mPath, mPaint);
    }
}
