/*
 * Shows one Google account, passed in the intent as a Parcelable, and offers two actions: opening
 * the Google account settings screen for it, or removing it after confirmation. Both actions go
 * through the virtual-client proxies with user id 0 instead of the host system. start() is the
 * entry point and packs the account into ACCOUNT_EXTRA. Clicks are throttled by
 * ClickUtils.isFastClick, and the page show and each handled click send statistics events.
 */
package com.weldevia.android.ui.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldevia.android.R;
import com.weldevia.android.base.BaseActivity;
import com.weldevia.android.ui.dialog.DeleteAccountDialog;
import com.weldevia.android.util.ClickUtils;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.virtual.client.ipc.ActivityManagerProxy;
import com.weldevia.virtual.client.ipc.VirtualAccountManager;

/**
 *  google account details page
 */
public class GoogleAccountDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String ACCOUNT_EXTRA = "account_extra";
    /**
     * Component class and extra key of the settings activity inside com.google.android.gms that
     * openAccountSettings launches.
     */
    private static final String GMS_ACCOUNT_ACTIVITY = "com.google.android.gms.accountsettings.mg.ui.main.MainActivity";
    private static final String ACCOUNT_NAME_EXTRA = "extra.accountName";

    private TextView accountText;
    private View deleteButton;
    private View accountItem;
    private Account account;
    /**
     * Created on first use in showRemoveAccountDialog and kept for later calls.
     */
    private DeleteAccountDialog removeDialog;

    private void initViews() {
        accountText = findViewById(R.id.tv_account);
        deleteButton = findViewById(R.id.btn_account_del);
        accountItem = findViewById(R.id.rl_account_item);

        // With no account extra the label keeps its layout text. Removing the account and opening
        // its settings then both return without doing anything.
        if (account != null) {
            accountText.setText(account.name);
        }
        findViewById(R.id.nav_back).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        accountItem.setOnClickListener(this);
    }

    private void showRemoveAccountDialog() {
        // The dialog and its confirm listener are built only once. Later calls only show the
        // existing instance again.
        if (removeDialog == null) {
            removeDialog = new DeleteAccountDialog(this);
            removeDialog.setListener(new DeleteAccountDialog.DeleteAccountListener() {
                @Override
                public void onConfirm() {
                    StatisticsSender.getInstance().sendStatistics("google_accounts", "remove_account_dialog_confirm_click", false);
                    removeAccount();
                }
            });
        }
        // Returning here prevents show() from being called again on a dialog that is already
        // visible.
        if (removeDialog.isShowing()) {
            return;
        }
        removeDialog.show();
    }

    private void removeAccount() {
        if (account == null) {
            return;
        }
        // Removes the account for virtual user 0 and then closes this page. GoogleAccountsActivity
        // re-reads the accounts when it resumes.
        VirtualAccountManager.get().removeAccount(0, account);
        finish();
    }

    public void openAccountSettings() {
        if (account == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.google.android.gms", GMS_ACCOUNT_ACTIVITY));
        intent.putExtra(ACCOUNT_NAME_EXTRA, account.name);
        // NEW_TASK together with CLEAR_TASK starts the settings screen in a fresh task, clearing
        // any task it already had.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Launched through the virtual ActivityManagerProxy as user 0 rather than this activity's
        // own startActivity, matching the user that removeAccount works on.
        ActivityManagerProxy.getInstance().startActivity(intent, 0);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any statistics are sent or any action runs.
        if(ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_account_del:
                StatisticsSender.getInstance().sendStatistics("google_accounts", "remove_account_click", false);
                showRemoveAccountDialog();
                break;
            case R.id.rl_account_item:
                StatisticsSender.getInstance().sendStatistics("google_accounts", "detail_page_account_info_click", false);
                openAccountSettings();
                break;
            case R.id.nav_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_acount_detail);
        Intent intent = getIntent();
        if (intent != null) {
            this.account = intent.getParcelableExtra(ACCOUNT_EXTRA);
        }

        initViews();
        StatisticsSender.getInstance().sendStatistics("google_accounts", "account_detail_page_show", false);
    }

    public static void start(Activity activity, Account account) {
        Intent intent = new Intent(activity, GoogleAccountDetailActivity.class);
        intent.putExtra(GoogleAccountDetailActivity.ACCOUNT_EXTRA, account);
        activity.startActivity(intent);
    }
}
