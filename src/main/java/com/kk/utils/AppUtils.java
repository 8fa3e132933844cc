/*
 * Static helpers that start the camera, gallery and crop activities for a result, check external
 * storage, and turn a picked Uri into a path. Each launcher goes through startActivityForResult,
 * so its result arrives in the calling activity's onActivityResult with the given requestCode.
 */
package com.kk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class AppUtils {

	public static void takePicture(Activity activity, Uri out, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		// The grant flags let the camera app read and write the content Uri passed as out.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openPic(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * True only when storage is mounted read-write; read-only or removed storage gives false.
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getPath(Activity activity, Uri uri) {
		// Delegates to GetImagePath, which may return null when no data column is found.
		return GetImagePath.getPath(activity, uri);
	}

	/**
	 * Crops the image at in into out; for example, aspect 1:1 with output 300×300 asks for a
	 * square of 300 pixels per side.
	 */
	public static void cropImageUri(Activity activity, Uri in, Uri out, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(in, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// Together with EXTRA_OUTPUT, return-data false asks for the cropped image in out rather
		// than in the returned Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}
}
