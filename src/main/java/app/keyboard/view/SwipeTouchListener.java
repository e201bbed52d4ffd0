/*
 * Feeds every touch event to a GestureDetector. A fling is classed by its larger axis and must
 * pass both a distance and a speed threshold, then calls one of four hooks. Subclasses override
 * the hooks they need and return true to consume the fling.
 */
package app.keyboard.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports flings over a view as swipes. onTouch returns true for the event that ends a swipe a
 * callback took.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    /**
     * Raw pixels, and pixels per second for the velocity, with no scaling for screen density.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                // Without the down event no distance can be measured, so the fling is ignored.
                if (start == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // Example: dx 150, dy -40 is horizontal, and with velocityX 300 it calls
                // onSwipeRight; dx -80 is under the distance and returns false. Equal dx and dy
                // fall to the vertical branch.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        return dx > 0 ? onSwipeRight() : onSwipeLeft();
                    }
                } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    return dy > 0 ? onSwipeDown() : onSwipeUp();
                }
                return false;
            }
        });
        // The keyboard times its own long press; a long press must not stop a swipe.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The result decides whether the event is consumed; false leaves it to the view.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * The default hooks do nothing and return false, so the fling is not consumed.
     */
    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeUp() {
        return false;
    }

    public boolean onSwipeDown() {
        return false;
    }
}
