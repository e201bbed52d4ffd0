package app.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * TouchDelegate composed of {@code TouchDelegates}
 */
public class TouchDelegateGroup extends TouchDelegate {

    private static final Rect emptyBounds = new Rect();

    private final List<TouchDelegate> delegates = new ArrayList<>();

    public TouchDelegateGroup(View uiView) {
        // Empty bounds are fine because onTouchEvent is overridden and hands each event to the
        // child delegates.
        super(emptyBounds, uiView);
    }

    /**
     * Adds {@link TouchDelegate} to delegate group; null is ignored.
     */
    public void addDelegate(TouchDelegate delegate) {
        if (delegate != null) {
            delegates.add(delegate);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // capture, track whether any delegate reports consuming the event
        boolean res = false;
        for (TouchDelegate delegate : delegates) {
            // reset location values, delegate may have mutated it
            event.setLocation(x, y);
            // The delegate call sits left of || so short-circuiting never skips it. Every delegate
            // sees the event, even after an earlier one consumed it.
            res = delegate.onTouchEvent(event) || res;
        }
        return res;
    }

}
