package com.weldevia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.weldevia.android.ui.adapter.LauncherPagerAdapter;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapStandInActivity;
import com.huawei.hms.support.account.AccountSignInStandInActivity;
import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.config.remote.ReportModule;
import com.weldevia.android.config.remote.ServiceConfigLoader;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.permission.PermissionUtils;
import com.weldevia.android.ui.activity.VipPurchaseActivity;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.ui.dialog.DownGmsTipsDialog;
import com.weldevia.android.ui.dialog.GpShowDialog;
import com.weldevia.android.ui.dialog.RedeemCodeDialog;
import com.weldevia.android.ui.dialog.VipExpireDialog;
import com.weldevia.android.ui.widget.ProductItemView;
import com.weldevia.virtual.client.core.VirtualCore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * HUAWEI ID sign-in and logout, the VIP screen (billing stand-in answers unpaid), the redeem code,
 * the VIP expiry reminder and the Google Play paywall, on a HUAWEI phone against the backend
 * replacement (which serves google_play_show 4 here).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountVipTest extends BackendTest {

    private static final String PLAY = "com.android.vending";

    @BeforeClass
    public static void googlePlayForVipOnly() throws Exception {
        server.getData().getJSONObject("google_play_control").put("google_play_show", 4);
    }

    @After
    public void signOut() {
        AccountManager2.getInstance().logout();
        Iap.setOwnedPurchaseForTest(2, null, null);
        VirtualCore.get().uninstallPackage(PLAY);
    }

    @Test
    public void drawerSignInShowsTheUserAndLogoutClearsIt() throws Exception {
        huaweiPhoneWithConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_login).performClick();
        idle();
        signInOnStandIn(main, "Ada");
        assertEquals("Ada", text(main, R.id.tv_display_name));
        assertEquals("ID:" + AccountManager2.getInstance().getUserInfo().getUid(), text(main, R.id.tv_uid));
        assertTrue(AccountPrefs.getAccountUserInfo().contains(AccountManager2.getInstance().getUserInfo().getToken()));

        main.findViewById(R.id.btn_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertFalse(AccountManager2.getInstance().isLoggedIn());
        assertNull(AccountManager2.getInstance().getUserInfo().getUid());
        assertEquals(View.GONE, main.findViewById(R.id.ll_account).getVisibility());
        assertEquals(main.getString(R.string.login), text(main, R.id.btn_login));
    }

    @Test
    public void vipScreenListsProductsAndAPurchaseEndsUnpaid() throws Exception {
        huaweiPhoneWithConfig();
        // An owned subscription whose signature is not made with the app's key gives no VIP.
        Iap.setOwnedPurchaseForTest(2, "{\"productId\":\"id_subscribe_one_year\",\"subIsvalid\":true}", "bm90IHNpZ25lZA==");
        VipPurchaseActivity vip = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        idle();
        LinearLayout products = vip.findViewById(R.id.product_list);
        assertEquals(5, products.getChildCount());
        ProductItemView lifetime = (ProductItemView) products.getChildAt(0);
        assertEquals("id_product_vip", lifetime.getTag());
        assertTrue(lifetime.isEnabled());
        assertFalse(VipManager.getInstance().hasVipAccess());

        lifetime.performClick();
        idle();
        ShadowActivity.IntentForResult pay = shadowOf(vip).getNextStartedActivityForResult();
        assertEquals(2102, pay.requestCode);
        Activity payScreen = Robolectric.buildActivity(IapStandInActivity.class, pay.intent).setup().get();
        payScreen.finish();
        shadowOf(vip).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        idle();
        assertEquals(vip.getString(R.string.message_buy_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(VipManager.getInstance().hasVipAccess());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.remove_ad_tips).getVisibility());
    }

    @Test
    public void redeemCodeIsRefusedWithTheServersMessage() throws Exception {
        huaweiPhoneWithConfig();
        VipPurchaseActivity vip = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        idle();
        vip.findViewById(R.id.toolbar_redeem_code).performClick();
        idle();
        signInOnStandIn(vip, "Grace");
        vip.findViewById(R.id.toolbar_redeem_code).performClick();
        RedeemCodeDialog dialog = (RedeemCodeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_redeem_code)).setText("WELDE-2024");
        dialog.findViewById(R.id.btn_redeem_submit).performClick();
        waitFor(dialog::isCodeInputHidden);
        assertEquals(vip.getString(R.string.redeem_failed, 1401), text(dialog.getWindow().getDecorView(), R.id.tv_redeem_result));
        assertEquals("redeem code not valid", text(dialog.getWindow().getDecorView(), R.id.tv_redeem_error));
        assertFalse(AccountManager2.getInstance().getUserInfo().isExchangeVip());
        assertFalse(VipManager.getInstance().hasVipAccess());
    }

    @Test
    public void vipExpiryReminderShowsOnceADayInsideItsWindow() throws Exception {
        huaweiPhoneWithConfig();
        long now = System.currentTimeMillis();
        AccountManager2.getInstance().setLoggedIn(true);
        // As getUserInfo would answer for a user whose redeemed VIP ran out yesterday; the
        // config's reminder window is [-3, 3] days around that expiry.
        AccountManager2.getInstance().updateUserVipInfo(false, true, now - TimeUnit.DAYS.toMillis(1), now);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        openMainScreen();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipExpireDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertFalse(AccountPrefs.getVipExpireRangeData().isEmpty());
        assertFalse(AccountManager2.shouldShowVipExpireDialog());
        AccountPrefs.setLastShowVipExpireDialogTime(now - TimeUnit.HOURS.toMillis(25));
        assertTrue(AccountManager2.shouldShowVipExpireDialog());
        AccountManager2.getInstance().updateUserVipInfo(false, true, now - TimeUnit.DAYS.toMillis(5), now);
        assertFalse(AccountManager2.shouldShowVipExpireDialog());
    }

    @Test
    public void googlePlayAsksAUserWithoutVipToSubscribe() throws Exception {
        huaweiPhoneWithConfig();
        PackageInfo play = new PackageInfo();
        play.packageName = PLAY;
        play.applicationInfo = new ApplicationInfo();
        play.applicationInfo.packageName = PLAY;
        play.applicationInfo.sourceDir = "/data/app/" + PLAY + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(play);
        assertTrue(VirtualCore.get().installPackage(play.applicationInfo.sourceDir, 0).isSuccess);
        MainActivity main = openMainScreen();
        AdapterView<?> grid = ((LauncherPagerAdapter) ((ViewPager) main.findViewById(R.id.launcher_pager)).getAdapter()).gridViews.get(0);
        int[] pos = {-1};
        waitFor(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (PLAY.equals(((AppItemModel) grid.getAdapter().getItem(i)).pkgName)) {
                    pos[0] = i;
                }
            }
            return pos[0] >= 0;
        });

        grid.performItemClick(null, pos[0], pos[0]);
        idle();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall instanceof GpShowDialog && paywall.isShowing());
        paywall.findViewById(R.id.gp_show_subscribe).performClick();
        idle();
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IapStandInActivity.class.getName(), pay.intent.getComponent().getClassName());
        Activity payScreen = Robolectric.buildActivity(IapStandInActivity.class, pay.intent).setup().get();
        payScreen.finish();
        shadowOf(main).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        idle();
        assertEquals(main.getString(R.string.message_buy_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(VipManager.getInstance().hasVipAccess());
    }

    /** A HUAWEI phone with the backend's global, product and Google Play config applied. */
    private static void huaweiPhoneWithConfig() {
        ShadowBuild.setBrand("HUAWEI");
        ModuleReporter.getInstance().reportModules(Arrays.<ReportModule>asList(new ServiceConfigLoader.GlobalConfigHandler(),
                new ServiceConfigLoader.SubscriptionLifeHandler(), new ServiceConfigLoader.GooglePlayControlHandler()));
        idle();
    }

    /** Starts the main screen as a first-time user: permissions held, agreement and GMS tip accepted. */
    private static MainActivity openMainScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS.toArray(new String[0]));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
        idle();
        // The GMS tip shows only once the backend's Google services list has arrived.
        if (ShadowDialog.getLatestDialog() instanceof DownGmsTipsDialog) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        waitFor(() -> ((ViewPager) main.findViewById(R.id.launcher_pager)).getAdapter() != null
                && ((LauncherPagerAdapter) ((ViewPager) main.findViewById(R.id.launcher_pager)).getAdapter()).gridViews.get(0) != null);
        return main;
    }

    /** Takes the sign-in screen the caller started with 50001, signs in there and hands back its result. */
    private static void signInOnStandIn(Activity caller, String name) throws Exception {
        ShadowActivity.IntentForResult signIn = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(50001, signIn.requestCode);
        Activity screen = Robolectric.buildActivity(AccountSignInStandInActivity.class, signIn.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        form.getChildAt(1).performClick();
        shadowOf(caller).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> AccountManager2.getInstance().isLoggedIn());
        assertEquals(caller.getString(R.string.login_suc), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
