/*
 * Shows the VIP purchase page and drives in-app purchase and code redemption from it. onCreate
 * checks the in-app purchase environment and registers purchaseListener. On success the check
 * shows loading and restores owned purchases, and the listener then shows either the subscribed
 * layout or builds product rows (loadProducts → populateProductList → queryProducts →
 * applyProductPrices). Tapping a row starts purchaseProduct, while the toolbar redeem button logs
 * in or opens the redeem dialog, which calls redeemCode. One loadingDialog is shared by all these
 * flows, lastResultCode carries the failed check result into the login path, and the listener must
 * be removed in onDestroy.
 */
package com.weldevia.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.weldevia.android.R;
import com.weldevia.android.account.AccountManager2;
import com.weldevia.android.account.AccountProvider;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.base.BaseActivity;
import com.weldevia.android.data.network.data.VipProductResponse;
import com.weldevia.android.hwpay.PayApi;
import com.weldevia.android.hwpay.VipHelper;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.ui.dialog.LoadingDialog;
import com.weldevia.android.ui.dialog.RedeemCodeDialog;
import com.weldevia.android.ui.widget.ProductItemView;
import com.weldevia.android.util.DateUtil;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.ToastHelper;
import com.weldevia.android.util.inject.InjectView;
import com.weldevia.android.util.inject.ViewInjector;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.function.Mapper;
import com.weldevia.framework.utils.DensityUtil;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.NetworkUtils;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * VIP 购买页面
 * 用法参考 {@link VipPurchaseActivity#start(Context, boolean)}
 */
public class VipPurchaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fields below are bound by ViewInjector.inject in onCreate, so they are null until then and
     * any method that touches them must run after inject.
     */
    @InjectView(R.id.Ll_vip_icon)
    LinearLayout vipIconLayout;
    @InjectView(R.id.product_list)
    private LinearLayout productListLayout;
    @InjectView(R.id.toolbar_nav_button)
    ImageButton navButton;
    @InjectView(R.id.label_pay_title)
    TextView payTitle;
    @InjectView(R.id.toolbar_redeem_code)
    TextView redeemButton;
    @InjectView(R.id.remove_ad_tips)
    TextView removeAdTips;
    @InjectView(R.id.tv_expired_time)
    TextView expiredTimeText;
    private boolean needsReload = true;
    private LoadingDialog loadingDialog;
    /**
     * Row marked as the server-configured default product; refreshStyle reapplies its style after
     * a skin change. Stays null when the default matches no row.
     */
    private ProductItemView selectedItemView;
    private RedeemCodeDialog redeemDialog;
    /**
     * Result code of the last failed environment check; loginAndRedeem's success path restores
     * purchases when it equals 60000 and then resets it to 0.
     */
    private int lastResultCode;
    /**
     * The dialog and its listener are created once and reused, so later calls only show it again.
     */
    private void showRedeemDialog() {
        if (redeemDialog == null) {
            redeemDialog = new RedeemCodeDialog(this);
            redeemDialog.setListener(new RedeemCodeDialog.RedeemListener() {
                @Override
                public void onSubmit(String code) {
                    if (!isActivityAlive()) {
                        return;
                    }

                    // With the input hidden the dialog is showing a result, so submit acts as
                    // close instead of sending again.
                    if (redeemDialog.isCodeInputHidden()) {
                        redeemDialog.dismiss();
                        return;
                    }

                    // A null or empty code is ignored and the dialog stays open.
                    if (!hasText(code)) {
                        return;
                    }

                    // Without a network the error is shown inside the dialog and no request is
                    // made.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        redeemDialog.showError(getString(R.string.network_send_error));
                        return;
                    }

                    // Clears any earlier error line before the new request starts.
                    redeemDialog.showError("");
                    // 发送兑换码到VIP服务端
                    redeemCode(code);
                }

                @Override
                public void onClose() {
                    if (!isActivityAlive()) {
                        return;
                    }

                    redeemDialog.dismiss();
                }
            });
        }
        redeemDialog.show();
    }

    /**
     * Both outcomes end by updating the page. Success shows loading and restores purchases, whose
     * outcome arrives at purchaseListener. Failure records the code and calls refreshVipState
     * directly, so the product list is not built on that path.
     */
    private void initIap() {
        VipManager.getInstance().checkIapEnvironment(this, true, true, new PayApi.PayCallback<Status>() {
            @Override
            public void onResult(Status status) {
                showLoading(getString(R.string.loading));
                needsReload = true;
                restorePurchases();
            }

            @Override
            public void onError(int resultCode, Exception e) {
                lastResultCode = resultCode;
                // 60054 gets a user-visible toast, any other nonzero code is only logged, and 0
                // does neither.
                if (resultCode == 60054) {
                    Logger2.d("hwpay", new Object[]{"this is area is not support iap"});
                    ToastHelper.showToast(getString(R.string.message_not_support_iap));
                } else if (resultCode != 0) {
                    Logger2.d("hwpay", new Object[]{"user cancel install or update hms core"});
                }

                refreshVipState();
            }
        });
    }

    /**
     * Kept in a field so onDestroy removes the same object that was added.
     */
    private PayApi.PurchaseListener purchaseListener;
    /**
     * Both callbacks branch the same way. A valid subscription ends the flow with the subscribed
     * layout; otherwise products are loaded, and every path through loadProducts later dismisses
     * the loading dialog.
     */
    private void registerPurchaseListener() {
        if (purchaseListener == null) {
            purchaseListener = new PayApi.PurchaseListener() {
                @Override
                public void onSuccess(int resultCode, OwnedPurchasesResult ownInfo) {
                    if (VipManager.getInstance().hasValidSubscription()) {
                        dismissLoading();
                        refreshVipState();
                    } else {
                        loadProducts();
                    }
                }

                @Override
                public void onFailure(int resultCode) {
                    if (VipManager.getInstance().hasValidSubscription()) {
                        dismissLoading();
                        refreshVipState();
                    } else {
                        loadProducts();
                    }
                }
            };
        }

        VipManager.getInstance().addListener(purchaseListener);
    }

    private void onRedeemCodeClick() {
        // Blocks a second redemption only when multi-redeem is off and the account has already
        // used a code.
        if (!AppConfig.isSupportMultiRedeem() && AccountManager2.getInstance().getUserInfo().isUsedExchangeCode()) {
            ToastHelper.showToast(getString(R.string.you_have_redeemed));
            return;
        }

        showRedeemDialog();
    }

    /**
     * Rows are built first with placeholder prices so the list appears before the price query
     * answers. An empty configured id list sends no query and only closes the loading dialog.
     */
    private void loadProducts() {
        populateProductList();

        List<String> productIds = VipHelper.getProductNames();
        if (productIds.isEmpty()) {
            Logger2.d("hwpay", new Object[]{"\u670d\u52a1\u5668\u914d\u7f6e\u7684\u5546\u54c1id\u4e3a\u7a7a!!!"});
            dismissLoading();
        } else {
            VipManager.getInstance().queryProducts(this, productIds, new PayApi.PayCallback<List<ProductInfo>>() {
                @Override
                public void onResult(List<ProductInfo> products) {
                    applyProductPrices(products);
                }

                @Override
                public void onError(int resultCode, Exception e) {
                    needsReload = true;
                    dismissLoading();
                }
            });
        }
    }

    private void dismissLoading() {
        // Any exception from dismiss is caught and printed, so closing the dialog from a callback
        // does not crash.
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No result is returned here; it is delivered to the listeners registered with VipManager,
     * purchaseListener among them.
     */
    private void restorePurchases() {
        VipManager.getInstance().restorePurchases(this);
    }

    private void updateRedeemVisibility() {
        if (AppConfig.isRedeemCodeShow()) {
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            redeemButton.setVisibility(View.GONE);
        }
    }

    /**
     * Picks one of three layouts in order: valid subscription, then partner, then the purchase
     * layout, so an active subscription wins even for a partner. It returns early once destroyed
     * because async callbacks call it.
     */
    private void refreshVipState() {
        if (isDestroyed()) {
            return;
        }

        // Ad tips depend on hasVipAccess, which is checked apart from the subscription branch
        // below.
        removeAdTips.setVisibility(VipManager.getInstance().hasVipAccess() ? View.GONE : View.VISIBLE);
        if (VipManager.getInstance().hasValidSubscription()) {
            payTitle.setText(getString(R.string.got_all_vip_privileges));
            productListLayout.setVisibility(View.GONE);
            redeemButton.setVisibility(View.GONE);
            expiredTimeText.setVisibility(View.GONE);
            setHeaderTopMargin(true);
        } else if (AppConfig.isPartner(false)) {
            payTitle.setText(getString(R.string.got_partner_vip_privileges));
            productListLayout.setVisibility(View.GONE);
            redeemButton.setVisibility(View.GONE);
            expiredTimeText.setVisibility(View.GONE);
            setHeaderTopMargin(true);
        } else {
            payTitle.setText(getString(R.string.vip_privilege));
            productListLayout.setVisibility(View.VISIBLE);
            if (AppConfig.isRedeemCodeShow()) {
                redeemButton.setVisibility(View.VISIBLE);
            } else {
                redeemButton.setVisibility(View.GONE);
            }
            expiredTimeText.setVisibility(View.GONE);
            setHeaderTopMargin(false);

            // The expiry date appears only for a logged-in account. The expired_on format string
            // receives the date formatted by DateUtil.
            if (AccountManager2.getInstance().isUserLoggedIn() && !AppConfig.isPartner(false)) {
                expiredTimeText.setVisibility(View.VISIBLE);
                long expireTime = AccountManager2.getInstance().getUserInfo().getExpireTime();
                String twExpiredTime = String.format(getString(R.string.expired_on), DateUtil.formatDate(expireTime));
                expiredTimeText.setText(twExpiredTime);
            }
        }
    }

    private void populateProductList() {
        if (isDestroyed()) {
            return;
        }

        refreshVipState();
        // Old rows are cleared first so repeated calls do not append duplicates.
        productListLayout.removeAllViews();
        VipProductResponse.ProductEntity productEntity = VipHelper.getBuyProductEntity();
        String defaultProductId = null;
        if (productEntity != null && !TextUtils.isEmpty(productEntity.defaultProduct)) {
            // The default product is configured as a duration key and mapped to a product id. With
            // no match defaultProductId stays null and no row is preselected.
            defaultProductId = VipManager.durationToProductId.get(productEntity.defaultProduct);
        }
        List<String> productIds = VipHelper.getProductNames();
        for (String pid : productIds) {
            ProductItemView productItemView = new ProductItemView(VipPurchaseActivity.this);
            // Rows start disabled with "--" as the price. applyProductPrices enables only rows
            // whose id came back from the store, so an id missing there stays unclickable.
            productItemView.setEnabled(false);
            // The tag carries the product id that onClick and applyProductPrices read back.
            productItemView.setTag(pid);
            int labelResId = VipManager.productLabelRes.get(pid);
            // A label id of 0 or less leaves the row without a name.
            if (labelResId > 0) {
                productItemView.setName(getString(labelResId));
            }
            productItemView.setPrice("--");
            productItemView.setOnClickListener(this);
            LinearLayout.LayoutParams productItemViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adds a 10dp gap above each row, converted to pixels for the screen density, e.g. 30
            // px at density 3.0.
            productItemViewLayoutParams.topMargin = DensityUtil.dp2px(VipPurchaseActivity.this, 10.0F);

            // TextUtils.equals handles null, so a null default id matches no row.
            if (TextUtils.equals(defaultProductId, pid)) {
                productItemView.applyStyle();
                selectedItemView = productItemView;
            }

            productListLayout.addView(productItemView, productItemViewLayoutParams);
        }
    }

    /**
     * Logs in first. If login fails with an ApiException and an intent, that sign-in screen is
     * started under request 50001, and its result returns through onActivityResult to
     * AccountManager2.
     */
    private void loginAndRedeem() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.showToastSafely(getString(R.string.network_send_error));
            return;
        }

        showLoading("");
        AccountManager2.getInstance().login(new AccountProvider.AuthCallback() {
            @Override
            public void onFailure(Exception e, Intent intent) {
                if (!isActivityAlive()) {
                    return;
                }

                dismissLoading();
                if (e instanceof ApiException && intent != null) {
                    startActivityForResult(intent, 50001);
                } else {
                    ToastHelper.showToastSafely(getString(R.string.login_failed));
                    // The failure statistic uses the exception message, or "-1" when there is no
                    // exception.
                    String errorCode = e != null ? e.getLocalizedMessage() : "-1";
                    StatisticsSender.getInstance().sendStatisticsWithEx1("login", "login_failed", errorCode, false);
                }
            }

            @Override
            public void onSuccess() {
                if (!isActivityAlive()) {
                    return;
                }

                ToastHelper.showToastSafely(getString(R.string.login_suc));
                refreshVipState();
                dismissLoading();
                StatisticsSender.getInstance().sendStatisticsWithEx1("login", "login_success_from_vip", AccountManager2.getInstance().getUserInfo().getUid(), false);
                // If the last environment check failed with 60000, a successful login starts a new
                // restore so the account's purchases are loaded. The code is cleared after every
                // successful login.
                if (lastResultCode == 60000) {
                    showLoading(getString(R.string.loading));
                    needsReload = true;
                    restorePurchases();
                }
                lastResultCode = 0;
            }
        });
    }

    @Override
    public void refreshStyle() {
        super.refreshStyle();
        if (selectedItemView != null) {
            selectedItemView.applyStyle();
        }
    }

    @Override
    protected void applyStatusBarColor() {
        // setStatusBarColor exists from API 21, so older versions keep the default status bar
        // color.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(SkinManager.getSkinResources().getThemedColor(this, R.color.colorPrimaryDarkVip));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 50001 goes to the account login; every other result goes to VipManager for
        // the purchase flows it started.
        if (requestCode == 50001) {
            AccountManager2.getInstance().onActivityResult(this, requestCode, resultCode, data);
        } else {
            VipManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Views that are neither toolbar button are product rows, identified by their String tag.
        if (v.getId() == R.id.toolbar_nav_button) {
            finish();
        } else if (v.getId() == R.id.toolbar_redeem_code) {
            if (AccountManager2.getInstance().isLoggedIn()) {
                onRedeemCodeClick();
            } else {
                loginAndRedeem();
            }
        } else {
            if (v.getTag() == null) {
                return;
            }

            Object tag = v.getTag();
            if (tag instanceof String) {
                List<String> productIds = VipHelper.getProductNames();
                // The id must still be in the current configured list; a stale tag shows an error
                // toast instead of buying.
                if (productIds.contains(tag)) {
                    String productId = (String) tag;
                    purchaseProduct(productId);
                    trackProductClick(productId);
                } else {
                    Logger2.d("hwpay", new Object[]{"\u4ea7\u54c1id\u4e0d\u5408\u6cd5"});
                    Toast.makeText(this, getString(R.string.message_product_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LargeScreenHelper.setOrientationByRotation(this);
        // Phones are locked to portrait; pads keep the orientation chosen from the rotation.
        if (!LargeScreenHelper.isPad((Context) this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.vip_center_layout);
        // Injection must come before the listeners and visibility below, which use the injected
        // views.
        ViewInjector.inject(this);
        navButton.setOnClickListener(this);
        redeemButton.setOnClickListener(this);
        updateRedeemVisibility();
        initIap();
        // Restore results reach purchaseListener only after it has been added here.
        registerPurchaseListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener so the VipManager singleton stops calling back into a destroyed
        // activity.
        VipManager.getInstance().removeListener(purchaseListener);
    }

    /**
     * One dialog is reused. If it is already showing, only its text changes, so nested flows do
     * not stack dialogs. Back cancels it, but an outside touch does not.
     */
    private void showLoading(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    private void redeemCode(final String code) {
        showLoading("");
        // The response is read with opt* calls, so missing keys give 0, empty or null instead of
        // exceptions. Success needs errno 0 and a data object. A null response keeps errno at -1,
        // which the failure view then receives.
        AccountManager2.getInstance().exchangeCode(code, new Mapper<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject jo) {
                if (!isActivityAlive()) {
                    return null;
                }

                dismissLoading();

                String msg = "";
                int errno = -1;
                if (jo != null) {
                    errno = jo.optInt("errno");
                    msg = jo.optString("msg");

                    if (errno == 0) {
                        JSONObject data = jo.optJSONObject("data");
                        if (data != null) {
                            Logger2.d("HuaweiAccount", new Object[]{"exchange code vip server response:" + data.toString()});
                            // code_day_len is the number of days shown in the success view.
                            // vip_end_time and system_time are passed on to update the stored VIP
                            // info.
                            int durationDay = data.optInt("code_day_len");
                            AccountManager2.getInstance().updateUserVipInfo(
                                    data.optBoolean("is_vip"),
                                    true,
                                    data.optLong("vip_end_time"),
                                    data.optLong("system_time")
                            );
                            // The success path returns here, so the failure handling below runs
                            // only when errno is nonzero or data is missing.
                            redeemDialog.showSuccess(durationDay);
                            refreshVipState();
                            StatisticsSender.getInstance().sendStatisticsWithEx1("CDK", "success", code, false);
                            return null;
                        }
                    }
                }

                Logger2.e("HuaweiAccount", new Object[]{"\u5151\u6362vip\u670d\u52a1\u7aef\u8fd4\u56de\u9519\u8bef\u7801\uff1a" + errno + " msg=" + msg});
                redeemDialog.showFailure(errno);
                // The server's own message, when it sent one, goes under the result.
                redeemDialog.showError(msg);
                return null;
            }
        });
    }

    /**
     * 记录商品点击统计
     *
     * @param productId 商品ID
     */
    private void trackProductClick(String productId) {
        // Maps each known product type id to a statistics action. An unknown id leaves action
        // null, and nothing is sent.
        String action = null;
        if (TextUtils.equals(productId, VipManager.ProductType.ALL_LIFE.getProductId())) {
            action = "click_permanent";
        } else if (TextUtils.equals(productId, VipManager.ProductType.ONE_MONTH.getProductId())) {
            action = "click_month";
        } else if (TextUtils.equals(productId, VipManager.ProductType.THREE_MONTH.getProductId())) {
            action = "click_quarter";
        } else if (TextUtils.equals(productId, VipManager.ProductType.SIX_MONTH.getProductId())) {
            action = "click_Semi-annual";
        } else if (TextUtils.equals(productId, VipManager.ProductType.ONE_YEAR.getProductId())) {
            action = "click_year";
        }

        if (!TextUtils.isEmpty(action)) {
            StatisticsSender.getInstance().sendStatistics("VIP", action, false);
        }
    }

    private void purchaseProduct(final String productId) {
        // An empty id returns before the loading dialog is shown.
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        showLoading(getString(R.string.loading));

        VipManager.getInstance().purchase(this, productId, new PayApi.PayCallback<PayApi.PayResult<PurchaseResultInfo>>() {
            @Override
            public void onResult(PayApi.PayResult<PurchaseResultInfo> payResult) {
                // 0 is success, and the statistic is sent only when a title exists. 60000 and
                // 60051 get the cancel and already-owned toasts, and other codes get a generic
                // failure toast. VIP state is refreshed after every result code.
                int resultCode = payResult.code;
                if (resultCode == 0) {
                    String productTitle = VipManager.getProductTitle(productId);
                    // 购买成功时上报统计
                    if (!TextUtils.isEmpty(productTitle)) {
                        StatisticsSender.getInstance().sendStatisticsWithExpands(
                                "VIP",
                                "purchase_succeeded",
                                new String[]{productTitle, "page"},
                                false);
                    }
                    ToastHelper.showToastSafely(getString(R.string.message_buy_success));
                } else if (resultCode == 60000) {
                    ToastHelper.showToastSafely(getString(R.string.message_buy_cancel));
                } else if (resultCode == 60051) {
                    ToastHelper.showToastSafely(getString(R.string.message_buy_owned));
                } else {
                    ToastHelper.showToastSafely(getString(R.string.message_buy_failed));
                }
                dismissLoading();
                refreshVipState();
            }

            @Override
            public void onError(int resultCode, Exception e) {
                // An error only toasts and dismisses loading; VIP state is not refreshed here.
                ToastHelper.showToastSafely(getString(R.string.message_buy_failed));
                dismissLoading();
            }
        });
    }

    private void applyProductPrices(List<ProductInfo> products) {
        // Loading is dismissed first, even when the list is null or empty.
        dismissLoading();
        if (products == null || products.isEmpty()) {
            return;
        }

        Map<String, ProductInfo> idToProductMap = new HashMap<>();
        for (ProductInfo pi : products) {
            // Duplicate ids keep the last entry.
            idToProductMap.put(pi.getProductId(), pi);
        }
        for (int i = 0; i < productListLayout.getChildCount(); i++) {
            // The cast holds because populateProductList adds only ProductItemView children.
            ProductItemView productItemView = (ProductItemView) productListLayout.getChildAt(i);
            String productId = (String) productItemView.getTag();
            ProductInfo productInfo = idToProductMap.get(productId);
            if (productInfo == null) {
                continue;
            }
            productItemView.setEnabled(true);
            productItemView.setPrice(productInfo.getPrice());
        }
    }

    /**
     * 动态设置头部布局距顶部的距离
     *
     * @param shouldMoveHead 是否需要移动头部布局的标志
     */
    private void setHeaderTopMargin(boolean shouldMoveHead) {
        vipIconLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams vipIconLayoutParams = (LinearLayout.LayoutParams) vipIconLayout.getLayoutParams();
        if (shouldMoveHead) {
            // Pushes the icon down by one fifth of the window height, e.g. a 2000 px decor view
            // gives 400 px. Before the first layout the height is 0, and so is the margin.
            vipIconLayoutParams.topMargin = getWindow().getDecorView().getHeight() / 5;
        } else {
            vipIconLayoutParams.topMargin = 0;
        }
        vipIconLayout.setLayoutParams(vipIconLayoutParams);
    }

    /**
     * 启动VIP购买页面
     * <p>启动前先检查VIP开关是否打开，打开后才能启动，否则什么都不做
     *
     * @param context 启动的context
     * @param newTask 是否要新建 task
     */
    public static void start(Context context, boolean newTask) {
        // Nothing happens when the VIP switch is off. newTask adds FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when starting from a non-activity context.
        if (!VipManager.isVipOpen()) {
            return;
        }

        Intent intent = new Intent(context, VipPurchaseActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private boolean hasText(String text) {
        // Null and empty both count as no text.
        return !TextUtils.isEmpty(text);
    }
}
