/*
 * Starts an activity with a shared-element transition on a category image.
 */
package com.evdetec.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;

import com.evdetec.R;

public class ActivityUtils {
	public static void startCategoryActivity(Activity activity, Intent intent, View categoryImageView) {
		Pair<View, String> imagePair = Pair.create(categoryImageView,
				activity.getString(R.string.transition_category_banner));

		ActivityOptionsCompat options = ActivityOptionsCompat
				.makeSceneTransitionAnimation(activity, imagePair);

		// Request code 0 sends any result back to the calling activity's onActivityResult. The
		// transition name string must match the one on the target's banner view.
		ActivityCompat.startActivityForResult(activity, intent, 0, options.toBundle());
	}
}
