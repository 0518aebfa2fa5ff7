/*
 * Maps each constant to a string resource holding SQL text and the number of format arguments that
 * text expects. getSql checks the caller's argument count against that number, loads the text
 * through the given Context's resources, and fills it with String.format only when arguments are
 * expected.
 */
package com.evdetec.database.provider;

import android.content.Context;

import com.evdetec.R;

/**
 * Enum which provides SQL query retrieval logic.
 */
public enum SQLQueryResolver {

    SELECT_ALL_ROOT_CATEGORIES(R.string.select_all_root_categories, 0),
    SELECT_ALL_CATEGORIES_IN_CATEGORIES(R.string.select_all_categories_in_categories, 1),
    SELECT_ALL_SELECTED_CATEGORIES(R.string.select_all_selected_categories, 0),
    SELECT_ALL_RECOMMENDED_CHANNELS(R.string.select_all_recommended_channels, 0),
    RESET_ALL_CATEGORIES(R.string.reset_all_categories, 0),
    SELECT_ALL_MEMBERSHIPS_WITH_AUDIO_CLIPS(R.string.select_all_memberships_with_audio_clips, 2),
    RESET_ALL_RECOMMENDED_CHANNELS(R.string.reset_all_recommended_channels, 0),
    SELECT_ALL_FOLLOWS(R.string.select_all_follows, 1),
    SELECT_ALL_CATEGORIES_ORDERED_BY_MAIN_AND_PRIORITY(R.string.select_all_categories_ordered_by_main_and_priority, 0),
    ;

    private int mStringResource;
    private int mExpectedParameters;

    SQLQueryResolver(int stringResource, int expectedParameters) {
        this.mStringResource = stringResource;
        this.mExpectedParameters = expectedParameters;
    }

    public String getSql(Context context, String ... parameters) {

        // The count must match exactly, so SELECT_ALL_MEMBERSHIPS_WITH_AUDIO_CLIPS called with one
        // argument throws before any resource is read.
        if (parameters.length != mExpectedParameters) {
            throw new IllegalArgumentException("Wrong number of parameters: Expected " + mExpectedParameters + " but found " + parameters.length);
        }

        String sql = context.getResources().getString(mStringResource);

        // Zero-argument queries skip String.format, so a literal percent sign in their SQL is
        // returned unchanged instead of being read as a format specifier.
        if (!(mExpectedParameters == 0)) {
            sql = String.format(sql, (Object[]) parameters);
        }

        return sql;
    }
}
