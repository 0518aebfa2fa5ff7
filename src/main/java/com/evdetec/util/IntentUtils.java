/*
 * Copies an intent's action, data, categories and extras into a fresh intent, optionally
 * retargeted at an activity class.
 */
package com.evdetec.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

	private static final String TAG = IntentUtils.class.getSimpleName();

    public static Intent createFromIntent(Context context, Class<?> targetActivity, Intent source) {
		Intent intent = createFromIntent(source);
		intent.setClass(context, targetActivity);
		return intent;
	}
	
	/**
	 * Flags, MIME type and component are not carried over; categories and extras are copied only
	 * when present.
	 */
	public static Intent createFromIntent(Intent source) {
		Intent intent = new Intent();
		intent.setAction(source.getAction());
		intent.setData(source.getData());
		if (source.getCategories() != null) {
			for (String category : source.getCategories()) {
				intent.addCategory(category);
			}
		}
		if (source.getExtras() != null) {
			intent.putExtras(source.getExtras());
		}
		return intent;
	}

}
