/*
 * Serves images from a list built by an ImageListLoader and keeps the items for the 16 most
 * recently requested positions behind soft references. setResolver hands the resolver to the
 * loader, and loadUri then builds the list from it. The remaining methods read that list, which is
 * null until loadUri runs. Size queries go through getImage, so they count as uses.
 */
package app.imagecache;

import android.content.ContentResolver;
import android.net.Uri;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import gc.ImageItem;
import gc.ImageList;
import gc.ImageListLoader;
import hc.ImageListParams;

public class LruImageSource implements ImageSource {

    private final ImageListLoader loader;
    private ContentResolver resolver;
    private ImageList source;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<Object, Future<?>> futures = new ConcurrentHashMap<Object, Future<?>>();

    private final HashMap<Integer, SoftReference<ImageItem>> cache = new HashMap<Integer, SoftReference<ImageItem>>();
    /**
     * Positions ordered oldest first. It holds the same positions as the cache's keys, since both
     * grow only when a new position misses and both shrink together on eviction.
     */
    private Queue<Integer> recent = new LinkedList<Integer>();

    public LruImageSource(ImageListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void setResolver(ContentResolver resolver) {
        this.resolver = resolver;
        loader.setContentResolver(resolver);
    }

    @Override
    public int getCount() {
        return source.getCount();
    }

    @Override
    public ImageItem getImage(int pos) {
        // The queue is typed as Queue, so this removes the boxed position as an object, not by
        // index, and moves it to the newest end, on a hit as on a miss.
        recent.remove(pos);
        recent.offer(pos);
        // A miss covers both a position never seen and one whose soft reference the collector has
        // cleared; either way the image is fetched again from the list.
        if (!cache.containsKey(pos) || cache.get(pos).get() == null) {
            cache.put(pos, new SoftReference<>(source.getImage(pos)));
            // keep at most 16 recently used images; release the oldest one
            if (recent.size() > 16) {
                // For example, requesting a 17th distinct position evicts the position unused
                // longest and recycles its image if that image is still reachable.
                int oldest = recent.poll();
                ImageItem pic = cache.remove(oldest).get();
                if (pic != null) {
                    pic.recycle();
                }
            }
        }
        return cache.get(pos).get();
    }

    @Override
    public int getHeight(int pos) {
        return getImage(pos).getHeight();
    }

    @Override
    public int getWidth(int pos) {
        return getImage(pos).getWidth();
    }

    @Override
    public void loadUri(Uri uri) {
        source = loader.load(ImageListParams.fromUri(resolver, uri));
    }
}
