/*
 * Runs the first-launch consent and runtime-permission flow: checkAndRequestPermissions chooses
 * between the privacy dialog, a custom guide dialog and the system prompt. The flow ends in
 * onPermissionsGranted, or in finishing the activity and killing the process when a required
 * permission stays refused. State for one request round lives in callback, permissionResults and
 * requesting. requestPermissionsWithCallback fills them, onRequestPermissionsResult records the
 * system's answers, and notifyPermissionResult hands the map to the callback once and then clears
 * it. The three dialogs are built lazily, reused, and dismissed in onDestroy.
 */
package com.weldevia.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.weldevia.android.R;
import com.weldevia.android.permission.PermissionDialogText;
import com.weldevia.android.permission.PermissionUtils;
import com.weldevia.android.ui.activity.WebActivity;
import com.weldevia.android.ui.dialog.PermissionRequestDialog;
import com.weldevia.android.ui.dialog.PrivacyPolicyDialog;
import com.weldevia.android.util.AlertDialogStyler;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.permission.PermissionChecker;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePermissionActivity extends BaseActivity implements PrivacyPolicyDialog.PrivacyPolicyListener {

    /**
     * onRequestPermissionsResult ignores any other request code.
     */
    protected static final int REQUEST_CODE_PERMISSIONS = 1000;
    protected PrivacyPolicyDialog agreementDialog;
    private PermissionRequestDialog guideDialog;
    protected PermissionCallback callback;
    /**
     * Maps each permission to PERMISSION_GRANTED or PERMISSION_DENIED from recordGrantStates, or
     * to a granted code, -1 or -2 from recordGrantResults.
     */
    protected Map<String, Integer> permissionResults;
    protected String[] permissions;
    private AlertDialog rationaleDialog;
    /**
     * True from the system prompt until its result arrives; it blocks duplicate prompts.
     */
    private boolean requesting;
    protected boolean dialogShowing;

    protected abstract void onPermissionsGranted();

    /**
     * 权限申请及审批结果回调
     */
    public static interface PermissionCallback {
        void onPermissionResult(Map<String, Integer> permission2GrantResult);
    }

    private void showRationaleDialog(final String[] permissions) {
        // The text is computed on each call but applied only when the dialog is first built; later
        // calls show the existing dialog again.
        final PermissionDialogText dialogText = PermissionUtils.buildResultDialogText(this, permissionResults);
        if (rationaleDialog == null) {
            rationaleDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage(dialogText.message)
                    .setNegativeButton(dialogText.cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyPermissionResult();
                        }
                    })
                    .setPositiveButton((dialogText.okText), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When any permission is denied forever, the settings screen opens and
                            // the result is reported at once, so the callback sees the denials
                            // before the user returns. Otherwise the prompt is asked again and the
                            // new answers go into the same map.
                            if (PermissionUtils.hasDeniedForever(permissionResults)) {
                                PermissionChecker.openAppSettings(BasePermissionActivity.this);
                                notifyPermissionResult();
                            } else {
                                //重新申请权限
                                requestPermissions(permissions);
                            }
                        }
                    })
                    .setCancelable(false)
                    .create();
        }

        // Shown only on a live activity and only when not already showing; styling is applied
        // after show.
        if (!isFinishing() && !isActivityDestroyed() && rationaleDialog != null && !rationaleDialog.isShowing()) {
            rationaleDialog.show();
            AlertDialogStyler.applyDialogStyle(rationaleDialog, this);
        }
    }

    protected void checkAndRequestPermissions(boolean isSubsequentReq) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions = (String[]) PermissionUtils.REQUIRED_PERMISSIONS.toArray(new String[PermissionUtils.REQUIRED_PERMISSIONS.size()]);
            if (PermissionUtils.hasAllPermissions(permissions)) {
                // When everything is already granted, the agreement appears only if the requested
                // flag is unset and AppInstallState.isUpdated is false; otherwise the flow
                // continues directly.
                if (!PermissionUtils.isRequestedFlagSet(permissions) && !AppInstallState.isUpdated()) {
                    showUserAgreement();
                } else {
                    //已申请过权限或为安装新版本,不用弹框提示用户，直接执行后续流程
                    onPermissionsGranted();
                }
            } else {//请求权限
                // isSubsequentReq becomes canShowDialog: with true the guide dialog asks first,
                // with false the privacy agreement does, in both cases only while the requested
                // flag is unset.
                requestPermissionsWithCallback(permissions, isSubsequentReq, new PermissionCallback() {
                    @Override
                    public void onPermissionResult(Map<String, Integer> permission2GrantResult) {
                        // Any permission not granted ends the app. The rationale dialog's negative
                        // button and its settings path both report here.
                        if (PermissionUtils.hasAnyNotGranted(permission2GrantResult)) {
                            BasePermissionActivity.this.finish();
                            Process.killProcess(Process.myPid());
                            return;
                        }
                        //已申请过权限，直接执行后续流程
                        onPermissionsGranted();
                    }
                });
            }
        } else {
            // Before M there are no runtime permissions, so the agreement shows until the
            // first-open guide flag is marked, which onAction id 1 does.
            if (!com.weldevia.android.autoupdate.AppConfig.isFirstOpenShowGuide()) {
                showUserAgreement();
            } else {
                onPermissionsGranted();
            }
        }
    }

    @Override
    public void onAction(int id) {
        // 1: 同意, 2: 退出, 3: 隐私政策, 4: 服务条款
        if (id == 1) {
            StatisticsSender.getInstance().sendStatistics("user_agreement", "click_start_button", false);
            // Marking the requested flag first makes a later checkAndRequestPermissions with
            // everything granted skip the agreement.
            PermissionUtils.markRequestedFlag();
            if (agreementDialog.isShowing()) {
                agreementDialog.dismiss();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //首次打开显示引导界面
                com.weldevia.android.autoupdate.AppConfig.markFirstOpenShowGuide();
                onPermissionsGranted();
            } else if (!PermissionUtils.hasAllPermissions(permissions)) {//请求权限
                requestPermissions(permissions);
            } else {
                onPermissionsGranted();
            }
        } else if (id == 2) {
            StatisticsSender.getInstance().sendStatistics("user_agreement", "click_exit_button", false);
            finish();
        } else if (id == 3) {
            StatisticsSender.getInstance().sendStatistics("user_agreement", "click_privacy_policy", false);
            startActivity(WebActivity.newIntent(WebActivity.PRIVACY_URL, getResources().getString(R.string.privacy_policy)));
        } else if (id == 4) {
            StatisticsSender.getInstance().sendStatistics("user_agreement", "click_term_of_server", false);
            startActivity(WebActivity.newIntent(WebActivity.TERMS_URL, getResources().getString(R.string.term_of_server)));
        }
    }

    protected void showUserAgreement() {
        // Built once with this activity as listener. The statistics event and dialogShowing are
        // recorded only when the dialog is actually shown.
        if (agreementDialog == null) {
            agreementDialog = new PrivacyPolicyDialog(this);
            agreementDialog.setListener(this);
        }

        if (!isFinishing() && !isActivityDestroyed() && agreementDialog != null && !agreementDialog.isShowing()) {
            agreementDialog.show();
            StatisticsSender.getInstance().sendStatistics("user_agreement", "user_agreement_show", false);
            dialogShowing = true;
        }
    }

    @Override
    protected boolean canShowDialogs() {
        return !isFinishing() && !isActivityDestroyed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Showing dialogs are dismissed so they do not outlive the destroyed window; a reference
        // is dropped only when its dialog was showing.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        }

        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }

        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
            agreementDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger2.log("MainActivity", "onRequestPermissionsResult " + requesting);
        // Only code 1000 is handled; requesting is cleared before any branch, so a new prompt can
        // follow.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            requesting = false;
            // Empty arrays mean the request was interrupted. The flow restarts with
            // isSubsequentReq true, so while the requested flag is unset the guide dialog is used.
            if (permissions.length == 0 || grantResults.length == 0) {
                checkAndRequestPermissions(true);
                return;
            }

            // When all permissions are granted the callback runs now; otherwise the rationale
            // dialog shows with the recorded partial results.
            if (recordGrantResults(this, permissions, grantResults)) {
                notifyPermissionResult();
            } else {
                showRationaleDialog(permissions);
            }
        }
    }

    public void requestPermissions(String[] permissions) {
        // A second call before the result arrives is dropped; only onRequestPermissionsResult with
        // code 1000 clears this flag.
        if (requesting) {
            return;
        }
        requesting = true;
        dialogShowing = true;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
    }

    public void requestPermissionsWithCallback(String[] permissions, boolean canShowDialog, PermissionCallback callback) {
        //注：若此时agreementDialog正在显示，不调用下面代码
        if (agreementDialog != null && agreementDialog.isShowing()) {
            return;
        }

        //注：若此时guideDialog正在显示，不调用下面代码
        if (guideDialog != null && guideDialog.isShowing()) {
            return;
        }

        //注：若此时rationaleDialog正在显示，不调用下面代码
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            return;
        }

        this.callback = callback;
        // A new round replaces the callback and the map. Before M the map stays empty, so the
        // callback receives an empty map.
        this.permissionResults = new HashMap<>(permissions.length);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = recordGrantStates(permissions);
            if (!granted) {
                boolean beenRequested = PermissionUtils.isRequestedFlagSet(permissions);
                // A set requested flag goes straight to the system prompt; otherwise a dialog asks
                // first.
                if (beenRequested) {//已经申请被拒
                    requestPermissions(permissions);
                } else {
                    if (canShowDialog) {//允许显示自定义弹框征得用户同意
                        showGuideDialog(permissions);
                    } else {
                        showUserAgreement();
                    }
                }
            } else {
                notifyPermissionResult();
            }
        } else {
            notifyPermissionResult();
        }
    }

    private void showGuideDialog(final String[] permissions) {
        // Built once, so the listener keeps the permissions array from the first call. guideDialog
        // is assigned before any show, so it is non-null when the button is clicked.
        if (guideDialog == null) {
            PermissionRequestDialog dialog = new PermissionRequestDialog(this);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before asking, so a later request goes straight to the
                    // system prompt.
                    PermissionUtils.markRequestedFlag();
                    if (guideDialog.isShowing()) {
                        guideDialog.dismiss();
                    }
                    BasePermissionActivity.this.requestPermissions(permissions);
                }
            });
            guideDialog = dialog;
        }

        if (!isFinishing() && !isActivityDestroyed() && guideDialog != null && !guideDialog.isShowing()) {
            guideDialog.show();
            dialogShowing = true;
        }
    }

    /**
     * @return 所有权限是否已经赋权
     */
    public boolean recordGrantStates(String[] permissions) {
        // Overwrites one entry per permission and returns true only if each is granted; an empty
        // array returns true and leaves the map unchanged.
        boolean granted = true;
        for (String permission : permissions) {
            int result;
            if (PermissionChecker.hasPermission(permission)) {
                result = PackageManager.PERMISSION_GRANTED;
            } else {
                result = PackageManager.PERMISSION_DENIED;
                granted = false;
            }
            permissionResults.put(permission, result);
        }
        return granted;
    }

    private void notifyPermissionResult() {
        // Without a callback nothing happens and the map is kept. The map is cleared after the
        // callback returns, so a callback that holds the reference later sees it empty.
        if (callback == null) {
            return;
        }
        callback.onPermissionResult(permissionResults);
        callback = null;
        if (permissionResults != null) {
            permissionResults.clear();
            permissionResults = null;
        }
    }

    /**
     * @return 所有权限是否已经赋权
     */
    public boolean recordGrantResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reads grantResults by the same index as permissions and writes into permissionResults,
        // which requestPermissionsWithCallback must have created. For example, one permission with
        // PERMISSION_DENIED and no rationale is stored as -2, and the method returns false.
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            String name = permissions[i];
            int result;
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                result = PackageManager.PERMISSION_GRANTED;
            } else {
                // -1: 被拒但可再次申请, -2: 被永久拒绝
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
                    result = -1;
                } else {
                    result = -2;
                }
                granted = false;
            }
            permissionResults.put(name, result);
        }
        return granted;
    }
}
