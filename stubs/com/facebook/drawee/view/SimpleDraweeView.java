// Stand-in for Fresco's SimpleDraweeView (its image pipeline needs native libraries not available here).
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.util.List;

/**
 * Plain ImageView that loads android.resource uris as resources and other uris the usual way.
 */
public class SimpleDraweeView extends ImageView {
    private static final String TAG = "SimpleDraweeView";

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the image from a uri; failures are logged, never thrown. */
    @Override
    public void setImageURI(Uri uri) {
        // Loads on the calling thread here; Fresco's view fetches and decodes the image in the
        // background.
        try {
            int resId = resourceId(uri);
            if (resId != 0) {
                setImageResource(resId);
            } else {
                super.setImageURI(uri);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot load " + uri, e);
        }
    }

    /** Returns the resource id named by an android.resource uri, or 0. */
    private int resourceId(Uri uri) {
        if (uri == null || !"android.resource".equals(uri.getScheme())) {
            return 0;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1) {
            try {
                return Integer.parseInt(segments.get(0));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        if (segments.size() == 2) {
            return getResources().getIdentifier(segments.get(1), segments.get(0), uri.getAuthority());
        }
        return 0;
    }
}
