package app.themes.list;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor that needs an "_id" column; getColumnIndexOrThrow fails on a
 * cursor without one.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
  extends RecyclerView.Adapter<VH>
  implements Filterable, CursorFilter.CursorFilterClient {
  private boolean dataValid;
  private int rowIdColumn;

  private Cursor cursor;
  private CursorFilter filter;
  private FilterQueryProvider filterQueryProvider;
  private CursorRecyclerAdapter<VH>.ChangeObserver changeObserver;
  private DataSetObserver dataSetObserver;

  public CursorRecyclerAdapter(Cursor cursor) {
    setCursor(cursor);
  }

  /**
   * Fresh observers are built on every call, so this must only run once per adapter; a second call
   * would leave the old observers registered on the previous cursor.
   */
  void setCursor(Cursor cursor) {
    boolean cursorPresent = cursor != null;

    this.cursor = cursor;
    this.dataValid = cursorPresent;
    // -1 marks "no cursor"; getItemId never reads it because dataValid is false then.
    this.rowIdColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
    changeObserver = new ChangeObserver();
    dataSetObserver = new CursorDataObserver();

    if (cursorPresent) {
      if (changeObserver != null) {
        cursor.registerContentObserver(changeObserver);
      }
      if (dataSetObserver != null) {
        cursor.registerDataSetObserver(dataSetObserver);
      }
    }
  }

  public abstract void bindViewHolder(VH holder, Cursor cursor);

  /**
   * Called when the {@link ContentObserver} on the cursor receives a change notification.
   * The default implementation does nothing, but may be overridden by
   * sub classes.
   *
   * @see ContentObserver#onChange(boolean)
   */
  protected void onContentChanged() {
  }

  /*
   * Swap in a new Cursor, returning the old Cursor. Unlike
   * {@link #changeCursor(android.database.Cursor)}, the returned old Cursor is not
   * closed.
   *
   * @param newCursor The new cursor to be used.
   * @return Returns the previously set Cursor, or null if there was not one.
   * If the given new Cursor is the same instance is the previously set
   * Cursor, null is also returned.
   */
  public Cursor swapCursor(Cursor newCursor) {
    // Same instance: nothing to re-register and null tells changeCursor not to close the cursor
    // still in use.
    if (newCursor == cursor) {
      return null;
    }
    Cursor oldCursor = cursor;
    int oldCount = getItemCount();
    // Observers are unregistered before the swap so the old cursor can no longer flip dataValid or
    // trigger refreshes.
    if (oldCursor != null) {
      if (changeObserver != null) oldCursor.unregisterContentObserver(changeObserver);
      if (dataSetObserver != null) oldCursor.unregisterDataSetObserver(dataSetObserver);
    }
    cursor = newCursor;
    if (newCursor != null) {
      if (changeObserver != null) newCursor.registerContentObserver(changeObserver);
      if (dataSetObserver != null) newCursor.registerDataSetObserver(dataSetObserver);
      rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
      dataValid = true;
      // notify the observers about the new cursor
      notifyDataSetChanged();
    } else {
      // The rows shown before the swap are the ones removed.
      rowIdColumn = -1;
      dataValid = false;
      // notify the observers about the lack of a data set
      notifyItemRangeRemoved(0, oldCount);
    }
    return oldCursor;
  }

  @Override
  public void changeCursor(Cursor cursor) {
    // Unlike swapCursor, the previous cursor is closed here, so callers must not keep using it.
    Cursor old = swapCursor(cursor);
    if (old != null) {
      old.close();
    }
  }

  @Override
  public Cursor getCursor() {
    return cursor;
  }

  @Override
  public CharSequence convertToString(Cursor cursor) {
    // Null yields an empty string rather than throwing.
    return cursor == null ? "" : cursor.toString();
  }

  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    if (filterQueryProvider != null) {
      return filterQueryProvider.runQuery(constraint);
    }
    // Without a query provider the filter leaves the current cursor in place, so publishResults
    // makes no change.
    return cursor;
  }

  @Override
  public Filter getFilter() {
    if (filter == null) {
      filter = new CursorFilter(this);
    }
    return filter;
  }

  @Override
  public int getItemCount() {
    // Both checks are needed: dataValid can be false while the cursor is still set after
    // invalidation.
    if (dataValid && cursor != null) {
      return cursor.getCount();
    } else {
      return 0;
    }
  }


  @Override
  public long getItemId(int position) {
    if (dataValid && cursor != null && cursor.moveToPosition(position)) {
      // Returns 0 for a position the cursor cannot reach instead of throwing.
      return cursor.getLong(rowIdColumn);
    } else {
      return 0;
    }
  }

  @Override
  public void onBindViewHolder(final VH holder, final int position) {
    // RecyclerView must only bind while the cursor is valid; an invalidated cursor fails fast
    // here.
    if (!dataValid) {
      throw new IllegalStateException("this should only be called when the cursor is valid");
    }
    if (!cursor.moveToPosition(position)) {
      throw new IllegalStateException("couldn't move cursor to position " + position);
    }

    bindViewHolder(holder, cursor);
  }


  private class ChangeObserver extends ContentObserver {
    public ChangeObserver() {
      // The Handler binds to the constructing thread's Looper, so the adapter must be built on a
      // thread with one.
      super(new Handler());
    }

    @Override
    public boolean deliverSelfNotifications() {
      return true;
    }

    @Override
    public void onChange(boolean selfChange) {
      onContentChanged();
    }
  }

  private class CursorDataObserver extends DataSetObserver {
    @Override
    public void onChanged() {
      // A requery makes the data usable again, so the whole list is redrawn.
      dataValid = true;
      notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
      // Counted before clearing, as getItemCount reports 0 once dataValid is false.
      int count = getItemCount();
      dataValid = false;
      notifyItemRangeRemoved(0, count);
    }
  }
}
