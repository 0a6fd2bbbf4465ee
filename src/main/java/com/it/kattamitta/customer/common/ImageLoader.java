package com.it.kattamitta.customer.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.it.kattamitta.customer.common.utils.ImageUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts pictures from the server into list cells. ImageUtils.loadImageBitmap does the work off the
 * main thread (its file cache first, else a download with the session token, which it then
 * caches); this class keeps the recent bitmaps in memory and sets each one on the main thread.
 */
public class ImageLoader {

    // Shared by all loaders, so the screens' adapters reuse the same bitmaps and threads.
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The url each view should show now. A recycled view gets a new url before an older load
    // ends, and that older bitmap is then dropped.
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Shows the picture at url in imageView: at once when it is in memory, otherwise after it is
     * read or downloaded. A picture that cannot be had leaves the view as it is.
     */
    public void DisplayImage(final String url, final ImageView imageView) {
        imageViews.put(imageView, url);
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!url.equals(imageViews.get(imageView))) {
                    return;
                }
                final Bitmap bitmap = ImageUtils.loadImageBitmap(url, context);
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
