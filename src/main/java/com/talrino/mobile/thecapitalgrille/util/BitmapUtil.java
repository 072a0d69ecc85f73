/*
 * Provides stateless helpers for picked or taken photos. validateOrientation reads the EXIF tag
 * from a file path and turns the bitmap upright through rotateBitmap. compressBitmap shrinks and
 * re-encodes a bitmap for display. getPathFromUri finds the file path that validateOrientation
 * needs. Each helper returns its input or null instead of throwing when data is missing or
 * unreadable.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorvavio.droid.common.utils.LOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for the wine moment photos: EXIF orientation, display compression and the file
 * path behind a picked image.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";
    /** Longest side of the compressed copy shown in the photo slider. */
    private static final int MAX_COMPRESSED_SIZE = 1024;
    /**
     * JPEG quality on the 0 to 100 scale used by compressBitmap.
     */
    private static final int COMPRESS_QUALITY = 70;

    private BitmapUtil() {
    }

    /**
     * Rotates the bitmap upright according to the EXIF orientation of the file at path. Without a
     * path or readable EXIF data the bitmap is returned as it is.
     */
    public static Bitmap validateOrientation(Bitmap bitmap, String path) {
        if (bitmap == null || CommonUtils.isEmptyTextOrNull(path)) {
            return bitmap;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // Mirrored and transposed orientations fall to the default case and are left as they
            // are; only the three pure rotations are applied.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    // rotateBitmap returns a new bitmap and leaves the input unchanged.
                    return rotateBitmap(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateBitmap(bitmap, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateBitmap(bitmap, 270);
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            LOG.e(TAG, e.toString());
            return bitmap;
        }
    }

    /**
     * Returns a smaller copy for display: scaled down to at most MAX_COMPRESSED_SIZE on its longest
     * side and passed through JPEG compression.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest > MAX_COMPRESSED_SIZE) {
            // Example: 4032x3024 gives a ratio of 1024/4032 ≈ 0.254, so the result is 1024x768.
            // Math.max(1, …) keeps a very thin image from rounding one side down to 0.
            float ratio = (float) MAX_COMPRESSED_SIZE / longest;
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)),
                    Math.max(1, Math.round(height * ratio)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
        byte[] data = out.toByteArray();
        // Decoding the JPEG bytes gives a bitmap that carries the compression loss. If decoding
        // fails, the scaled bitmap is returned instead, so the result is null only for null input.
        Bitmap compressed = BitmapFactory.decodeByteArray(data, 0, data.length);
        return compressed != null ? compressed : scaled;
    }

    /**
     * The file system path of a picked image: the path of a file Uri, or the MediaStore data column
     * of a content Uri. Returns null when the path cannot be found.
     */
    public static String getPathFromUri(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path, so it is returned even without an activity.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (activity == null || !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            // moveToFirst is false for an empty result, and a missing data column gives index -1;
            // both end in null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                // Closed in finally, so the cursor is released on every path, including the return
                // from inside the try.
                cursor.close();
            }
        }
        return null;
    }

    private static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The final true filters while transforming. The result is a new bitmap, and a rotation of
        // 90 or 270 degrees swaps its width and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
