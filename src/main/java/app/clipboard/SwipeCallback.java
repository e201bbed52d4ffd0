package app.clipboard;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows are swiped away to the left or right; they cannot be moved.
 */
public abstract class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    protected final Context context;

    public SwipeCallback(Context context) {
        // No drag directions (0) and swipes either way. Subclasses decide what a swipe does.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.context = context;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every move.
        return false;
    }
}
