/*
 * Lets the user edit a draft audio clip's title, description, image, category and publish
 * destination, then save it or start an upload. onViewCreated reads the draft from the arguments
 * and fills the views. Edits are written back through the draft clips content provider, matching
 * rows by the draft's created-at value. Two cursor loaders share one callback: one fills in the
 * current category's title, and the other builds a category picker dialog. Choices made in the
 * pickers, the channel dialog and the image chooser change the draft in memory. They reach the
 * database only when Done or Publish calls updateDraftAudioClip.
 */
package com.evdetec.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Category;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.api.datatype.UserMembershipChannel;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.provider.DraftAudioClipsProvider;
import com.evdetec.database.table.CategoriesTable;
import com.evdetec.database.table.DraftAudioClipsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.BaseActivity;
import com.evdetec.util.DateUtils;
import com.evdetec.util.DeviceUtils;
import com.evdetec.util.ImageUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.UUID;

public class EditDraftPostsFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Argument key for the draft, passed as a Parcelable; if it is missing, onViewCreated
     * dismisses without binding any view.
     */
    public static final String DRAFT_AUDIO_CLIP = "com.evdetec.ui.fragment.EditDraftPostsFragment.DRAFT_AUDIO_CLIP";

    /**
     * Opens the category picker; restartLoader is used on every tap, so the list is queried again
     * each time.
     */
    public static final int RETRIEVE_ALL_CATEGORIES_SORTED_LOADER_ID = 0;
    /**
     * Looks up the title of the draft's current category for the category label.
     */
    public static final int RETRIEVE_SELECTED_CATEGORY_LOADER_ID = 1;

    public static final String TAG = EditDraftPostsFragment.class.getSimpleName();

    /**
     * The draft being edited; the dialogs and setters change it in place, and updateDraftAudioClip
     * persists it.
     */
    private DraftAudioClip mDraftAudioClip;
    /**
     * Fallback label from the recorder arguments, shown when the draft's target channel is not
     * among the stored memberships.
     */
    private String mTargetChannelName;
    /**
     * Categories listed in the picker, excluding the draft's current one; picker item indices map
     * directly into this list.
     */
    private ArrayList<Category> mCategories;

    private TextView mCategoryView;
    private TextView mTitle;
    private TextView mDescription;
    private ImageView mImage;
    private TextView mPublishChannel;

    /**
     * Memberships read from SharedPrefs in onViewCreated; used to resolve the channel label and to
     * build the channel dialog.
     */
    private ArrayList<UserMembershipChannel> mUserMembershipChannel;

    public static EditDraftPostsFragment newInstance(Bundle extras) {
        EditDraftPostsFragment editorFragment = new EditDraftPostsFragment();
        editorFragment.setArguments(extras);
        return editorFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_edit_draft_audio_clip, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.done).setOnClickListener(this);

        // Assumes arguments were set, as newInstance does; a fragment without arguments would fail
        // here.
        mDraftAudioClip = getArguments().getParcelable(DRAFT_AUDIO_CLIP);
        mTargetChannelName = getArguments().getString("com.evdetec.ui.activity.RecordActivity.TARGET_CHANNEL_NAME");

        if (mDraftAudioClip == null) {
            dismiss();
        } else {
            // Local-file drafts are inserted first, so the created-at updates below and in
            // updateDraftAudioClip have a row to match.
            if (mDraftAudioClip.isLocalFile()) {
                getActivity().getContentResolver().insert(DraftAudioClipsProvider.CONTENT_URI,
                        mDraftAudioClip.toContentValues());
            }
            mUserMembershipChannel = SharedPrefs.getInstance().getUserMembershipChannels();

            getView().findViewById(R.id.publish).setOnClickListener(this);
            getView().findViewById(R.id.cancel).setOnClickListener(this);
            // So that we can detect clicks on all the area in that view
            getView().findViewById(R.id.share_location_switch_layout).setOnClickListener(this);

            mCategoryView = (TextView) getView().findViewById(R.id.category);
            mCategoryView.setOnClickListener(this);
            // An id above zero means a category is already chosen; loader 1 replaces the label
            // asynchronously once its cursor arrives.
            if (mDraftAudioClip.getCategoryId() > 0) {
                getLoaderManager().restartLoader(EditDraftPostsFragment.RETRIEVE_SELECTED_CATEGORY_LOADER_ID, null, this);
            } else {
                mCategoryView.setText(getString(R.string.please_select_a_category));
            }

            mPublishChannel = (TextView) getView().findViewById(R.id.publish_channel);
            mPublishChannel.setOnClickListener(this);
            // Must run after mPublishChannel and mUserMembershipChannel are assigned, because it
            // reads both.
            setupPublishChannelView();

            mTitle = (TextView) getView().findViewById(R.id.title);
            mTitle.setText(mDraftAudioClip.getTitle());
            mDescription = (TextView) getView().findViewById(R.id.description);
            mDescription.setText(mDraftAudioClip.getDescription());

            mImage = (ImageView) view.findViewById(R.id.image);

            mImage.setOnClickListener(this);
            // Only a non-empty image URI is loaded; otherwise the layout's own image stays.
            if (mDraftAudioClip.getImageUriWithSchemePrefix() != null
                    && !mDraftAudioClip.getImageUriWithSchemePrefix().isEmpty()) {
                Picasso.with(getActivity()).load(mDraftAudioClip.getImageUriWithSchemePrefix())
                        .placeholder(R.drawable.img_placeholder).into(mImage);
            }

            // We do an additional step here to make sure we have the draft audio clip completed in the database
            if (mDraftAudioClip.getUUID().equals("NONE")) {
                // "NONE" marks a draft without a UUID; a random one is assigned and written to the
                // row whose created-at equals the draft's.
                mDraftAudioClip.setUUID(UUID.randomUUID().toString());
                ContentValues values = mDraftAudioClip.toContentValues();
                values.remove(DraftAudioClipsTable.Field.CREATED_AT.getName());
                getActivity().getContentResolver().update(DraftAudioClipsProvider.CONTENT_URI,
                        mDraftAudioClip.toContentValues(),
                        DraftAudioClipsTable.Field.CREATED_AT.getName() + "=?",
                        new String[]{String.valueOf(mDraftAudioClip.createdAt())});
            }

            LogUtils.d(TAG, "<<< onViewCreated");
        }
    }

    private void setupPublishChannelView() {
        // A target id above zero means a specific channel; zero or negative (the channel dialog
        // sets -1) means the user's own account.
        if (mDraftAudioClip.getChannelTargetId() > 0) {
            boolean found = false;
            for (UserMembershipChannel channel : mUserMembershipChannel) {
                if (channel.getId() == mDraftAudioClip.getChannelTargetId()) {
                    mPublishChannel.setText(channel.getTitle());
                    found = true;
                    break;
                }
            }

            // If the target channel is not among the memberships, the recorder's channel name is
            // shown and locked against clicks; with no name, the row is hidden.
            if (!found) {
                if (mTargetChannelName != null) {
                    mPublishChannel.setText(mTargetChannelName);
                    mPublishChannel.setClickable(false);
                } else {
                    mPublishChannel.setVisibility(View.GONE);
                }
            }
        } else {
            mPublishChannel.setText(getString(R.string.user_account_episode));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is embedded; when it is shown as a dialog, it takes
        // full width, wraps its height and gets a transparent background.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    @Override
    public void onClick(View view) {
        LogUtils.d(TAG, "onClick >>> " + view);

        switch (view.getId()) {
            case R.id.done:
                // Done saves the edits and reports the result from the row count; zero means no
                // row matched the created-at value.
                int nbRowsUpdated = updateDraftAudioClip();
                if (nbRowsUpdated > 0) {
                    UiUtils.showSnackBar(getActivity().findViewById(android.R.id.content), getString(R.string.updated));
                } else {
                    UiUtils.showSnackBar(getActivity().findViewById(android.R.id.content), getString(R.string.problem_updating_draft_episode));
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            // Taps anywhere on the row are forwarded to the checkbox.
            case R.id.share_location_switch_layout:
                getView().findViewById(R.id.share_location_switch).performClick();
                break;
            case R.id.publish:
                // Saves the title and description before uploading; the row count is not checked
                // on this path.
                updateDraftAudioClip();
                // Without a category, only a reminder toast is shown and the editor stays open.
                if (mDraftAudioClip.getCategoryId() > 0) {
                    if (mDraftAudioClip.getChannelTargetId() > 0) {
                        HTTPClient.getInstance()
                                .uploadDraftPostToChannel(mDraftAudioClip, getUserLocation());
                    } else {
                        HTTPClient.getInstance().uploadDraftPost(mDraftAudioClip,
                                getUserLocation());
                    }
                    EvdeTecGoogleAnalytics.reportRecorderEvent("Start Upload Content Hour",
                            "" + DateUtils.getHoursIn24HFormat());
                    // If dismissing throws IllegalStateException, the progress dialog is also
                    // skipped, since both calls are in the same try.
                    try {
                        dismiss();
                        ((BaseActivity) getActivity()).showProgressDialog();
                    } catch (IllegalStateException e) {
                        // Fragment state no longer allows dismissing, ignore
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.please_select_a_category_reminder), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.category:
                // The loader result, not this click, opens the picker; see onLoadFinished.
                getLoaderManager().restartLoader(EditDraftPostsFragment.RETRIEVE_ALL_CATEGORIES_SORTED_LOADER_ID,
                        null, this);
                break;
            case R.id.publish_channel:
                showChannelMembershipsDialog();
                break;
            case R.id.image:
                // The image is written to the drafts image directory as "<draft id>.jpeg";
                // onActivityResult must build the same path.
                ImageUtils.startImageChooserIntent(getActivity(),
                        getApp().getDraftAudioClipsImagesDirectory()
                                + mDraftAudioClip.getId() + ".jpeg");
                break;
        }

        LogUtils.d(TAG, "<<< onClick");
    }

    /**
     * Returns DeviceUtils.getUserLocale as a string when the share checkbox is checked, otherwise
     * an empty string.
     */
    private String getUserLocation() {
        boolean shareLocationEnabled = ((CheckBox) getView().findViewById(R.id.share_location_switch)).isChecked();
        return shareLocationEnabled ? DeviceUtils.getUserLocale(getBaseActivity()).toString() : "";
    }

    /**
     * Copies the current title and description text into the draft, then updates the rows whose
     * created-at equals the draft's createdAt(). Fields set earlier by the dialogs travel in the
     * same toContentValues() call. Returns the number of rows changed, which is zero when none
     * match.
     */
    private int updateDraftAudioClip() {
        mDraftAudioClip.setTitle(mTitle.getText().toString());
        mDraftAudioClip.setDescription(mDescription.getText().toString());
        ContentValues values = mDraftAudioClip.toContentValues();
        values.remove(DraftAudioClipsTable.Field.CREATED_AT.getName());
        return getActivity().getContentResolver().update(DraftAudioClipsProvider.CONTENT_URI,
                mDraftAudioClip.toContentValues(),
                DraftAudioClipsTable.Field.CREATED_AT.getName() + "=?",
                new String[]{String.valueOf(mDraftAudioClip.createdAt())});
    }

    /**
     * Lists the destinations the clip's duration fits. The account entry comes first, if the
     * user's max duration allows it, followed by each channel whose limit is at least the
     * duration. A limit of 0 falls back to the user's max, and that value is written onto the
     * channel. Example: user max 300, clip 120, channels A (limit 0), B (60), C (180) give
     * "Account Post 300s", "A 300s", "C 180s"; picking index 2 selects C.
     */
    private void showChannelMembershipsDialog() {
        // With no memberships, no dialog appears and the tap does nothing.
        if (mUserMembershipChannel != null && !mUserMembershipChannel.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
            builder.setTitle(getString(R.string.select_where_to_post));
            final ArrayList<UserMembershipChannel> allowedUserMembershipChannels = new ArrayList<>(mUserMembershipChannel.size());
            for (UserMembershipChannel channel : mUserMembershipChannel) {
                int channelRecordingLimit = channel.getRecordingLimit();
                if (channelRecordingLimit == 0) {
                    channelRecordingLimit = getApp().getUser_2().getMaxRecordingDuration();
                }
                if (channelRecordingLimit >= mDraftAudioClip.getDuration()) {
                    channel.setRecordingLimit(channelRecordingLimit);
                    allowedUserMembershipChannels.add(channel);
                }
            }
            final boolean userRecordingLimitValid = getApp().getUser_2().getMaxRecordingDuration() >= mDraftAudioClip.getDuration();
            // One extra slot is added when the account entry is included.
            String[] userMembershipChannelsTitle = new String[userRecordingLimitValid ? allowedUserMembershipChannels.size() + 1 : allowedUserMembershipChannels.size()];
            int index = 0;
            if (userRecordingLimitValid) {
                userMembershipChannelsTitle[index] = "Account Post " + getApp().getUser_2().getMaxRecordingDuration() + "s";
                index++;
            }
            // When slot 0 holds the account entry, each title index is shifted back by one to
            // reach the channel list.
            for (int i = index; i < userMembershipChannelsTitle.length; i++) {
                userMembershipChannelsTitle[i] = allowedUserMembershipChannels.get(i - (userRecordingLimitValid ? 1 : 0)).getTitle() + " " + allowedUserMembershipChannels.get(i - (userRecordingLimitValid ? 1 : 0)).getRecordingLimit() + "s";
            }

            final boolean isUserRecordingLimitValid = userRecordingLimitValid;
            builder.setItems(userMembershipChannelsTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position of the selected item
                            dialog.dismiss();

                            // Index 0 means the account, stored as target -1; the other indices
                            // are shifted by one, mirroring the title array.
                            if (isUserRecordingLimitValid) {
                                switch (which) {
                                    case 0:
                                        mDraftAudioClip.setTargetId(-1);
                                        break;
                                    default:
                                        mDraftAudioClip.setTargetId((int) allowedUserMembershipChannels.get(which - 1).getId());
                                        break;
                                }
                            } else {
                                mDraftAudioClip.setTargetId((int) allowedUserMembershipChannels.get(which).getId());
                            }
                            // Refreshes the label; the new target is saved only by a later Done or
                            // Publish.
                            setupPublishChannelView();
                        }
                    }
            );
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ImageUtils returns true when it handled the request; other results go to the superclass.
        // The path must match the one given to the chooser.
        if (!ImageUtils.handleImageChooserOnActivityResult(getActivity(),
                getApp().getDraftAudioClipsImagesDirectory() + mDraftAudioClip.getId() + ".jpeg",
                requestCode,
                resultCode,
                data, new ImageUtils.OnImageSelectedListener() {
                    @Override
                    public void onImageSelected(Uri uri) {
                        populateAndSendImageUri(uri);
                    }
                })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null URI is ignored; otherwise the URI is stored on the draft, to be saved on the next
     * update, and shown as a preview.
     */
    private void populateAndSendImageUri(Uri imageUri) {
        LogUtils.d(TAG, "populateAndSendImageUri >>>");

        if (imageUri != null) {
            mDraftAudioClip.setImageUri(imageUri.toString());
            Picasso.with(getActivity()).load(imageUri).placeholder(R.drawable.img_placeholder).into(mImage);

            LogUtils.d(TAG, "<<< populateAndSendImageUri");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader;

        switch (id) {
            case RETRIEVE_ALL_CATEGORIES_SORTED_LOADER_ID:
                // The "interests" path with no selection; the provider decides which rows and
                // order it returns.
                cursorLoader = new CursorLoader(
                        getActivity(),
                        CategoriesProvider.CONTENT_URI
                                .buildUpon()
                                .appendPath("interests")
                                .build(),
                        null,
                        null,
                        null,
                        null
                );
                break;
            case RETRIEVE_SELECTED_CATEGORY_LOADER_ID:
                // The current category id becomes a path segment, so this runs only when that id
                // is above zero.
                cursorLoader = new CursorLoader(
                        getActivity(),
                        CategoriesProvider.CONTENT_URI
                                .buildUpon()
                                .appendPath(String.valueOf(mDraftAudioClip.getCategoryId()))
                                .build(),
                        null,
                        null,
                        null,
                        null
                );
                break;
            default:
                throw new IllegalArgumentException("Wrong loader id");
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished >>>");

        switch (loader.getId()) {
            case RETRIEVE_ALL_CATEGORIES_SORTED_LOADER_ID:
                // The current category is skipped, so the picker offers only alternatives.
                mCategories = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Category category = CategoriesTable.fromCursor(cursor);
                    if (category.getId() != mDraftAudioClip.getCategoryId()) {
                        mCategories.add(category);
                    }
                }
                ListAdapter categoriesListAdapter = new ArrayAdapter<Category>(getActivity(),
                        android.R.layout.simple_list_item_1, mCategories);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
                builder.setTitle(getString(R.string.select_category_for_the_episode));

                // Selecting an item sets the draft's category id and the label; it is saved only
                // by a later Done or Publish.
                builder.setAdapter(categoriesListAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The 'item' argument contains the index position
                        // of the selected item

                        mDraftAudioClip.setCategoryId(mCategories.get(item).getId());
                        mCategoryView.setText(mCategories.get(item).getTitle());
                    }
                });
                builder.show();
                break;
            case RETRIEVE_SELECTED_CATEGORY_LOADER_ID:
                // Only the first row is used; an empty cursor leaves the label's previous text.
                if (cursor.moveToNext()) {
                    mCategoryView.setText(CategoriesTable.fromCursor(cursor).getTitle());
                }
                break;
        }

        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    /**
     * Rows are copied into Category objects in onLoadFinished, so no cursor reference needs
     * releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
