/*
 * Collects written feedback, validates it, and either uploads it with device details through
 * ModuleReporter or hands it to a mail app. submitFeedback checks the network and the text length,
 * then stores the text and contact in static fields before picking a path. A non-empty contact
 * uploads directly. An empty contact goes to routeFeedback, which uploads when no mail app is
 * found, mails directly when exactly one is found, and shows a chooser dialog when there are
 * several. FeedbackRequest reads the static message and contact when it builds its payload and
 * returns the server reply through submitCallback, which closes the screen on success.
 */
package com.weldevia.android.ui.feedback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.base.BaseActivity;
import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.config.remote.ReportModule;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.ui.TelegramHelper;
import com.weldevia.android.ui.activity.WebActivity;
import com.weldevia.android.ui.dialog.LoadingDialog;
import com.weldevia.android.util.AlertDialogStyler;
import com.weldevia.android.util.CPUHelper;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.inject.InjectView;
import com.weldevia.android.util.inject.ViewInjector;
import com.weldevia.android.util.keylog.AppInstallLogger;
import com.weldevia.android.util.keylog.LogUploader;
import com.weldevia.android.util.keylog.LogcatUtil;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.versionlink.VersionLinkStoreImpl;
import com.weldevia.framework.function.Mapper;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.DensityUtil;
import com.weldevia.framework.utils.NetworkUtils;
import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.framework.utils.log.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, FeedbackDialog.FeedbackItemListener {


    /**
     * Source-retained marker placed on the local mode variable in submitFeedback; it declares no
     * members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FeedbackSource {}

    /**
     * Chosen when no contact was entered; the message then goes to a mail app or, if none is
     * found, to the upload.
     */
    private static final int MODE_CHOOSE = 1;

    /**
     * Chosen when a contact was entered; the message is uploaded directly.
     */
    private static final int MODE_SELF = 2;

    @InjectView(R.id.editor)
    EditText contentEditor;

    @InjectView(R.id.editor_contact)
    EditText contactEditor;

    @InjectView(R.id.btn_send)
    Button sendButton;

    @InjectView(R.id.nav_back)
    View navBackView;

    @InjectView(R.id.tv_facebook_join)
    TextView facebookJoinView;

    @InjectView(R.id.rl_faq)
    View faqView;

    @InjectView(R.id.feedback_faq_text)
    TextView faqTextView;

    @InjectView(R.id.ll_sending_tips)
    View sendingTips;

    @InjectView(R.id.rl_telegram)
    View telegramView;

    private TelegramHelper groupJoiner;

    private LoadingDialog sendingDialog;

    /**
     * Static so the static FeedbackRequest class can read it in getModuleData; routeFeedback and
     * onFeedbackItemSelected also pass it to the mail helper.
     */
    private static String message;

    /**
     * Static for the same reason as message, and read only in getModuleData.
     */
    private static String contact;

    /**
     * Set once validation passes. After that, back no longer asks before leaving, even if the
     * upload later fails.
     */
    private boolean submitted;

    private FeedbackDialog chooserDialog;

    /**
     * Set to null in onDestroy. The wrapper in submitSelfFeedback checks for null, so a reply
     * arriving after destruction does nothing.
     */
    Mapper<JSONObject, Void> submitCallback = new Mapper<JSONObject, Void>() {
        @Override
        public Void apply(final JSONObject input) {
            // A reply that arrives while the screen is finishing is ignored, so no toast is shown
            // and finish is not called again.
            if (isFinishing()) return null;
            dismissSendingDialog();
            // Only errno 0 is a success and closes the screen; a missing errno counts as -1.
            if (input != null && input.optInt("errno", -1) == 0) {
                // The reply's data string goes to LogUploader under the "feedback" key before the
                // screen closes.
                String data = input.optString("data");
                LogUploader.getInstance().upload("feedback",data, null);
                Toast.makeText(WeldeViaApplication.getInstance(), getString(R.string.feedback_suc), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Only the shared copy is cleared; the editor keeps its text, and a resend sets
                // message again from it.
                message = "";
                Toast.makeText(WeldeViaApplication.getInstance(), getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
            }
            return null;
        }
    };

    /**
     * Picks a delivery path by how many mail apps are found: null or zero uploads, one mails
     * directly with the stored message, and two or more opens the chooser.
     */
    private void routeFeedback() {
        List<MailAppInfo> feedbackApps = FeedbackMailHelper.getInstance().queryMailApps();
        if (feedbackApps == null || feedbackApps.size() == 0) {
            submitSelfFeedback();
        } else if (feedbackApps.size() == 1) {
            FeedbackMailHelper.getInstance().sendFeedbackEmail(feedbackApps.get(0), message);
        } else {
            showChooser();
        }
    }

    /**
     * NEW_TASK is set because the intent is built from the application context, which is not an
     * Activity.
     */
    public static Intent newIntent() {
        Intent intent = new Intent(WeldeViaApplication.getInstance(), FeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void setupViews() {
        // Html.fromHtml renders the fragment, so the word after the localized prefix gets its own
        // color and an underline.
        String joinFacebook = getString(R.string.feedback_gz_facebook) + "<font color='#19affe'> <u>Weldevia</u></font>";
        facebookJoinView.setText(Html.fromHtml(joinFacebook));

        // Prefills the contact saved by the last validated submission.
        String contact = AppConfig.getFeedbackContact();
        if (!TextUtils.isEmpty(contact)) {
            contactEditor.setText(contact);
        }

        navBackView.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        facebookJoinView.setOnClickListener(this);

        // Starts disabled until the watcher below sees non-empty text. The watcher checks
        // untrimmed text, while submitFeedback trims before its own checks.
        sendButton.setEnabled(false);
        String facebook = getResources().getString(R.string.activity_faq);
        facebook = facebook + " >";
        faqTextView.setText(facebook);
        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsSender.getInstance().sendStatistics("FEEDBACK", "faq_click", false);
                startActivity(WebActivity.newIntent(WebActivity.FAQ_URL, getResources().getString(R.string.activity_faq)));
            }
        });

        telegramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created lazily on the first tap and reused afterwards.
                if (groupJoiner==null) groupJoiner=new TelegramHelper();
                groupJoiner.onTelegramClick(FeedbackActivity.this,"from_feedback");
            }
        });

        contentEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
    }

    private void dismissSendingDialog() {
        if (sendingDialog != null) {
            sendingDialog.dismiss();
        }
    }

    private void dismissChooser() {
        if (chooserDialog == null) return;
        if (!chooserDialog.isShowing()) return;
        chooserDialog.dismiss();
    }

    /**
     * Works as a toggle: a call while the dialog is showing dismisses it instead. The dialog is
     * created once and reused.
     */
    private void showChooser() {
        if (chooserDialog == null) {
            chooserDialog = new FeedbackDialog(this);
            chooserDialog.setFeedbackListener(this);
        }
        if (chooserDialog.isShowing()) {
            chooserDialog.dismiss();
            return;
        }
        chooserDialog.show();
    }

    private void showSendingDialog() {
        if (sendingDialog == null) {
            sendingDialog = new LoadingDialog(this);
            sendingDialog.setMessage(R.string.feedback_sending);
        }
        sendingDialog.show();
    }

    /**
     * Logs the installed apps, then issues the upload through reportAsync. The sending dialog
     * appears afterwards and is closed by submitCallback or by onResume.
     */
    private void submitSelfFeedback() {
        StatisticsSender.getInstance().sendStatistics("FEEDBACK", "self_feedback_click", false);
        AppInstallLogger.logLauncherAndInstalledApps();
        FeedbackRequest request = new FeedbackRequest(new Mapper<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject input) {
                if (submitCallback != null) submitCallback.apply(input);
                return null;
            }
        });
        ModuleReporter.getInstance().reportAsync(request);

        StatisticsSender.getInstance().sendStatistics("FEEDBACK", "feedback_submit", false);

        showSendingDialog();
    }

    private void initModule() {
        LogcatUtil.uploadLogcat();
    }

    /**
     * Runs its checks in order: network, empty text, then length in trimmed characters. It stops
     * at the first failure and shows a toast.
     */
    void submitFeedback() {
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.network_send_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String msg = contentEditor.getText().toString().trim();
        String email = contactEditor.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(this, getString(R.string.empty_feedback), Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: a 12-character message shows the lack-of-words toast with 8, as 20 minus 12.
        if (msg.length() < 20) {
            Toast.makeText(this, String.format(getString(R.string.feedback_lack_words), 20 - msg.length()), Toast.LENGTH_SHORT).show();
            return;
        }

        // A message of exactly 1000 characters is accepted; 1001 is rejected.
        if (msg.length() > 1000) {
            Toast.makeText(this, getString(R.string.feedback_limit_words), Toast.LENGTH_SHORT).show();
            return;
        }

        submitted = true;
        message = msg;
        contact = email;
        // Saved before delivery, so setupViews prefills it next time even if the upload fails.
        AppConfig.setFeedbackContact(email);

        // Hides the soft keyboard before any dialog or mail app appears.
        InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        @FeedbackSource int mode;
        if (!TextUtils.isEmpty(email)) {
            mode = MODE_SELF;
        } else {
            mode = MODE_CHOOSE;
        }

        switch (mode) {
            case MODE_SELF:
                submitSelfFeedback();
                break;
            case MODE_CHOOSE:
                routeFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        String msg = contentEditor.getText().toString().trim();
        // Asks for confirmation only when text remains and no validated submission has happened;
        // otherwise the screen closes at once.
        if (!submitted && !TextUtils.isEmpty(msg)) {
            AlertDialog exitDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage(R.string.feedback_exit_prompt_msg)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            exitDialog.show();
            // Styled after show(), since an AlertDialog's buttons are created when it is first
            // shown.
            AlertDialogStyler.applyDialogStyle(exitDialog,this);

        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                submitFeedback();
                break;
            case R.id.nav_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LargeScreenHelper.setOrientationByRotation(this);
        // Phones are locked to portrait, while pads keep the orientation set just above.
        if (!LargeScreenHelper.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (LargeScreenHelper.isLandscape(this) &&LargeScreenHelper.isPad(this)) {
            LargeScreenHelper.setTranslucentStatusBar(this);
        }

        setContentView(R.layout.activity_feedback);
        // Must follow setContentView because the annotated views are looked up in the inflated
        // layout, and setupViews uses them right after.
        ViewInjector.inject(this);
        setupViews();
        // Uploads logcat each time the screen is created.
        initModule();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        submitCallback = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so back is handled only through onBackPressed here
            // and not by the default key handling.
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a sending dialog that is still open when the screen comes back, whether or not a
        // reply has arrived.
        dismissSendingDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the chooser when the screen stops, so it does not stay open behind a launched
        // mail app.
        dismissChooser();
    }

    @Override
    public void onFeedbackItemSelected(MailAppInfo appInfo) {
        // A null selection is ignored.
        if (appInfo == null) return;
        FeedbackMailHelper.getInstance().sendFeedbackEmail(appInfo, message);
    }

    /**
     * Upload request handed to ModuleReporter. Its module name and payload describe the feedback,
     * and the reply is forwarded to the callback given at construction.
     */
    public static class FeedbackRequest implements ReportModule {

        private static final String TAG = "FeedbackModule";

        public static final String MODULE_NAME = "uploadUserFeedback";

        private Mapper<JSONObject, Void> callback;

        public FeedbackRequest(Mapper<JSONObject, Void> callback) {
            this.callback = callback;
        }

        @Override
        public String getModuleName() {
            return MODULE_NAME;
        }

        @Override
        public JSONObject getModuleData() {
            // All put calls share one catch: on a JSONException the error is logged and the object
            // filled so far is returned.
            JSONObject data = new JSONObject();
            try {
                data.put("firmware_info", "");
                data.put("sys_version", Build.VERSION.RELEASE);
                data.put("harmonyOS_version", DeviceInfo.isHuaweiHarmonyOs() ? DeviceInfo.getSystemVersion() : "");
                // Formatted with Locale.ENGLISH so the digits stay ASCII, for example "1080x2340".
                data.put("screen_resolution", String.format(Locale.ENGLISH, "%dx%d", DensityUtil.getScreenWidth(AppContext.getContext()), DensityUtil.getScreenHeight(AppContext.getContext())));
                data.put("cpu_core", CPUHelper.getCpuCoreCount());
                data.put("cpu_model", CPUHelper.getCpuModel());
                data.put("cpu_freq", CPUHelper.getMaxFreqMhz());
                data.put("cpu_hd", CPUHelper.getHardwareName());
                data.put("update_log", VersionLinkStoreImpl.getInstance().getLinkString());
                // Reads the static fields as they stand when the payload is built, which
                // submitFeedback sets before reporting.
                data.put("message", message);
                data.put("contact", contact);
                data.put("is_vip", VipManager.getInstance().hasVipAccess());
                data.put("gpu", "");
                data.put("signature", PackageChecker.getSignature());
            } catch (JSONException e) {
                Logger2.logError(TAG, new Object[]{Log.getStackTraceString(e)});
            }
            return data;
        }

        @Override
        public boolean onResult(boolean isCache, JSONObject result) {
            // Forwards both cached and fresh results to the callback and returns true in every
            // case.
            if (callback != null) callback.apply(result);
            return true;
        }
    }
}
