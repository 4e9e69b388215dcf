package ac.themusicplayer.pro.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns touches on a view into a tap or a downward swipe; subclasses say what each does.
 */
public class SlideTrackSwitcher {

    private GestureDetector mDetector;
    private int mTouchSlop;

    /**
     * Replaces any touch listener the view had. The detector then takes every event, so the view's
     * own click handling no longer runs.
     */
    public void attach(View view) {
        // The slop is in pixels for this screen's density. A downward move no longer than it is
        // not a swipe.
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        mDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture, or the rest of it never comes.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector only reports flings faster than the system's minimum; what is
                // left is whether it went down, more than sideways.
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (dy > mTouchSlop && dy > Math.abs(dx)) {
                    onSwipeBottom();
                    return true;
                }
                // Upward and sideways flings are left unhandled.
                return false;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Hook for subclasses. Both hooks do nothing here, so an unextended switcher swallows touches
     * without acting on them.
     */
    public void onClick() {
    }

    public void onSwipeBottom() {
    }
}
