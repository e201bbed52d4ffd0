/*
 * Shows clips from a database cursor as RecyclerView rows, each with an optional shortcut tip and
 * the clip text. The view holder keeps its two text views and the row's first-column value; a tap
 * on a row sends the shown content through the keyboard service's commitTextSafe and logs a clips
 * event.
 */
package app.clipboard;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

import app.analytics.EventLogger;
import app.themes.list.CursorRecyclerAdapter;

public class ClipsAdapter extends CursorRecyclerAdapter<ClipsAdapter.ClipViewHolder> {

    public ClipsAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    public void bindViewHolder(ClipViewHolder holder, Cursor cursor) {
        // If we have a shortcut, set shortcut tip
        String quickTextStr = cursor.getString(cursor.getColumnIndex("shortcut"));
        // Both branches set visibility because holders are reused: without GONE, a row with a null
        // shortcut would keep the tip of the row last bound to that holder.
        if (quickTextStr != null) {
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(cursor.getString(cursor.getColumnIndex("shortcut")));
        } else holder.tipView.setVisibility(View.GONE);

        // Set content
        holder.contentView.setText(cursor.getString(cursor.getColumnIndex("content")));

        holder.clipId = cursor.getLong(0);
    }

    @Override
    public ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View clipRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.clips_row_item, parent, false);
        return new ClipViewHolder(clipRow);
    }

    public class ClipViewHolder extends RecyclerView.ViewHolder {
        private TextView tipView;
        private TextView contentView;
        public long clipId;

        public ClipViewHolder(View view) {
            super(view);
            tipView = view.findViewById(R.id.tip);
            contentView = view.findViewById(R.id.content);

            // The click reads contentView at tap time, so it commits the text of whatever row the
            // holder was last bound to, not the one it was created for.
            view.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KurdKeyApplication.getInstance().getKeyboardService().commitTextSafe(contentView.getText().toString());
                    EventLogger.logEvent(EventLogger.clipsEvent);
                }
            });
        }
    }
}
