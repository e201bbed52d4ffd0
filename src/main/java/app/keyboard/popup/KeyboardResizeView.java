/*
 * Lets the user set the keyboard height inside a resize popup, either by dragging the resize
 * handle or by tapping a preset for 40, 50 or 60 percent of the screen height. Both paths move
 * resizeLayout by giving it a new top margin and keep that edge in currentY, which the
 * layout-change listener also updates to the laid-out top. When a drag ends or a preset is
 * applied, the measured height of the keyboard_size view goes to OnResizeEndListener. The exit
 * button and touches outside the popup dismiss it.
 */
package app.keyboard.popup;

import android.content.Context;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlavio.kurdkey.R;

import java.util.TimerTask;

import app.popup.ResizablePopup;

public class KeyboardResizeView extends RelativeLayout{

    /**
     * Panel that is moved by changing its top margin; its top edge is the resize position.
     */
    public RelativeLayout resizeLayout;
    
    /**
     * Top edge of resizeLayout in pixels, shared by the presets, the drag handler and the layout
     * listener.
     */
    private float currentY;
    /**
     * Drag bounds for the move handler: a new top is applied only when it is less than minY and
     * greater than maxY, so while both keep their default of -1 no drag position is accepted.
     */
    public int minY = -1;
    public int maxY = -1;
    private OnResizeEndListener listener;
    /**
     * Popup hosting this view; the presets read the screen height from it and the exit button and
     * outside touches dismiss it.
     */
    public ResizablePopup popup;

    public KeyboardResizeView(Context context) {
        super(context);
        init(context);
    }

    void init(Context context){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.resize_view, this, true);
        resizeLayout = findViewById(R.id.relativeLayout);
        final RelativeLayout keyboardSize = findViewById(R.id.keyboard_size);
        findViewById(R.id.exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popup != null){
                    popup.dismiss();
                }
            }
        });

        findViewById(R.id.lasada_40).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The preset is a share of the screen height and the top margin is what
                    // remains above it; a screen height of 2000 gives currentY 800 and a top
                    // margin of 1200, leaving an 800 pixel panel.
                    currentY = Math.round(40 * popup.getScreenHeight() / 100);
                    RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.topMargin = (int) ( popup.getScreenHeight() - currentY);
                    resizeLayout.setLayoutParams(params);
                    // The height is read in a posted task instead of right after setLayoutParams,
                    // so it is not taken straight from the layout that existed before the new
                    // margin was requested; the TimerTask serves only as a Runnable here.
                    post(new TimerTask() {
                        @Override
                        public void run() {
                            listener.onResizeEnd(keyboardSize.getHeight());
                        }
                    });
                }
            }
        });
        findViewById(R.id.lasada_50).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    currentY = Math.round(50 * popup.getScreenHeight() / 100);
                    RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.topMargin = (int) ( popup.getScreenHeight() - currentY);
                    resizeLayout.setLayoutParams(params);
                    post(new TimerTask() {
                        @Override
                        public void run() {
                            listener.onResizeEnd(keyboardSize.getHeight());
                        }
                    });
                }
            }
        });
        findViewById(R.id.lasada_60).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // With a 2000 pixel screen this gives a 1200 pixel panel and an 800 pixel top
                    // margin.
                    currentY = Math.round(60 * popup.getScreenHeight() / 100);
                    RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.topMargin = (int) ( popup.getScreenHeight() - currentY);
                    resizeLayout.setLayoutParams(params);
                    post(new TimerTask() {
                        @Override
                        public void run() {
                            listener.onResizeEnd(keyboardSize.getHeight());
                        }
                    });
                }
            }
        });

        // Starting value taken from the panel's position in its window; the layout listener
        // replaces it with the laid-out top once layout runs.
        int[] loc = new int[2];
        resizeLayout.getLocationInWindow(loc);
        currentY = loc[1];

        resizeLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                currentY = top;
                Log.d("mCurrentY", String.valueOf(currentY));
            }
        });

        resizeLayout.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {

                Log.d("onDrag", String.valueOf(v.getY()));

                // Returning false declines drag-and-drop for the panel, so this listener only
                // logs.
                return false;
            }
        });

        resizeLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        findViewById(R.id.resize_bt).setOnTouchListener(new OnTouchListener() {

            private float startOffset;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    // Remembers the gap between the panel's top and the finger so the panel
                    // follows the finger without jumping; with the top at 600 and the finger at
                    // 1400 the offset is -800.
                    startOffset = currentY - event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // With that offset, a finger moved to 1300 gives a new top of 500, raising the
                    // panel by 100 pixels.
                    currentY = (int) (event.getRawY() + startOffset);

                    if (currentY < minY && currentY > maxY){
                        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        params.topMargin = (int) currentY;
                        resizeLayout.setLayoutParams(params);
                    }
                    Log.d("mCurrentY", String.valueOf(currentY));
                } else if (event.getAction() == MotionEvent.ACTION_UP){
                    // The height is read directly on release, so it reflects the last completed
                    // layout.
                    if(listener != null){
                        listener.onResizeEnd(keyboardSize.getHeight());
                    }
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    if(popup != null){
                        popup.dismiss();
                    }
                }

                // Consuming every event keeps the move and release events of the gesture coming to
                // this handle.
                return true;
            }
        });
    }

    public void setOnResizeEndListener(OnResizeEndListener listener){
        this.listener = listener;
    }

    /**
     * Receives the keyboard_size view's height in pixels after a resize.
     */
    public interface OnResizeEndListener{
        void onResizeEnd(int desiredH);
    }
}
