package com.evdetec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.TextView;

import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.ui.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FeedbackTest extends EvdetecTestBase {

    /**
     * Each answer goes to the GA feedback tracker as the question and the picked answer (the
     * "other" answer with the typed text); the survey then thanks the user and closes. The hits
     * themselves are not observable here (GA disables itself under the test host for want of granted
     * network permissions), so the report the app makes of each hit is read from its log.
     */
    @Test
    public void surveyReportsEachAnswer() {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        for (int question = 1; question <= 4; question++) {
            feedback.findViewById(id("feedback_question_" + question + "_option_" + question)).performClick();
            feedback.findViewById(id("feedback_question_" + question + "_go_to_next_button")).performClick();
        }
        feedback.findViewById(R.id.feedback_question_5_option_4).performClick();
        ((TextView) feedback.findViewById(R.id.feedback_other)).setText("More jazz");
        feedback.findViewById(R.id.feedback_question_5_done_button).performClick();

        List<String> expected = new ArrayList<>();
        for (int question = 1; question <= 5; question++) {
            expected.add("reportFeedbackEvent >>> " + text("question_" + question) + " | "
                    + text("question_" + question + "_answer_" + Math.min(question, 4)) + (question == 5 ? " - More jazz" : ""));
        }
        List<String> reported = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvdeTecGoogleAnalytics")) {
            if (item.msg.startsWith("reportFeedbackEvent >>>")) {
                reported.add(item.msg);
            }
        }
        assertEquals(expected, reported);
        assertEquals(text("thank_you"), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.evdetec");
    }

    private static String text(String name) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        return resources.getString(resources.getIdentifier(name, "string", "com.evdetec"));
    }
}
