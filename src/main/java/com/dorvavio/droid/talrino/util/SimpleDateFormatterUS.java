/*
 * A SimpleDateFormat fixed to Locale.US, so weekday and AM/PM text stay English on any device.
 */
package com.dorvavio.droid.talrino.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SimpleDateFormatterUS extends SimpleDateFormat {
	public SimpleDateFormatterUS(String s) {
		super(s, Locale.US);
	}
}
