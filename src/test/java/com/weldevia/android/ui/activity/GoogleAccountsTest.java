package com.weldevia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.ui.dialog.DeleteAccountDialog;
import com.weldevia.virtual.client.stub.GoogleLoginAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Google accounts of the virtual space: list, add through the engine's login screen, details, remove. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAccountsTest extends BackendTest {

    private static int accountRows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void accountAddedShowsInTheListAndIsRemoved() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_google_account).performClick();
        ActivityController<GoogleAccountsActivity> accounts = Robolectric.buildActivity(GoogleAccountsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView list = accounts.get().findViewById(R.id.list);
        assertEquals(0, accountRows(list));

        Thread.sleep(500); // ClickUtils drops a tap within 500 ms of the last one
        accounts.get().findViewById(R.id.ll_add_account).performClick();
        Intent login = shadowOf(accounts.get()).getNextStartedActivity();
        assertEquals(GoogleLoginAccountActivity.class.getName(), login.getComponent().getClassName());
        Activity loginScreen = Robolectric.buildActivity(GoogleLoginAccountActivity.class, login).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) loginScreen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("tester@gmail.com");
        form.getChildAt(1).performClick();
        accounts.pause().resume();
        assertEquals(1, accountRows(list));
        assertEquals("tester@gmail.com", ((Account) list.getAdapter().getItem(0)).name);

        list.performItemClick(null, 0, 0);
        ActivityController<GoogleAccountDetailActivity> detail = Robolectric.buildActivity(GoogleAccountDetailActivity.class,
                shadowOf(accounts.get()).getNextStartedActivity()).setup();
        assertEquals("tester@gmail.com", ((TextView) detail.get().findViewById(R.id.tv_account)).getText().toString());
        Thread.sleep(500);
        detail.get().findViewById(R.id.btn_account_del).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeleteAccountDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
        assertTrue(detail.get().isFinishing());
        accounts.pause().resume();
        assertEquals(0, accountRows(list));
    }
}
