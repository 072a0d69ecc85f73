/*
 * Both the measure and the draw pass call apply, so the text's width and its look use the same
 * typeface and the same faked styles.
 */
package com.dorvavio.droid.talrino.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws its text in the given typeface, made bold and/or italic as asked.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

	private final Typeface mTypeface;
	private final boolean mIsBold;
	private final boolean mIsItalic;

	public CustomTypefaceSpan(Typeface typeface, boolean isBold, boolean isItalic) {
		mTypeface = typeface;
		mIsBold = isBold;
		mIsItalic = isItalic;
	}

	@Override
	public void updateDrawState(TextPaint textPaint) {
		apply(textPaint);
	}

	@Override
	public void updateMeasureState(TextPaint textPaint) {
		apply(textPaint);
	}

	private void apply(Paint paint) {
		// Example: bold and italic both requested give a style of BOLD | ITALIC.
		int style = Typeface.NORMAL;
		if (mIsBold) {
			style |= Typeface.BOLD;
		}
		if (mIsItalic) {
			style |= Typeface.ITALIC;
		}
		Typeface typeface = Typeface.create(mTypeface, style);
		// Whatever the font cannot render itself is faked on the paint.
		int missing = style & ~typeface.getStyle();
		// Example: if bold and italic are asked of a font that only has a bold face, missing is
		// ITALIC. Fake bold stays off and only the skew is faked, and both setters always run, so
		// any fake style left by an earlier span is cleared.
		paint.setFakeBoldText((missing & Typeface.BOLD) != 0);
		paint.setTextSkewX((missing & Typeface.ITALIC) != 0 ? -0.25f : 0f);
		paint.setTypeface(typeface);
	}
}
