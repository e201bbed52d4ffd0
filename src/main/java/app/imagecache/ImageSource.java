/*
 * Reads a list of images opened from a Uri through a ContentResolver, by position, for the item
 * and its dimensions.
 */
package app.imagecache;

import android.content.ContentResolver;
import android.net.Uri;

import gc.ImageItem;

public interface ImageSource {

    void setResolver(ContentResolver resolver);

    int getCount();

    ImageItem getImage(int pos);

    int getHeight(int pos);

    int getWidth(int pos);

    void loadUri(Uri uri);
}
