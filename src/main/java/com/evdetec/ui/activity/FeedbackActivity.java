/*
 * Runs a five-step feedback survey in a single layout, showing one question at a time. Each
 * question has four option buttons and a button to move on. Tapping any option enables that
 * button, and pressing it reports the chosen answer to analytics, hides the current question
 * layout and shows the next one. On the fifth question, the fourth option also enables a free-text
 * field whose text is reported with the answer. The done button then thanks the user and closes
 * the screen. All clicks go through one onClick switch keyed by view id.
 */
package com.evdetec.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.evdetec.R;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.util.LogUtils;

/**
 * Implements View.OnClickListener itself, so one instance handles every button in the survey
 * layout.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = FeedbackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");

        super.onCreate(savedInstanceState);
        // The layout holds all five question layouts; which one is visible is changed only by the
        // switch in onClick.
        setContentView(R.layout.dialog_user_feedback);
        setUpClickListeners();

        LogUtils.d(TAG, "<<< onCreate");
    }

    /**
     * Registers this activity as the click listener for the four options and the forward button of
     * every question, so onClick needs a case for each of these ids to react to it.
     */
    private void setUpClickListeners() {
        LogUtils.d(TAG, "setUpClickListeners >>>");

        // Question 1
        findViewById(R.id.feedback_question_1_option_1).setOnClickListener(this);
        findViewById(R.id.feedback_question_1_option_2).setOnClickListener(this);
        findViewById(R.id.feedback_question_1_option_3).setOnClickListener(this);
        findViewById(R.id.feedback_question_1_option_4).setOnClickListener(this);
        findViewById(R.id.feedback_question_1_go_to_next_button).setOnClickListener(this);

        // Question 2
        findViewById(R.id.feedback_question_2_option_1).setOnClickListener(this);
        findViewById(R.id.feedback_question_2_option_2).setOnClickListener(this);
        findViewById(R.id.feedback_question_2_option_3).setOnClickListener(this);
        findViewById(R.id.feedback_question_2_option_4).setOnClickListener(this);
        findViewById(R.id.feedback_question_2_go_to_next_button).setOnClickListener(this);

        // Question 3
        findViewById(R.id.feedback_question_3_option_1).setOnClickListener(this);
        findViewById(R.id.feedback_question_3_option_2).setOnClickListener(this);
        findViewById(R.id.feedback_question_3_option_3).setOnClickListener(this);
        findViewById(R.id.feedback_question_3_option_4).setOnClickListener(this);
        findViewById(R.id.feedback_question_3_go_to_next_button).setOnClickListener(this);

        // Question 4
        findViewById(R.id.feedback_question_4_option_1).setOnClickListener(this);
        findViewById(R.id.feedback_question_4_option_2).setOnClickListener(this);
        findViewById(R.id.feedback_question_4_option_3).setOnClickListener(this);
        findViewById(R.id.feedback_question_4_option_4).setOnClickListener(this);
        findViewById(R.id.feedback_question_4_go_to_next_button).setOnClickListener(this);

        // Question 5
        findViewById(R.id.feedback_question_5_option_1).setOnClickListener(this);
        findViewById(R.id.feedback_question_5_option_2).setOnClickListener(this);
        findViewById(R.id.feedback_question_5_option_3).setOnClickListener(this);
        findViewById(R.id.feedback_question_5_option_4).setOnClickListener(this);
        findViewById(R.id.feedback_question_5_done_button).setOnClickListener(this);

        LogUtils.d(TAG, "<<< setUpClickListeners");
    }

    @Override
    public void onClick(View view) {
        // Option cases only enable the matching forward button. Answers are read from the checked
        // state of the option buttons when that forward button is pressed, so nothing is reported
        // until the user moves on.
        switch (view.getId()) {
            case R.id.feedback_question_1_option_1:
            case R.id.feedback_question_1_option_2:
            case R.id.feedback_question_1_option_3:
            case R.id.feedback_question_1_option_4:
                // Any of the four options unlocks moving on from question 1; nothing here disables
                // the button again if the choice changes.
                findViewById(R.id.feedback_question_1_go_to_next_button).setEnabled(true);
                break;
            case R.id.feedback_question_1_go_to_next_button:
                // Options 1 to 3 are tested in order and the first checked one is reported. If
                // none of them is checked, answer 4 is reported.
                if (((RadioButton) findViewById(R.id.feedback_question_1_option_1)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_1), getString(R.string.question_1_answer_1));
                } else if (((RadioButton) findViewById(R.id.feedback_question_1_option_2)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_1), getString(R.string.question_1_answer_2));
                } else if (((RadioButton) findViewById(R.id.feedback_question_1_option_3)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_1), getString(R.string.question_1_answer_3));
                } else {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_1), getString(R.string.question_1_answer_4));
                }
                // Hiding this question and revealing question 2 is what advances the survey;
                // nothing in this class moves backwards.
                findViewById(R.id.question_1_layout).setVisibility(View.GONE);
                findViewById(R.id.question_2_layout).setVisibility(View.VISIBLE);
                break;
            case R.id.feedback_question_2_option_1:
            case R.id.feedback_question_2_option_2:
            case R.id.feedback_question_2_option_3:
            case R.id.feedback_question_2_option_4:
                findViewById(R.id.feedback_question_2_go_to_next_button).setEnabled(true);
                break;
            case R.id.feedback_question_2_go_to_next_button:
                // Same pattern as question 1: options 1 to 3 are tested in order, and anything
                // else counts as answer 4.
                if (((RadioButton) findViewById(R.id.feedback_question_2_option_1)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_2), getString(R.string.question_2_answer_1));
                } else if (((RadioButton) findViewById(R.id.feedback_question_2_option_2)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_2), getString(R.string.question_2_answer_2));
                } else if (((RadioButton) findViewById(R.id.feedback_question_2_option_3)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_2), getString(R.string.question_2_answer_3));
                } else {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_2), getString(R.string.question_2_answer_4));
                }
                // Advances from question 2 to question 3.
                findViewById(R.id.question_2_layout).setVisibility(View.GONE);
                findViewById(R.id.question_3_layout).setVisibility(View.VISIBLE);
                break;
            case R.id.feedback_question_3_option_1:
            case R.id.feedback_question_3_option_2:
            case R.id.feedback_question_3_option_3:
            case R.id.feedback_question_3_option_4:
                findViewById(R.id.feedback_question_3_go_to_next_button).setEnabled(true);
                break;
            case R.id.feedback_question_3_go_to_next_button:
                // Question 3 is read the same way: the first checked of options 1 to 3, otherwise
                // answer 4.
                if (((RadioButton) findViewById(R.id.feedback_question_3_option_1)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_3), getString(R.string.question_3_answer_1));
                } else if (((RadioButton) findViewById(R.id.feedback_question_3_option_2)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_3), getString(R.string.question_3_answer_2));
                } else if (((RadioButton) findViewById(R.id.feedback_question_3_option_3)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_3), getString(R.string.question_3_answer_3));
                } else {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_3), getString(R.string.question_3_answer_4));
                }
                // Advances from question 3 to question 4.
                findViewById(R.id.question_3_layout).setVisibility(View.GONE);
                findViewById(R.id.question_4_layout).setVisibility(View.VISIBLE);
                break;
            case R.id.feedback_question_4_option_1:
            case R.id.feedback_question_4_option_2:
            case R.id.feedback_question_4_option_3:
            case R.id.feedback_question_4_option_4:
                findViewById(R.id.feedback_question_4_go_to_next_button).setEnabled(true);
                break;
            case R.id.feedback_question_4_go_to_next_button:
                // Question 4 is read the same way: the first checked of options 1 to 3, otherwise
                // answer 4.
                if (((RadioButton) findViewById(R.id.feedback_question_4_option_1)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_4), getString(R.string.question_4_answer_1));
                } else if (((RadioButton) findViewById(R.id.feedback_question_4_option_2)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_4), getString(R.string.question_4_answer_2));
                } else if (((RadioButton) findViewById(R.id.feedback_question_4_option_3)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_4), getString(R.string.question_4_answer_3));
                } else {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_4), getString(R.string.question_4_answer_4));
                }
                // Advances from question 4 to the last question, whose forward button is the done
                // button.
                findViewById(R.id.question_4_layout).setVisibility(View.GONE);
                findViewById(R.id.question_5_layout).setVisibility(View.VISIBLE);
                break;
            case R.id.feedback_question_5_option_1:
            case R.id.feedback_question_5_option_2:
            case R.id.feedback_question_5_option_3:
                // Options 1 to 3 disable the free-text field; its content is read only when answer
                // 4 is reported.
                findViewById(R.id.feedback_question_5_done_button).setEnabled(true);
                findViewById(R.id.feedback_other).setEnabled(false);
                break;
            case R.id.feedback_question_5_option_4:
                // Option 4 enables the free-text field and moves focus into it, so the user can
                // type the other answer right away.
                findViewById(R.id.feedback_question_5_done_button).setEnabled(true);
                findViewById(R.id.feedback_other).setEnabled(true);
                findViewById(R.id.feedback_other).requestFocus();
                break;
            case R.id.feedback_question_5_done_button:
                // The final answer follows the same order of checks; only the fourth answer
                // carries extra text.
                if (((RadioButton) findViewById(R.id.feedback_question_5_option_1)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_5), getString(R.string.question_5_answer_1));
                } else if (((RadioButton) findViewById(R.id.feedback_question_5_option_2)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_5), getString(R.string.question_5_answer_2));
                } else if (((RadioButton) findViewById(R.id.feedback_question_5_option_3)).isChecked()) {
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_5), getString(R.string.question_5_answer_3));
                } else {
                    // The typed text is appended after " - ". For example, typing "faster loading"
                    // reports the answer-4 string followed by " - faster loading"; an empty field
                    // leaves a trailing " - ".
                    EvdeTecGoogleAnalytics.reportFeedbackEvent(getString(R.string.question_5), getString(R.string.question_5_answer_4) + " - "
                            + ((EditText) findViewById(R.id.feedback_other)).getText().toString());
                }
                // The thank-you message is shown and the activity finishes right after the last
                // event is reported; this class keeps none of the answers itself.
                Toast.makeText(this, getString(R.string.thank_you), Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }
}
