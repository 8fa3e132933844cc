package com.kk.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

public class GlideImageCatchUtil {
	private static GlideImageCatchUtil instance = new GlideImageCatchUtil();

	public static GlideImageCatchUtil getInstance() {
		return instance;
	}

	/** Glide clears its disk cache only off the main thread. */
	public void clearImageDiskCache(final Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Glide.get(context).clearDiskCache();
				}
			}).start();
		} else {
			Glide.get(context).clearDiskCache();
		}
	}

	/** Glide clears its memory cache only on the main thread. */
	public void clearImageMemoryCache(Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Glide.get(context).clearMemory();
		}
	}
}
