/*
 * Compresses a photo bitmap into JPEG bytes for the wine moment upload. A null bitmap yields an
 * empty array rather than an error.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for creating a wine moment.
 */
public class CreateWineMomentUtil {

    /**
     * JPEG quality on Bitmap.compress's 0 to 100 scale.
     */
    private static final int UPLOAD_QUALITY = 90;

    private CreateWineMomentUtil() {
    }

    /**
     * JPEG bytes of the photo, sent as the multipart "fileData" part of the upload.
     */
    public static byte[] getFileDataFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // With no bitmap, nothing is written, so toByteArray returns a zero-length array.
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, byteArrayOutputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
