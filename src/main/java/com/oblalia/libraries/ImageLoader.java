package com.oblalia.libraries;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads pictures on a thread of their own and sets them on a view on the main thread. Loaded
 * pictures are kept in memory by url, so a later call for the same url sets the picture at once.
 */
public class ImageLoader {

	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * Shows the picture at url in the image view. A failed download leaves the view unchanged.
	 */
	public void DisplayImage(final String url, Context context, final ImageView imageView) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final Bitmap loaded = load(url, true);
				if (loaded != null) {
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(loaded);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Shows the picture at url in the zoomable view. When cache is false the loaded picture is
	 * not kept in memory, for a big picture shown once.
	 */
	public void DisplayImage(final String url, final ZoomImageView view, final boolean cache) {
		Bitmap bitmap = this.cache.get(url);
		if (bitmap != null) {
			view.setImage(bitmap, (Activity) view.getContext());
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final Bitmap loaded = load(url, cache);
				if (loaded != null) {
					handler.post(new Runnable() {
						public void run() {
							view.setImage(loaded, (Activity) view.getContext());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Downloads and decodes the picture; null when it fails. Keeps it by url when asked.
	 */
	private Bitmap load(String url, boolean keep) {
		Bitmap bitmap = CustomMultimedia.LoadImage(url);
		if (bitmap != null && keep) {
			cache.put(url, bitmap);
		}
		return bitmap;
	}
}
