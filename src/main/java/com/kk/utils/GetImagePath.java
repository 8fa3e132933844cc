/*
 * Resolves a Uri in three steps: file Uris give their path directly, document Uris from external
 * storage or media are mapped by their document id, and anything else is queried for its data
 * column.
 */
package com.kk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** Turns a picked image Uri (file, media or document) into a file path. */
public class GetImagePath {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			// A file Uri already holds the path, so no query is needed.
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// A document id such as "primary:DCIM/a.jpg" splits into the part before and after the
			// colon. An id with no colon makes split[1] throw ArrayIndexOutOfBoundsException.
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// An id such as "image:42" becomes a lookup of row _id 42 in the external images
				// table.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] { split[1] });
			}
		}
		// Plain content Uris, and document Uris from other authorities, are queried as they are.
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
			// A null cursor or an empty result falls through to null. The finally block closes the
			// cursor even when a value is returned.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
