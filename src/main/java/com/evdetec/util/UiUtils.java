/*
 * Builds and immediately shows the app's dialogs (notification image, alert, progress, text
 * prompt, one- and two-button choices, network-setting override, rate-us), plus small helpers for
 * snackbars, soft keyboard, tab setup, status-bar height and toggling a RecyclerView's nested
 * scrolling. Each method that returns a Dialog has already called show() on it, so callers only
 * keep the reference in order to dismiss it later, for example through dismissDialog. The custom
 * dialogs follow one pattern: inflate a layout, find views by id, fill in text, attach the
 * caller's dismiss listener, and wire buttons so that the caller's callback runs first and the
 * dialog is dismissed after it. Button callbacks are optional and null-checked, so a null listener
 * still leaves a button that just closes the dialog. The override dialog reads and writes
 * SharedPrefs through its switch.
 */
package com.evdetec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.ui.view.ClearableEditText;
import com.evdetec.util.input.NoSpacesInputFilter;

import java.util.Collection;

public class UiUtils {

    /**
     * Shows the given drawable full-dialog; a tap anywhere on notification_layout closes it, so it
     * has no explicit button.
     */
    public static Dialog createNotificationDialog(Context context, int imageResourceId) {
        final Dialog dialog = new Dialog(context, R.style.EvdeTecDialog_WithAnimation);
        dialog.setContentView(R.layout.dialog_notification);

        ImageView resourceImage = (ImageView) dialog.findViewById(R.id.image_view_resource);
        resourceImage.setImageResource(imageResourceId);

        dialog.findViewById(R.id.notification_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Same as the four-argument overload with no listener, which means the OK button only
     * dismisses.
     */
    public static Dialog createAlertDialog(Context context, String title, String message) {
        return createAlertDialog(context, title, message, null);
    }

    public static Dialog createAlertDialog(Context context, String title, String message,
                                           DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        // A null listener gets a default handler that dismisses the dialog, so OK always closes
        // it; a supplied listener replaces that default entirely.
        if(onClickListener == null) {
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
        else {
            dialogBuilder.setPositiveButton(R.string.ok, onClickListener);
        }
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        return dialog;
    }

    /**
     * A non-cancelable spinner using the app's own dialog_progress layout; the caller must dismiss
     * it, since the back key won't.
     */
    public static Dialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.Dialog);
        progressDialog.show();
        // The content view is set after show() because showing a ProgressDialog for the first time
        // runs its own creation, which installs the platform layout and would replace one set
        // earlier.
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.dialog_progress);
        return progressDialog;
    }

    /**
     * Single-line prompt where the prompt string is a hint, with no dismiss listener.
     */
    public static Dialog createPromptDialog(Context context, String title, String prompt,
                                            boolean allowSpaces, OnPromptOkClickListener onPromptOkClickListener) {
        return createPromptDialog(context, false, title, prompt, false, allowSpaces, onPromptOkClickListener, null);
    }

    /**
     * Like the overload above, but the caller chooses whether the prompt string is placed in the
     * field as editable text.
     */
    public static Dialog createPromptDialog(Context context, String title, String prompt,
                                            boolean populatePrompt, boolean allowSpaces, OnPromptOkClickListener onPromptOkClickListener) {
        return createPromptDialog(context, false, title, prompt, populatePrompt, allowSpaces, onPromptOkClickListener, null);
    }

    /**
     * Full prompt builder; the other two overloads delegate here with isMultiLine false and a null
     * dismiss listener.
     */
    public static Dialog createPromptDialog(Context context, boolean isMultiLine, String title, String prompt,
                                            boolean populatePrompt, boolean allowSpaces, OnPromptOkClickListener onPromptOkClickListener,
                                            DialogInterface.OnDismissListener onDismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_prompt);
        final ClearableEditText editText = (ClearableEditText) dialog.findViewById(R.id.prompt_text_view);

        if (isMultiLine) {
            editText.setSingleLine(false);
            // Multi-line mode turns off single-line input and sizes the field to three lines of
            // text.
            editText.setLines(3);
        }
        // populatePrompt true puts the prompt into the field as a starting value the user edits;
        // false shows it only as a hint, so the field starts empty.
        if (populatePrompt) {
            editText.setText(prompt);
        } else {
            editText.setHint(prompt);
        }

        if (!allowSpaces) {
            // setFilters replaces the field's whole filter array, so when spaces are disallowed
            // NoSpacesInputFilter becomes the only filter, and any filter set earlier on the view
            // is dropped.
            editText.setFilters(new InputFilter[]{new NoSpacesInputFilter()});
        }

        TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleTextView.setText(title);

        dialog.setOnDismissListener(onDismissListener);

        // The callback receives the field's text as it is at the moment of the tap, which can be
        // an empty string; dismissal follows the callback, so the dismiss listener always fires
        // after it.
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPromptOkClickListener != null) {
                    onPromptOkClickListener.onOkClicked(editText.getText().toString());
                }
                dialog.dismiss();

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Two labelled buttons, each with its own optional callback; both buttons close the dialog
     * after their callback, and either callback may be null.
     */
    public static Dialog createTwoButtonPromptDialog(Context context, String title, String buttonOneText, String buttonTwoText,
                                                     final OnPromptGenericClickListener onPromptGenericClickListenerFirst,
                                                     final OnPromptGenericClickListener onPromptGenericClickListenerSecond,
                                                     DialogInterface.OnDismissListener onDismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.genetic_ok_cancel_dialog);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleTextView.setText(title);

        dialog.setOnDismissListener(onDismissListener);

        TextView btnFirst = (TextView) dialog.findViewById(R.id.btn_ok);
        btnFirst.setText(buttonOneText);

        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPromptGenericClickListenerFirst != null) {
                    onPromptGenericClickListenerFirst.onClicked();
                }
                dialog.dismiss();

            }
        });

        TextView btnSecond = (TextView) dialog.findViewById(R.id.btn_cancel);
        btnSecond.setText(buttonTwoText);
        // The second button is made visible explicitly, so this dialog always shows both choices.
        btnSecond.setVisibility(View.VISIBLE);
        btnSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPromptGenericClickListenerSecond != null) {
                    onPromptGenericClickListenerSecond.onClicked();
                }
                dialog.dismiss();

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Uses the layout's own button labels by passing null titles to the full overload.
     */
    public static Dialog createOKCancelPromptDialog(Context context, String title,
                                                    final OnPromptGenericOkClickListener
                                                            onPromptOkClickListener, final OnPromptCancelClickListener onPromptCancelClickListener,
                                                    DialogInterface.OnDismissListener onDismissListener) {
        return createOKCancelPromptDialog(context, title, null, null, onPromptOkClickListener, onPromptCancelClickListener, onDismissListener);
    }

    public static Dialog createOKCancelPromptDialog(Context context, String title, String okTitle, String cancelTitle,
                                                    final OnPromptGenericOkClickListener
                                                            onPromptOkClickListener, final OnPromptCancelClickListener onPromptCancelClickListener,
                                                    DialogInterface.OnDismissListener onDismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.genetic_ok_cancel_dialog);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleTextView.setText(title);

        // A null okTitle or cancelTitle leaves that button's text as defined in
        // genetic_ok_cancel_dialog.
        if (okTitle != null) {
            TextView textViewOkTitle = (TextView) dialog.findViewById(R.id.btn_ok);
            textViewOkTitle.setText(okTitle);
        }

        if (cancelTitle != null) {
            TextView textViewOkCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
            textViewOkCancel.setText(cancelTitle);
        }

        dialog.setOnDismissListener(onDismissListener);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPromptOkClickListener != null) {
                    onPromptOkClickListener.onOkClicked();
                }
                dialog.dismiss();

            }
        });

        // The cancel button is made visible explicitly, so it shows even when
        // onPromptCancelClickListener is null; tapping it then only dismisses the dialog.
        dialog.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPromptCancelClickListener != null) {
                    onPromptCancelClickListener.onCancelClicked();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Asks whether to go ahead with an action over a mobile network and lets the user flip the
     * matching stored preference in the dialog itself; RESUME_CONTENT reuses the layout as a
     * yes/no question.
     */
    public static Dialog createOverrideSettingPromptDialog(Context context, final SettingOverride settingOverride, final OnPromptGenericOkClickListener
            onPromptOkClickListener, final OnPromptCancelClickListener onPromptCancelClickListener,
                                                           DialogInterface.OnDismissListener onDismissListener) {

        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.override_setting_dialog);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
        final TextView optionTitleTextView = (TextView) dialog.findViewById(R.id.settings_option_text_view);
        TextView textViewOkTitle = (TextView) dialog.findViewById(R.id.btn_ok);
        // A null cancel listener hides the cancel button (GONE), so the dialog then offers only
        // the OK action; this also holds for RESUME_CONTENT, whose "no" label is set but stays
        // hidden.
        if (onPromptCancelClickListener == null) {
            dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        } else {
            TextView textViewOkCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
            textViewOkCancel.setText(context.getString(R.string.cancel));
        }
        SwitchCompat switchCompat = (SwitchCompat) dialog.findViewById(R.id.setting_switch);

        // Each case sets the title, OK label and the switch's starting state from the stored
        // preference it controls.
        switch (settingOverride) {
            case PLAY:
                titleTextView.setText(context.getString(R.string.play_via_mobile));
                optionTitleTextView.setText(context.getString(R.string.settings_play_via_mobile_network));
                textViewOkTitle.setText(context.getString(R.string.play_anyway));
                switchCompat.setChecked(SharedPrefs.getInstance().getPlayViaMobileNetwork());
                break;
            case DOWNLOAD:
                titleTextView.setText(context.getString(R.string.confirm_download_via_mobile));
                optionTitleTextView.setText(context.getString(R.string.settings_download_via_mobile_network));
                textViewOkTitle.setText(context.getString(R.string.download_anyway));
                switchCompat.setChecked(SharedPrefs.getInstance().getDownloadViaMobileNetwork());
                break;
            // This case hides the settings row and shows the extra-details text instead, so the
            // switch's initial state is left unchanged here.
            case RESUME_CONTENT:
                titleTextView.setText(context.getString(R.string.resume_playback_question));
                textViewOkTitle.setText(context.getString(R.string.yes));
                TextView tvCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
                tvCancel.setText(R.string.no);
                dialog.findViewById(R.id.settings_option).setVisibility(View.GONE);
                dialog.findViewById(R.id.dialog_extra_details_layout).setVisibility(View.VISIBLE);
                TextView textView = (TextView) dialog.findViewById(R.id.dialog_extra_details);
                textView.setText(R.string.resume_playback_extra_details);
                dialog.setCancelable(false);  // disable cancel as well using back key and outside click
                break;
        }

        // The change listener is attached only after setChecked above, so loading the stored value
        // does not fire it and write that same value back to SharedPrefs.
        switchCompat.setOnCheckedChangeListener(getCheckedChangeListener(settingOverride));

        dialog.setOnDismissListener(onDismissListener);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPromptOkClickListener != null) {
                    onPromptOkClickListener.onOkClicked();
                }
                dialog.dismiss();

            }
        });

        // The cancel wiring only happens when a listener exists, matching the GONE branch above;
        // for RESUME_CONTENT the button was labelled "no" earlier in the switch.
        if (onPromptCancelClickListener != null) {
            dialog.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPromptCancelClickListener != null) {
                        onPromptCancelClickListener.onCancelClicked();
                    }
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
        return dialog;
    }

    /**
     * Maps each SettingOverride to the SharedPrefs setter it owns, so toggling the switch saves
     * the new state at once, even if the user then cancels the dialog.
     */
    private static CompoundButton.OnCheckedChangeListener getCheckedChangeListener(final SettingOverride settingOverride) {

        return new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                switch (settingOverride) {
                    case PLAY:
                        SharedPrefs.getInstance().setPlayViaMobileNetwork(isChecked);
                        break;
                    case DOWNLOAD:
                        SharedPrefs.getInstance().setDownloadViaMobileNetwork(isChecked);
                        break;
                    case RESUME_CONTENT:
                        SharedPrefs.getInstance().setResumePreviousSessionContent(isChecked);
                        break;
                }
            }
        };
    }

    /**
     * rateUsDialogCounter controls the secondary label: with 1 or less the rate_later button keeps
     * its layout text, with 2 or more it reads send_feedback instead.
     */
    public static Dialog showRateUsDialog(Context context, final OnPromptGenericOkClickListener onPromptOkClickListener,
                                          final OnPromptCancelClickListener onPromptCancelClickListener,
                                          final OnPromptGenericClickListener onPromptGenericClickListener,
                                          DialogInterface.OnDismissListener onDismissListener, int rateUsDialogCounter) {
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.rate_us_dialog);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleTextView.setText(R.string.loving_the_app);

        TextView subTitle = (TextView) dialog.findViewById(R.id.dialog_sub_title);
        subTitle.setText(R.string.love_us_back);

        if (rateUsDialogCounter > 1) {
            TextView rateLater = (TextView) dialog.findViewById(R.id.rate_later);
            rateLater.setText(R.string.send_feedback);

        }
        dialog.setOnDismissListener(onDismissListener);

        dialog.findViewById(R.id.rate_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPromptOkClickListener != null) {
                    onPromptOkClickListener.onOkClicked(); // Rate now scenario
                }
                dialog.dismiss();
            }
        });

        // The later and never buttons both report through onPromptCancelClickListener; the
        // callback itself can't tell which one was tapped.
        dialog.findViewById(R.id.rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPromptCancelClickListener != null) {
                    onPromptCancelClickListener.onCancelClicked(); // Rate later scenario
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.rate_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPromptCancelClickListener != null) {
                    onPromptCancelClickListener.onCancelClicked(); // Rate never scenario
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Null-tolerant, so callers can pass a dialog field that was never created.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Short-duration snackbar whose message text is forced to white by looking up the design
     * library's snackbar_text view.
     */
    public static void showSnackBar(View v, String message) {
        Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();

    }

    /**
     * Turns nested scrolling on only when the list can't show everything at once, and returns the
     * value it applied. The layout manager must be a LinearLayoutManager, or the casts below
     * throw. With no layout manager, or when no item is completely visible (position -1, as in an
     * empty list), the view is left untouched and false is returned.
     */
    public static boolean updateRecyclerViewScrolling(RecyclerView recyclerView, Collection collection) {

        boolean isNestedScrollingEnabled = false;
        if (recyclerView.getLayoutManager() != null) {
            int actionBarHeight = 0;
            TypedValue tv = new TypedValue();
            // The action bar height counts twice in the minimum-height sum below.
            int actionBarCoeff = 2;
            // If the theme doesn't resolve actionBarSize, actionBarHeight stays 0 and only the
            // player height and item bottom count.
            if (recyclerView.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, recyclerView.getContext().getResources().getDisplayMetrics());
            }
            int playerHeight = recyclerView.getResources().getDimensionPixelSize(R.dimen.mini_player_height);

            int firstCompletelyVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastCompletelyVisibleItemPosition > -1) {
                // The item at this position is fully visible, so findViewByPosition has a laid-out
                // view for it and getBottom gives its bottom edge in the RecyclerView's
                // coordinates.
                int lastCompletelyVisibleItemBottomLocation = recyclerView.getLayoutManager().findViewByPosition(lastCompletelyVisibleItemPosition).getBottom();

                // Example: action bar 168 px, player 150 px, last fully visible item bottom 1200
                // px gives 168*2 + 150 + 1200 = 1686 px of space needed.
                int minRecyclerViewHeight = actionBarHeight * actionBarCoeff
                        + playerHeight
                        + lastCompletelyVisibleItemBottomLocation;

                Rect recyclerRect = new Rect();
                recyclerView.getDrawingRect(recyclerRect);

                // Enabled when a non-empty collection has items hidden at either end, e.g. size 10
                // with first fully visible 0 and last 7 (7 < 9), or when the drawing rect's bottom
                // (for example 1600 px) is below the minimum (1686 px). With an empty collection
                // only the height check decides.
                if (((collection.size() != 0) && (firstCompletelyVisible > 0 || lastCompletelyVisibleItemPosition < collection.size() - 1))
                        || recyclerRect.bottom < minRecyclerViewHeight) {
                    isNestedScrollingEnabled = true;
                } else {
                    isNestedScrollingEnabled = false;
                }

                recyclerView.setNestedScrollingEnabled(isNestedScrollingEnabled);
            }
        }
        return isNestedScrollingEnabled;
    }

    /**
     * Hides the soft keyboard through the window token of the activity's focused view; with
     * nothing focused there is no token to use, so the call does nothing.
     */
    public static void hideKeyboard(Activity context) {
        InputMethodManager imanager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = context.getCurrentFocus();
        if (view != null) {
            imanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Asks the input method to show the keyboard for focusedView with no flags; whether it appears
     * depends on that view being able to take input focus.
     */
    public static void showKeyboard(Context context, View focusedView) {
        InputMethodManager imanager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imanager.showSoftInput(focusedView, 0);
    }

    /**
     * setupWithViewPager is deferred by post so it runs after the current layout pass is queued;
     * if the TabLayout still hasn't been laid out by then, setup waits for its first layout
     * change.
     */
    public static void setupTabLayoutWithViewPager(final TabLayout tabLayout, final ViewPager viewPager) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (ViewCompat.isLaidOut(tabLayout)) {
                    tabLayout.setupWithViewPager(viewPager);
                } else {
                    tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                            tabLayout.setupWithViewPager(viewPager);
                            // The listener removes itself after the first callback, so later
                            // layout changes don't call setupWithViewPager again.
                            tabLayout.removeOnLayoutChangeListener(this);
                        }
                    });
                }
            }
        });

    }

    /**
     * Reads the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * can't be found, so the method then returns 0 rather than throwing.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Selects which preference and labels createOverrideSettingPromptDialog and
     * getCheckedChangeListener use.
     */
    public enum SettingOverride {
        DOWNLOAD, PLAY, RESUME_CONTENT
    }

    /**
     * Receives the prompt field's text when OK is tapped.
     */
    public interface OnPromptOkClickListener {
        void onOkClicked(String text);
    }

    /**
     * OK callback for dialogs whose OK button carries no input.
     */
    public interface OnPromptGenericOkClickListener {
        void onOkClicked();
    }

    /**
     * Callback for cancel-style buttons, including both secondary buttons of the rate-us dialog.
     */
    public interface OnPromptCancelClickListener {
        void onCancelClicked();
    }

    /**
     * Generic callback used by each button of the two-button dialog.
     */
    public interface OnPromptGenericClickListener {
        void onClicked();
    }
}
