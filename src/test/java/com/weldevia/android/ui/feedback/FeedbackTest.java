package com.weldevia.android.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.GridView;

import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.drawer.MainScreen;
import com.weldevia.android.ui.activity.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends BackendTest {

    private static final String TEXT = "Clones of my messenger close at start";
    private final Application app = RuntimeEnvironment.getApplication();
    private int kept;

    /** The screen the drawer's Feedback item opens. */
    private FeedbackActivity open() throws Exception {
        MainActivity main = MainScreen.openDrawer();
        kept = server.getFeedbacks().size();
        MainScreen.tap(main, R.id.rl_feedback);
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private FeedbackActivity send(String text, String contact) throws Exception {
        FeedbackActivity feedback = open();
        feedback.contentEditor.setText(text);
        feedback.contactEditor.setText(contact);
        MainScreen.tap(feedback, R.id.btn_send);
        return feedback;
    }

    private static void installMailApp(String pkg) throws Exception {
        MainScreen.installApp(pkg, pkg + ".Compose", Intent.ACTION_SEND, "message/rfc822");
    }

    @Test
    public void feedbackWithContactIsUploaded() throws Exception {
        FeedbackActivity feedback = send(TEXT, "me@example.com");
        MainScreen.await(false, feedback::isFinishing);
        JSONObject stored = server.getFeedbacks().get(kept);
        assertEquals(TEXT, stored.getString("message"));
        assertEquals("me@example.com", stored.getString("contact"));
        assertEquals(feedback.getString(R.string.feedback_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textMustHold20To1000Characters() throws Exception {
        FeedbackActivity feedback = send("too short to send", "me@example.com");
        assertEquals(String.format(feedback.getString(R.string.feedback_lack_words), 3), ShadowToast.getTextOfLatestToast());
        feedback.contentEditor.setText(new String(new char[1001]).replace('\0', 'a'));
        MainScreen.tap(feedback, R.id.btn_send);
        assertEquals(feedback.getString(R.string.feedback_limit_words), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(kept, server.getFeedbacks().size());
    }

    @Test
    public void replyWithErrorIsAFailure() throws Exception {
        FeedbackActivity feedback = open();
        feedback.submitCallback.apply(new JSONObject().put("errno", 400).put("msg", "empty message"));
        assertEquals(feedback.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void withoutContactOrMailAppItGoesToTheServer() throws Exception {
        FeedbackActivity feedback = send(TEXT, "");
        MainScreen.await(false, feedback::isFinishing);
        assertEquals("", server.getFeedbacks().get(kept).getString("contact"));
    }

    @Test
    public void oneMailAppGetsThePrefilledMail() throws Exception {
        installMailApp("com.google.android.gm");
        send(TEXT, "");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.gm.Compose", mail.getComponent().getClassName());
        DisplayMetrics dm = new DisplayMetrics();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getRealMetrics(dm);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith(TEXT));
        assertTrue(body.contains(String.format(Locale.ENGLISH, "Resolution: %dx%d\n", dm.widthPixels, dm.heightPixels)));
        List<Uri> logs = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, logs.size());
        assertEquals("com.weldevia.android.fileprovider.share.img", logs.get(0).getAuthority());
        assertEquals(kept, server.getFeedbacks().size());
    }

    @Test
    public void severalMailAppsAreOfferedToChoose() throws Exception {
        installMailApp("com.google.android.gm");
        installMailApp("com.example.mymail");
        send(TEXT, "");
        FeedbackDialog chooser = (FeedbackDialog) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        GridView apps = MainScreen.find(chooser.findViewById(R.id.view_pager), GridView.class);
        assertEquals(2, apps.getAdapter().getCount());
        MailAppInfo picked = (MailAppInfo) apps.getAdapter().getItem(1);
        apps.performItemClick(null, 1, 0);
        assertEquals(picked.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
