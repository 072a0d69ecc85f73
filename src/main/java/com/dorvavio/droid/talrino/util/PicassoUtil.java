/*
 * One lazily created helper. Its public loadImage overloads fill in defaults and route to a single
 * private loadImage, which handles empty URLs, placeholders and sizing before handing the request
 * to Picasso. cancelImageLoading drops any pending request for a view, so a stale image cannot
 * land in it.
 */
package com.dorvavio.droid.talrino.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images from URLs into image views with Picasso.
 */
public class PicassoUtil {

	private static PicassoUtil mInstance = null;

	private PicassoUtil() {
	}

	public static synchronized PicassoUtil getInstance() {
		if (mInstance == null) {
			mInstance = new PicassoUtil();
		}
		return mInstance;
	}

	public void loadImage(Context context, ImageView imageView, String url) {
		loadImage(context, imageView, url, 0, 0, 0, false, null);
	}

	/**
	 * With fit, the image is scaled down to the view's size, keeping its proportions.
	 */
	public void loadImage(Context context, ImageView imageView, String url, boolean fit) {
		loadImage(context, imageView, url, 0, 0, 0, fit, null);
	}

	public void loadImage(Context context, ImageView imageView, String url, Callback callback) {
		loadImage(context, imageView, url, 0, 0, 0, false, callback);
	}

	/**
	 * Resized to width x height; a 0 side follows the image's proportions.
	 */
	public void loadImage(Context context, ImageView imageView, String url, int width, int height) {
		loadImage(context, imageView, url, 0, width, height, false, null);
	}

	/**
	 * Shows the placeholder resource (0 for none) while loading and on error.
	 */
	public void loadImage(Context context, ImageView imageView, String url, int placeholderResId, int width, int height) {
		loadImage(context, imageView, url, placeholderResId, width, height, false, null);
	}

	public void cancelImageLoading(ImageView imageView) {
		if (imageView != null) {
			Picasso.with(imageView.getContext()).cancelRequest(imageView);
		}
	}

	/**
	 * A null context or view ends the call silently, and no callback fires.
	 */
	private void loadImage(Context context, ImageView imageView, String url, int placeholderResId, int width, int height,
						   boolean fit, Callback callback) {
		if (context == null || imageView == null) {
			return;
		}
		// An empty or null URL first cancels any earlier request still bound to the view, so an
		// old image cannot arrive later. It then shows the placeholder, if one is given, and
		// reports onError.
		if (TextUtils.isEmpty(url)) {
			cancelImageLoading(imageView);
			if (placeholderResId != 0) {
				imageView.setImageResource(placeholderResId);
			}
			if (callback != null) {
				callback.onError();
			}
			return;
		}
		RequestCreator request = Picasso.with(context).load(url);
		if (placeholderResId != 0) {
			// The same resource serves as the error image, so a failed load looks like one still
			// pending.
			request.placeholder(placeholderResId).error(placeholderResId);
		}
		if (width > 0 || height > 0) {
			// Negative sides are clamped to 0, so one positive side alone keeps the image's
			// proportions, and onlyScaleDown never enlarges. Example: width 200 and height -1 give
			// resize(200, 0).
			request.resize(Math.max(width, 0), Math.max(height, 0)).onlyScaleDown();
		} else if (fit) {
			request.fit().centerInside();
		}
		request.into(imageView, callback);
	}
}
