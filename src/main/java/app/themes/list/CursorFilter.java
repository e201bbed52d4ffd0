/*
 * Android Filter that passes all cursor work to a CursorFilterClient. performFiltering runs the
 * client's query on the filter's worker thread, and publishResults hands the cursor back on the UI
 * thread.
 */
package app.themes.list;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {
  CursorFilterClient client;

  @Override
  public CharSequence convertResultToString(Object resultValue) {
    return client.convertToString((Cursor) resultValue);
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    Cursor cursor = client.runQueryOnBackgroundThread(constraint);

    FilterResults results = new FilterResults();
    // A null query result is reported as zero matches.
    if (cursor != null) {
      results.count = cursor.getCount();
    } else {
      results.count = 0;
      cursor = null;
    }
    results.values = cursor;

    return results;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
    Cursor oldCursor = client.getCursor();

    final Cursor newCursor = (Cursor) results.values;
    // A null result, or the cursor already in use, leaves the client untouched, so changeCursor
    // never closes the cursor it still shows.
    if (newCursor != null && newCursor != oldCursor) {
      client.changeCursor(newCursor);
    }
  }


  /**
   * Used to allow bean's to support custom {@link Filter}ing.
   */
  interface CursorFilterClient {

    CharSequence convertToString(Cursor cursor);

    Cursor runQueryOnBackgroundThread(CharSequence constraint);

    Cursor getCursor();

    void changeCursor(Cursor cursor);
  }

  CursorFilter(CursorFilterClient client) {
    this.client = client;
  }

}
