/*
 * Shows the saved clipboard clips in a swipeable list inside a popup. init inflates the layout,
 * binds a ClipsAdapter to the cursor from ClipboardMonitor's database, and registers a listener so
 * each clipboard change reloads that cursor. Swiping a row deletes its clip from the database and
 * reloads the list shortly after. The popup hosting this view comes from setPopUpClips, and the
 * close button dismisses it.
 */
package app.clips;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.clipboard.ClipboardMonitor;
import app.clipboard.ClipsAdapter;
import app.clipboard.SwipeCallback;

import android.widget.PopupWindow;

import com.ixlavio.kurdkey.R;

public class ClipsView extends LinearLayout{
    private PopupWindow popUpWindow;
    public ClipsView(Context context) {
        super(context);
        init(context);
    }

    void init(Context c){
        inflate(c , R.layout.clips_layout, this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(c);
        recyclerView.setLayoutManager(new LinearLayoutManager(c));

        // The adapter is cursor-backed, so every later change to the list is made by handing it a
        // fresh getClips() cursor rather than by editing items.
        final ClipsAdapter adapter = new ClipsAdapter(ClipboardMonitor.getDatabase().getClips());
        recyclerView.setAdapter(adapter);

        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // popUpWindow is set only through setPopUpClips, so that must be called before the
                // close button can be tapped.
                if(popUpWindow.isShowing()) popUpWindow.dismiss();
            }
        });

        // Each primary-clip change reloads the whole list from the database, so a newly copied
        // clip appears while the view is open.
        ClipboardMonitor.setExternalListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                adapter.changeCursor(ClipboardMonitor.getDatabase().getClips());
            }
        });

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(
                new ColorDrawable(Color.parseColor("#FF525252")));
        recyclerView.addItemDecoration(dividerItemDecoration);


        // Any swipe direction reported by SwipeCallback is handled the same way: the clip is
        // deleted.
        SwipeCallback swipeCallback = new SwipeCallback(getContext()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                ClipsAdapter.ClipViewHolder holder = (ClipsAdapter.ClipViewHolder) viewHolder;
                // The row is removed from the adapter first, using its current position, and then
                // the clip is deleted by the clipId held in the view holder.
                adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                ClipboardMonitor.getDatabase().deleteClip(holder.clipId);
                // reload the list shortly after the removal
                final Handler handler = new Handler();
                // The new cursor is swapped in 300 ms later, which gives the removal animation
                // time to run before the list is replaced; the Handler posts to the thread that
                // handled the swipe.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.changeCursor(ClipboardMonitor.getDatabase().getClips());
                    }
                }, 300);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    /**
     * Stores the popup that the close button dismisses.
     */
    public void setPopUpClips(PopupWindow popUpWindow) {
        this.popUpWindow = popUpWindow;
    }
}
