/*
 * Memory cache for Volley's ImageLoader, keyed by URL, with capacity and entry sizes both counted
 * in kilobytes.
 */
package zenririo.player.video.MitUtils.AdsGridServiceUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapLruCache() {
        this(getDefaultLruCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    // One eighth of the maximum heap, in kilobytes.
    public static int getDefaultLruCacheSize() {
        // For example, a 256 MB heap gives 268435456 / 1024 = 262144 KB, and 262144 / 8 = 32768
        // KB.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    /**
     * A 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 400 * 100 / 1024 = 39 KB after
     * integer division; bitmaps under 1 KB count as 0.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Returns size in kilobytes.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
