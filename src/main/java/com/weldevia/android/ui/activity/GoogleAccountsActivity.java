/*
 * Lists the Google-type accounts of virtual user 0, with a footer row that starts the login flow
 * for adding an account. The accounts list is filled in initViews and handed to the adapter.
 * refreshAccounts runs on each resume and replaces the list's contents when the count has changed,
 * counting an increase as a successful add. addAccount shows a full-screen loading dialog before
 * launching the login activity, and onResume dismisses it when the user returns. Tapping an
 * account opens its detail page.
 */
package com.weldevia.android.ui.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.weldevia.android.R;
import com.weldevia.android.base.BaseActivity;
import com.weldevia.android.ui.adapter.AccountListAdapter;
import com.weldevia.android.ui.dialog.FullScreenDialog;
import com.weldevia.android.util.ClickUtils;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.ipc.VirtualAccountManager;
import com.weldevia.virtual.client.stub.GoogleLoginAccountActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  google accounts page
 */
public class GoogleAccountsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String LOG_TAG = "AccountsMgr";

    public static final String USER_ID_EXTRA = "user.id";
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * Cleared and refilled in place by refreshAccounts rather than replaced, and also passed to
     * the adapter through setAccounts.
     */
    private List<Account> accounts = new ArrayList<>();
    private AccountListAdapter adapter;
    private ListView accountList;
    ImageButton backButton;
    private FullScreenDialog loadingDialog;

    private void addAccount() {
        showLoadingDialog(this);
        Intent intent = new Intent(this, GoogleLoginAccountActivity.class);
        // User id 0 matches the user whose accounts this page lists.
        intent.putExtra(USER_ID_EXTRA, 0);
        startActivity(intent);
    }

    private void refreshAccounts() {
        // Reads the current accounts into a local array that shadows the field, which still holds
        // the previous snapshot for comparison.
        Account[] accounts = VirtualAccountManager.get().getAccounts(0, GOOGLE_ACCOUNT_TYPE);
        if (accounts == null) {
            return;
        }
        // Only counts are compared. For example, 2 stored and 3 fetched refreshes the list, while
        // 2 and 2 returns here.
        if (accounts.length == this.accounts.size()) {
            return;
        }

        // Growth, for example from 1 to 2 accounts after the login flow, is reported as a
        // successful add. Shrinking, for example after a removal on the detail page, refreshes
        // without an event.
        if (accounts.length > this.accounts.size()) {
            StatisticsSender.getInstance().sendStatistics("google_accounts", "add_account_success", false);
        }
        this.accounts.clear();
        this.accounts.addAll(Arrays.asList(accounts));
        if (adapter != null) {
            Logger2.log(LOG_TAG, new Object[]{"account size:" + this.accounts.size()});
            adapter.setAccounts(this.accounts);
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        this.accountList = (ListView) findViewById(R.id.list);
        backButton = (ImageButton) findViewById(R.id.nav_back);

        // Initial fill. The onResume that follows onCreate then finds equal counts and returns
        // from refreshAccounts early.
        Account[] accounts = VirtualAccountManager.get().getAccounts(0, GOOGLE_ACCOUNT_TYPE);

        if (accounts != null) {
            this.accounts.addAll(Arrays.asList(accounts));
        }
        View footerView = LayoutInflater.from(this).inflate(R.layout.add_accounts_footer, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the footer spans the list width at its
        // natural height.
        footerView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));

        // The footer is added before setAdapter, which older platform versions require for footers
        // to appear.
        this.accountList.addFooterView(footerView);
        this.adapter = new AccountListAdapter(this.accounts);
        this.accountList.setAdapter(this.adapter);
        this.accountList.setOnItemClickListener(this);

        // Footer clicks reach onClick, which starts the add flow only when the clicked view's id
        // is ll_add_account.
        footerView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, GoogleAccountsActivity.class);
        // NEW_TASK is added even though the caller is an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            Logger2.log("VAppUpdateHelper", new Object[]{"hideLoadingDialog"});
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_add_account:
                StatisticsSender.getInstance().sendStatistics("google_accounts", "add_account_click", false);
                addAccount();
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
        setContentView(R.layout.activity_google_accounts);
        initViews();

        StatisticsSender.getInstance().sendStatistics("google_accounts", "google_accounts_list_page_show", false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions backed by an account are handled. For example, with two accounts,
        // positions 0 and 1 open details, while position 2 or higher, such as the footer row after
        // them, is ignored.
        if (position >= this.accounts.size() || position < 0) {
            return;
        }
        StatisticsSender.getInstance().sendStatistics("google_accounts", "account_click", false);
        GoogleAccountDetailActivity.start(this, this.accounts.get(position));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing and then dismissing the loading dialog means that returning from the login
        // flow both updates the list and clears the spinner shown by addAccount.
        refreshAccounts();
        dismissLoadingDialog();
    }

    public void showLoadingDialog(Context context) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new FullScreenDialog(context, 1);
        }
        // Repeated add taps that get past the click throttle do not show the dialog a second time.
        if (this.loadingDialog.isShowing()) {
            return;
        }
        this.loadingDialog.show();
        Logger2.log(LOG_TAG, new Object[]{"showLoadingDialog"});
    }
}
