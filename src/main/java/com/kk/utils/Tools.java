/*
 * Groups small helpers: int and string values stored in one private preferences file, hiding the
 * soft keyboard, loading a GIF with a set loop count, and removing error keys from a JSON reply.
 */
package com.kk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
	/**
	 * Every get and set below uses this one file, so the same key read as int and as string refers
	 * to one entry.
	 */
	private static final String PREFS = "config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getTagInt(Context context, String key) {
		// Returns -1 when the key is absent; EditStudentInfoDialog reads "Uid" this way.
		return getTagInt(context, key, -1);
	}

	public static int getTagInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	public static void setTagInt(Context context, String key, int value) {
		// apply updates the in-memory value at once and writes to disk in the background.
		prefs(context).edit().putInt(key, value).apply();
	}

	public static String getTagString(Context context, String key) {
		// A missing key gives "", not null.
		return prefs(context).getString(key, "");
	}

	public static void setTagString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips the call when there is no input method manager or it is not active.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	/** loop: true plays the GIF forever, false plays it once. */
	public static void loadGifImage(Context context, String assetUrl, ImageView imageView, final boolean loop) {
		// The GIF is loaded through Glide's GIF pipeline, so the listener receives a GifDrawable.
		Glide.with(context).asGif().load(assetUrl).listener(new RequestListener<GifDrawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
				// The loop count is set before Glide shows the drawable, so the first playback
				// already follows it.
				resource.setLoopCount(loop ? GifDrawable.LOOP_FOREVER : 1);
				// Returning false from either callback lets Glide continue and put the result or
				// error into the view.
				return false;
			}
		}).into(imageView);
	}

	/** Drops the errorCode/error_code keys so the rest can be read as a bean. */
	public static String clearErrorCodeFromJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			obj.remove("errorCode");
			obj.remove("error_code");
			return obj.toString();
		} catch (JSONException e) {
			// Input that is not a JSON object is returned unchanged.
			return json;
		}
	}
}
