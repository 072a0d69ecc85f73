/*
 * Stores Volley images on disk through a DiskLruCache of up to 10 MB, so ImageLoader can reuse
 * decoded bitmaps across runs. Each image key is turned into a decimal string of its hashCode with
 * the minus sign removed, and putBitmap, getBitmap and containsKey all use that same mapping.
 * putBitmap compresses the bitmap into the entry's single value and commits it, and getBitmap
 * decodes that value back. clearCache deletes the directory and reopens an empty cache in the same
 * place.
 */
package com.dorvavio.droid.client.plugins.network.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.DiskLruCache;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.common.utils.LOG;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskBitmapCache implements ImageLoader.ImageCache {

	private static final String TAG = "DiskBitmapCache";
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
	private static final int UNIT_BYTE = 1024;
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;

	private DiskLruCache diskCache;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
	private int mCompressQuality = 70;
	

	// get system's cache dir
	private File getDiskCacheDir(Context context, String uniqueName) {

		String cachePath = "";

		// use the external cache when storage is mounted or not removable,
		// otherwise the internal cache
		boolean bExternalStorageAvailable = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());

		if (context != null) {
			// The internal cache is used only when external storage is both unmounted and
			// removable; with a null context the path becomes the separator followed by
			// uniqueName.
			if (!bExternalStorageAvailable && Environment.isExternalStorageRemovable())
				cachePath = context.getCacheDir().getPath();
			else
				cachePath = context.getExternalCacheDir().getPath();
		}

		return new File(cachePath + File.separator + uniqueName);
	}

	private void cleanURI( String uriStr ) {

		if( TextUtils.isEmpty( uriStr ) )
			return;

	}

	public DiskBitmapCache(Context context, String uniqueName, int compressQ) {

		try {

			File cacheDir = getDiskCacheDir(context, uniqueName);
			// Opens with app version 1 and one value per entry; if open throws, diskCache stays
			// null and the requested quality is not applied.
			diskCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
			// A quality of zero or below keeps the default of 70.
			if (compressQ > 0)
				mCompressQuality = compressQ;
		}
		catch (IOException e) {
			LOG.e( TAG, e );
		}

	}

	// write bitmap to local file, called during putBitmap()
	private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {

		OutputStream os = null;
		try {
			os = new BufferedOutputStream(editor.newOutputStream(0), UNIT_BYTE);
			// PNG is lossless, so Bitmap.compress ignores the quality value for the default
			// format.
			return bitmap.compress(compressFormat, mCompressQuality, os);
		}
		finally {
			if (os != null)
				os.close();
		}

	}

	@Override
	public void putBitmap(String key, Bitmap data) {

		// Dropping the minus sign means keys hashing to -1234 and 1234 share the entry "1234", as
		// do any keys with equal hash codes.
		String strKey = String.valueOf(key.hashCode()).replace("-", "");
		DiskLruCache.Editor editor = null;

		try {
			editor = diskCache.edit(strKey);
			// edit returns null while another edit of the same entry is open, so that put is
			// skipped.
			if (editor == null) {
				return;
			}

			if (writeBitmapToFile(data, editor)) {
				editor.commit();
				// Flushing writes the journal so the committed entry survives a process restart.
				diskCache.flush();
				LOG.d(TAG, "image put on disk cache " + strKey, false);
			}
			else {
				editor.abort();
				LOG.d(TAG, "ERROR on: image put on disk cache " + strKey, false);
			}
			
		}
		catch (IOException e) {
			LOG.d(TAG, "ERROR on: image put on disk cache " + strKey, e);
			try {
				if (editor != null) {
					// Aborting releases the entry so a later edit of the same key can proceed.
					editor.abort();
				}
			}
			catch (IOException iOE) {
				LOG.d(TAG, "ERROR on: image put on disk cache " + strKey, iOE);
			}
		}

	}

	@Override
	public Bitmap getBitmap(String key) {
		 
		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;
		String strKey = String.valueOf(key.hashCode()).replace("-", "");

		try {

			snapshot = diskCache.get(strKey);
			if (snapshot == null) {
				// A miss returns null, which tells ImageLoader to fetch the image.
				return null;
			}
			final InputStream is = snapshot.getInputStream(0);
			if (is != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(is, UNIT_BYTE);
				// decodeStream returns null for undecodable data, so a corrupt entry also reads as
				// a miss.
				bitmap = BitmapFactory.decodeStream(buffIn);
			}

		}
		catch (IOException e) {
			LOG.e(TAG, e);
		}
		finally {
			if (snapshot != null) {
				// Closing the snapshot releases its file streams whether or not decoding
				// succeeded.
				snapshot.close();
			}
		}

		LOG.d( "cache_test" + "_DISK_", bitmap == null ? "" : "image read from disk " + strKey, false);

		return bitmap;

	}

	public boolean containsKey(String key) {

		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try {
			// The key is looked up with the same hashing that putBitmap and getBitmap apply.
			snapshot = diskCache.get(String.valueOf(key.hashCode()).replace("-", ""));
			contained = snapshot != null;
		}
		catch (IOException e) {
			CommonUtils.printStackTrace(e, DiskBitmapCache.class.getSimpleName());
		}
		finally {
			if (snapshot != null) {
				snapshot.close();
			}

		}

		return contained;

	}

	public void clearCache() {
		LOG.d(TAG, "disk cache CLEARED", false);
		try {
			// delete removes the whole cache directory and closes the cache. It is then reopened
			// in the same directory.
			File dir = diskCache.getDirectory();
			diskCache.delete();
			diskCache = DiskLruCache.open(dir, APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
		}
		catch (IOException e) {
			LOG.e(TAG, e);
		}

	}

	public File getCacheFolder() {
		return diskCache.getDirectory();
	}
}
