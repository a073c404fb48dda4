/*
 * Turns fling gestures on a view into four swipe callbacks: onTouch passes each MotionEvent to a
 * GestureDetector, and its inner listener classifies completed flings by direction. Subclasses
 * override the onSwipe methods and return true to report that a swipe was consumed; the defaults
 * return false, so an unmodified listener handles nothing.
 */
package com.symerel.explorez.v1.view.gesture;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {
    private GestureDetector detector;

    public SwipeListener(Activity activity) {
        detector = new GestureDetector(activity, new FlingListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's return value is passed back to the view, so the touch counts as consumed
        // only when the detector reports it handled.
        return detector.onTouchEvent(event);
    }

    /**
     * Each default reports the swipe as unhandled; override the ones the screen needs.
     */
    public boolean onSwipeRight() { return false; }
    public boolean onSwipeLeft() { return false; }
    public boolean onSwipeUp() { return false; }
    public boolean onSwipeDown() { return false; }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 50;
        private static final int SWIPE_VELOCITY_THRESHOLD = 30;

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float yd = currentEvent.getY() - downEvent.getY();
                float xd = currentEvent.getX() - downEvent.getX();
                float absxd = Math.abs(xd);
                float absyd = Math.abs(yd);

                float absxv = Math.abs(velocityX);
                float absyv = Math.abs(velocityY);

                if (absxd > absyd) {
                    // Horizontal example: dx = -80, dy = 30, vx = -500 gives 80 > 30, 80 > 50 and
                    // 500 > 30, so onSwipeLeft is called.
                    if (absxd > SWIPE_THRESHOLD && absxv > SWIPE_VELOCITY_THRESHOLD) {
                        result = xd>0 ? onSwipeRight() : onSwipeLeft();
                    }
                } else if (absyd > SWIPE_THRESHOLD + 70 && absyv > SWIPE_VELOCITY_THRESHOLD) {
                    result = yd>0 ? onSwipeDown() : onSwipeUp();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
