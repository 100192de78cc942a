/*
 * Queues analytics events and sends them on one background thread, retrying failed sends after a
 * growing pause. Each public send method checks its arguments, logs, wraps them in a ReportSender
 * and calls enqueue, which appends to pendingTasks and calls startWorker. startWorker hands this
 * object's run to a single-thread executor unless a run is marked as working or nothing is
 * pending. run tries every pending task, removes those whose send succeeds, and posts a
 * main-thread callback that calls startWorker again if tasks remain: after 5 when every send
 * succeeded, otherwise after the backoff from nextDelay.
 */
package com.weldevia.android.util.statistics;

import android.text.TextUtils;

import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.Logger2;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements Runnable so that the singleton itself is what startWorker submits to the executor;
 * all state a run uses lives in the fields below.
 */
public class StatisticsSender implements Runnable {
    private static final String TAG = "Statistics";

    /**
     * Shared by caller threads that add tasks and the executor thread that removes them.
     * CopyOnWriteArrayList iterators walk a snapshot, so removeCompletedTasks can remove while
     * looping, and tasks added during a pass wait for a later pass. Equal events may be queued
     * more than once, except through sendCheckedStatisticsWithEx1.
     */
    CopyOnWriteArrayList<ReportTask> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Single thread, so if startWorker submits run several times before working turns true, those
     * runs execute one after another and never overlap.
     */
    private ExecutorService executor;
    /**
     * True only while run is executing; startWorker reads it to avoid submitting another run.
     */
    private boolean working = false;
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static StatisticsSender instance;

    /**
     * Each nested interface only groups String constants, which are implicitly public static
     * final. Some values repeat across groups, such as "dialog_show" and "sidebar", so a value
     * alone does not tell which group it came from.
     */
    public interface AppInfoEvents {
        String WELDEVIA_APP_INFO = "weldevia_app_info";
        String APP_NEW_INSTALL_REFERRER = "app_new_install_referrer";
        String APP_NEW_INSTALL_PKGNAME = "app_new_install_pkgname";
        String APP_NEW_INSTALL_SIGNATURE = "app_new_install_signature";
    }

    public interface OsNames {
        String OS = "OS";
        String HARMONY = "harmony";
        String ANDROID = "android";
    }

    public interface AppOpenEvents {
        String APP_OPEN = "app_open";
        String APP_UPDATE = "app_update";
        String APP_NEW_INSTALL = "app_new_install";
        String APP_OPEN_EX = "app_open_ex";
        String APP_ENV = "app_env";
    }

    public interface InstallReferrerEvents {
        String INSTALL_REFERRER = "install_referrer";
        String NEW_INSTALL_REFERRER = "new_install_referrer";
        String NEW_INSTALL_CHANNEL = "new_install_channel";
    }

    public interface UpdateEvents {
        String UPDATE = "update";
        String NORMAL_UPDATEDLG_SHOW = "normal_updatedlg_show";
        String NORMAL_UPDATEDLG_CLICK = "normal_updatedlg_click";
        String FORCE_UPDATEDLG_SHOW = "force_updatedlg_show";
        String FORCE_UPDATEDLG_CLICK = "force_updatedlg_click";
        String DIALOG_CLICK_CANCEL = "dialog_click_cancel";
        String DOWNLOAD_APK_REQUEST = "download_apk_request";
        String DOWNLOAD_APK_SUCCESS = "download_apk_success";
        String DIRECT_START_OTHER_APP = "direct_start_other_app";
        String DIALOG_START_OTHER_APP = "dialog_start_other_app";
    }

    public interface DownloadEvents {
        String DOWNLOAD_GLG_PKG = "download_glg_pkg";
        String DOWNLOAD_START = "download_start";
        String DOWNLOAD_DONE = "download_done";
        String INSTALL_SUCCESS = "install_success";
        String INSTALL_FAIL = "install_fail";
    }

    public interface NewerGuideEvents {
        String NEWER_GUILD = "newer_guild";
        String FIRST_INSTALL_GUIDE_CLICK = "first_install_guide_click";
        String FIRST_INSTALL_GUIDE_SHOW = "first_install_guide_show";
        String GUIDE_VIDEO_SHOW = "guide_video_show";
        String GUIDE_VIDEO_FINISH = "guide_video_finish";
    }

    public interface AppItemMenuEvents {
        String APP_ITEM_MENU = "app_item_menu";
        String CREATE_SHORTCUT_CLICK = "create_shortcut_click";
        String REMOVE_APP_CLICK = "remove_app_click";
        String REMOVE_DIALOG_SHOW = "remove_dialog_show";
        String REMOVE_DIALOG_CONFIRM_CLICK = "remove_dialog_confirm_click";
        String REMOVE_DIALOG_CLOSE = "remove_dialog_close";
        String APP_UPGRADE_CLICK = "app_upgrade_click";
    }

    public interface ReportEvents {
        String ADS ="Ads";
        String FB_PROXY = "fb_proxy";
        String ADMOB_PROXY = "admob_proxy";
        String HMS = "hms";
        String PANGLE = "pangle";
        String LOADING = "loading";
        String LOAD_SUC = "load_suc";
        String CLICK = "click";
        String LOAD_FAIL = "load_fail";
        String CLOSE = "close";
        String SHOW = "show";
    }

    public interface VipEvents {
        String VIP = "VIP";
        String SHOW = "show";
        String CLICK_MONTH = "click_month";
        String CLICK_QUARTER = "click_quarter";
        String CLICK_SEMI_ANNUAL = "click_Semi-annual";
        String CLICK_YEAR = "click_year";
        String CLICK_PERMANENT = "click_permanent";;
        String PURCHASE_SUCCEEDED = "purchase_succeeded";
        String DIALOG_SHOW = "dialog_show";
        String DIALOG_SUBSCRIBE_CLICK = "dialog_subscribe_click";
        String DIALOG_CLOSE = "dialog_close";
    }

    public interface ModelSimEvents {
        String MODEL_SIM = "model_sim";
    }

    public interface ShortcutPermissionEvents {
        String SHORTCUT_PERMISSION = "shortcut_permission";
        String CLOSE = "close";
        String OPEN = "open";
        String INCONCLUSIVE = "inconclusive";
    }

    public interface RecommendEvents {
        String RECOMMEND_SHOW = "recommend_show";
        String RECOMMEND_HEAD_CLICK = "recommend_head_click";
        String RECOMMEND_MORE_CLICK = "recommend_more_click";
        String APP = "app";
        String GAME = "game";
        String ADD_PAGE = "ADD_PAGE";
        String ADD_SHOW = "add_show";
    }

    public interface DownGmsDialogEvents {
        String DOWN_GMS_DIALOG = "down_gms_dialog";
        String CLICK_CONTINUE = "click_continue";
        String CLICK_EXIT = "click_exit";
    }

    public interface LoginEvents {
        String LOGIN = "login";
        String LOGIN_CLICK = "login_click";
        String LOGIN_SUCCESS_FROM_MAIN = "login_success_from_main";
        String LOGIN_SUCCESS_FROM_VIP = "login_success_from_vip";
        String LOGIN_FAILED = "login_failed";
        String LOGOUT = "logout";
    }

    public interface CdkEvents {
        String CDK = "CDK";
        String SUCCESS = "success";
        String FAILED = "failed";
        String POP_SHOW = "pop_show";
        String POP_CLICK_SUBSCRIBE = "pop_click_subscribe";
    }

    /**
     * Mixes three package names with "gms_update", which is not a package name.
     */
    public interface GmsPackages {
        String VENDING_PACKAGE = "com.android.vending";
        String GSF_PACKAGE = "com.google.android.gsf";
        String GMS_PACKAGE = "com.google.android.gms";
        String GMS_UPDATE = "gms_update";
    }

    public interface ThemeEvents {
        String THEME_CLICK = "theme_click";
        String SELECT_LIGHT_MODE = "select_light_mode";
        String SELECT_DARK_MODE = "select_dark_mode";
        String SELECT_FOLLOW_SYSTEM = "select_follow_system";
        String DARK_MODE = "dark_mode";
        String SYSTEM_DARK_MODE = "system_dark_mode";
        String SYSTEM_LIGHT_MODE = "system_light_mode";
    }

    public interface PermissionDialogEvents {
        String PERMISSION_DIALOG = "permission_dialog";
        String DIALOG_SHOW = "dialog_show";
        String ALLOW_CLICK = "allow_click";
        String REFUSE_CLICK = "refuse_click";
        String REFUSE_FOREVER_CLICK = "refuse_forever_click";
        String DIALOG_BACK = "dialog_back";
        String DIALOG_ENABLE_CLICK = "dialog_enable_click";
    }

    public interface UnknownAppPermissionEvents {
        String INSTALL_UNKNOWN_APP_PERMISSION ="install_unknown_app_permission";
        String DIALOG_SHOW = "dialog_show";
        String DIALOG_ENABLE_CLICK = "dialog_enable_click";
        String DIALOG_DISABLE_CLICK = "dialog_disable_click";
    }

    public interface PermissionBannerEvents{
        String PERMISSION_BANNER = "permission_banner";
        String PERMISSION_BANNER_SHOW= "permission_banner_show";
        String PERMISSION_BANNER_CLICK= "permission_banner_click";
        String INSTALL_UNKNOWN_APP_ENABLED = "install_unknown_app_enabled";
        String INSTALL_UNKNOWN_APP_ENABLE_BUTTON_SHOW = "install_unknown_app_enable_button_show";
        String INSTALL_UNKNOWN_APP_ENABLE_BUTTON_CLICK = "install_unknown_app_enable_button_click";
        String BATTERY_OPTIMIZATION_ENABLED ="battery_optimization_enabled";
        String BATTERY_OPTIMIZATION_ENABLE_BUTTON_SHOW = "battery_optimization_enable_button_show";
        String BATTERY_OPTIMIZATION_ENABLE_BUTTON_CLICK = "battery_optimization_enable_button_click";
    }

    public interface MidStatEvents{
        String MID_STAT = "mid_stat";
    }

    public interface SidebarPaintEvents{
        String SIDEBAR = "sidebar";
        String SIDEBAR_PAINTED_EGGSHELL_SHOW = "sidebar_painted_eggshell_show";
    }

    public interface LoadingEvents{
        String LOADING_SHOW = "loading_show";
        String CLONE_APP_AUTO_UPDATE = "clone_app_auto_update";
    }

    public interface VaSolutionEvents{
        String VA_SOLUTION_USE_SUCCESS = "va_solution_use_success";
    }

    public interface ChromeDialogEvents{
        String RECOMMEND_CHROME_DIALOG = "recommend_chrome_dialog";
        String DIALOG_SHOW = "dialog_show";
        String DIALOG_INSTALL_CLICK = "dialog_install_click";;
        String DIALOG_CLOSE = "dialog_close";
    }

    public interface AccountEvents{
        String GOOGLE_ACCOUNTS = "google_accounts";
        String ADD_ACCOUNT_SUCCESS = "add_account_success";
        String ACCOUNT_DETAIL_PAGE_SHOW = "account_detail_page_show";
        String GOOGLE_ACCOUNTS_LIST_PAGE_SHOW = "google_accounts_list_page_show";
        String ACCOUNT_CLICK= "account_click";
        String ADD_ACCOUNT_CLICK= "add_account_click";
        String REMOVE_ACCOUNT_CLICK= "remove_account_click";
        String DETAIL_PAGE_ACCOUNT_INFO_CLICK= "detail_page_account_info_click";
        String REMOVE_ACCOUNT_DIALOG_CANCEL_CLICK= "remove_account_dialog_cancel_click";
        String REMOVE_ACCOUNT_DIALOG_CONFIRM_CLICK= "remove_account_dialog_confirm_click";
    }

    public interface TitleAndFloatingIconEvents {
        String TITLE_ICON_SHOW = "title_icon_show";
        String TITLE_ICON_CLICK = "title_icon_click";
        String FLOATING_ICON_CLICK = "floating_icon_click";
        String FLOATING_ICON_SHOW = "floating_icon_show";
        String RECOMMEND_JUMP = "recommend_jump";
    }

    public interface TelegramEvents{
        String CONTACT_US = "contact_us";
        String TELEGRAM_JUMP_SUCCESS= "telegram_jump_success";
        String TELEGRAM_CLICK = "telegram_click";
        String TELEGRAM_NOT_INSTALL = "telegram_not_install";
    }

    public interface WebBrowserEvents {
        String WEB_BROWSER = "WEB_BROWSER";
        String WEB_PRIVACY_POLICY_SHOW = "web_privacy_policy_show";
        String WEB_TERM_OF_SERVER_SHOW = "web_term_of_server_show";
    }

    public interface UserAgreementEvents {
        String USER_AGREEMENT = "user_agreement";
        String USER_AGREEMENT_SHOW = "user_agreement_show";
        String CLICK_START_BUTTON = "click_start_button";
        String CLICK_EXIT_BUTTON = "click_exit_button";
        String CLICK_PRIVACY_POLICY = "click_privacy_policy";
        String CLICK_TERM_OF_SERVER = "click_term_of_server";
    }

    public interface LaunchVappEvents {
        String LAUNCH_VAPP = "launch_vapp";
        String LAUNCH_64BIT = "launch_64bit";
        String LAUNCH_32BIT = "launch_32bit";
        String LAUNCH_32BIT_PLUGIN = "launch_32bit_plugin";
        String PROXY_APP_LAUNCH_64BIT = "proxy_app_launch_64bit";
        String PROXY_APP_LAUNCH_32BIT = "proxy_app_launch_32bit";
        String PROXY_APP_LAUNCH_32BIT_PLUGIN = "proxy_app_launch_32bit_plugin";
    }

    public interface Plugin32BitEvents {
        /**
         * PLUGIN_32BIT_EVENT below holds the same value, so either constant yields an identical
         * string.
         */
        String PLUGIN_32BIT = "32bit_plugin";
        String INSTALL_DIALOG_SHOW = "install_dialog_show";
        String INSTALL_DIALOG_CLOSE = "install_dialog_close";
        String INSTALL_DIALOG_CLICK_INSTALL = "install_dialog_click_install";
        String PLUGIN_32BIT_EVENT = "32bit_plugin";
        String LAUNCH_SUCCESS = "launch_success";
        String LAUNCH_FAILURE = "launch_failure";
    }

    public interface ShareEvents {
        String SHARE = "SHARE";
        String CLICK_SHARE_BUTTON = "click_share_button";
        String FIXED_ENTRANCE_CHANNEL_CLICK = "fixed_entrance_channel_click";
        String SHARE_DIALOG_SHOW = "share_dialog_show";
        String INVITE_MORE_FRIENDS_CLICK = "invite_more_friends_click";
        String SHARE_CHANNEL = "share_channel";
    }

    public interface ServiceAliveRecordEvents {
        String SERVICE_ALIVE_RECORD = "service_alive_record";
    }

    public interface FeedbackEvents {
        String FEEDBACK = "FEEDBACK";
        String MAIN_FEEDBACK_CLICK = "main_feedback_click";
        String SELF_FEEDBACK_CLICK = "self_feedback_click";
        String FEEDBACK_BY_EMAIL = "feedback_by_email";
        String FEEDBACK_SUBMIT = "feedback_submit";
        String GZ_FEEDBACK_CLICK = "gz_feedback_click";
        String FAQ_CLICK = "faq_click";
    }

    public interface MainClickEvents {
        String MAIN_CLICK = "main_click";
        String MAIN_APP_ITEM_CLICK = "main_app_item_click";
        String MAIN_ADD_ITEM_CLICK = "main_add_item_click";
        String MAIN_APP_ITEM_UPDATE = "main_app_item_update";
    }

    public interface SidebarEvents {
        String SIDEBAR = "sidebar";
        String SIDEBAR_SHOW = "sidebar_show";
        String SIDEBAR_CLICK_FEEDBACK = "sidebar_click_feedback";
        String SIDEBAR_CLICK_SHARE = "sidebar_click_share";
        String SIDEBAR_CLICK_FIVE_STAR = "sidebar_click_five_star";
        String SIDEBAR_WEB_PRIVACY_POLICY_SHOW = "sidebar_web_privacy_policy_show";
        String SIDEBAR_WEB_TERM_OF_SERVER_SHOW = "sidebar_web_term_of_server_show";
        String SIDEBAR_CLICK_UPGRADE = "sidebar_click_upgrade";
        String FAQ_GP_ENTRANCE_SHOW = "faq_gp_entrance_show";
        String FAQ_GP_ENTRANCE_CLICK = "faq_gp_entrance_click";
        String SIDEBAR_CLICK_FAQ = "sidebar_click_faq";
        String SIDEBAR_CLICK_GOOGLE_ACCOUNTS = "sidebar_click_google_accounts";
    }

    public interface UninstallEvents {
        String UNINSTALL_VAPP_NEW = "uninstall_vapp_new";
        String CLONE_APK = "clone_apk";
        String UNINSTALL_GOOGLEPLAY = "uninstall_googleplay";
    }

    public interface InstallEvents {
        String INSTALL_VAPP_NEW = "install_vapp_new";
        String CLONE_APK = "clone_apk";
        String INSTALL_GOOGLEPLAY = "install_googleplay";
        String PROXY_APP_INSTALL = "proxy_app_install";
    }

    public interface ShortcutEvents {
        String SHORTCUT = "shortcut";
        String CREATE_SHORTCUT = "create_shortcut";
        String LAUNCH_SHORTCUT = "launch_shortcut";
    }

    public interface ServiceAliveEvents {
        String SERVICE_ALIVE = "service_alive";
        String SERVICE = "service";
    }

    private StatisticsSender() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized so that two threads calling first at the same time still create only one
     * instance and one executor.
     */
    public static synchronized StatisticsSender getInstance() {
        if (instance == null) {
            instance = new StatisticsSender();
        }
        return instance;
    }

    /**
     * Drops the event with an error log when either string is null or empty, since
     * TextUtils.isEmpty covers both cases. Otherwise it enqueues a ReportSender with no extra
     * data. isOnBackgroundThread is only passed through to ReportSender.
     */
    public void sendStatistics(String appId, String type, boolean isOnBackgroundThread) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(type)) {
            Logger2.E(TAG, "sendNormalStatistics error!!, type:" + appId + " action:" + type);
            return;
        }
        Logger2.I(TAG, "send type", appId + " action :" + type);
        enqueue(new ReportSender(type, appId, isOnBackgroundThread));
    }

    /**
     * Also rejects a null or zero-length expands array. The elements themselves are not checked,
     * so null or empty entries are enqueued as given.
     */
    public void sendStatisticsWithExpands(String appId, String type, String[] expands, boolean isOnBackgroundThread) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(type)|| expands == null || expands.length <= 0) {
            Logger2.E(TAG, "sendNormalStatistics error!!, type:" + appId + " action:" + type);
            return;
        }
        // The joined string is used only for the log. Each element is followed by a bar, so
        // {"a","b"} logs as expands:a|b|, while the array itself goes unchanged to ReportSender.
        StringBuilder expand = new StringBuilder();
        expand.append("expands:");
        for (String s : expands) {
            expand.append(s).append("|");
        }
        Logger2.I(TAG, "send type", appId + " action :" + type + "," + expand.toString());
        enqueue(new ReportSender(type, appId, expands, isOnBackgroundThread));
    }

    /**
     * Same checks as sendStatisticsWithEx1, plus a scan of pendingTasks through isNotDuplicate. An
     * event that matches a queued one is refused instead of queued a second time.
     */
    public void sendCheckedStatisticsWithEx1(String appId, String type, String extra, boolean isOnBackgroundThread) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(extra) ||
                !isNotDuplicate(type, appId, extra)) {
            Logger2.E(TAG, "sendNormalStatistics error!!, type:" + appId + " action:" + type + " ex1 :" + extra);
            // startWorker runs even on rejection, so the matching task already in the queue gets
            // another send attempt right away if the worker is idle. An empty queue makes this a
            // logged no-op.
            startWorker();
            return;
        }
        Logger2.I(TAG, "send type", appId + " action :" + type + " ex1 :" + extra);
        enqueue(new ReportSender(type, appId, extra, isOnBackgroundThread));
    }

    /**
     * Unchecked variant: identical events are enqueued as separate tasks and each is sent.
     */
    public void sendStatisticsWithEx1(String appId, String type, String extra, boolean isOnBackgroundThread) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(extra)) {
            Logger2.E(TAG, "sendNormalStatistics error!!, type:" + appId + " action:" + type + " ex1 :" + extra);
            return;
        }
        Logger2.I(TAG, "send type", appId + " action :" + type + " ex1 :" + extra);
        enqueue(new ReportSender(type, appId, extra, isOnBackgroundThread));
    }

    /* 取消重复的事件 */
    private boolean isNotDuplicate(String appId, String type, String extra) {
        // Linear scan over the live list. It returns false at the first task whose getAppId,
        // getType and getExtra equal this method's appId, type and extra parameters, in that
        // order, and returns true otherwise, including when the list is empty.
        boolean ret = true;
        for (int i = 0; i < pendingTasks.size(); i++) {
            // The cast relies on every queued task being a ReportSender, which holds for tasks
            // added through enqueue.
            ReportSender task = (ReportSender)pendingTasks.get(i);
            // equals is called on the argument extra, which the caller has already checked is
            // non-empty, so a null extra on a queued task simply fails to match.
            if (task.getAppId().equals(appId) && task.getType().equals(type) && extra.equals(task.getExtra())) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    private void enqueue(ReportSender task) {
        // Adding must come before startWorker, because startWorker skips submission when the list
        // is empty.
        pendingTasks.add(task);
        startWorker();
    }


    /**
     * Neither non-submitting branch does more than log. Tasks added while a run is working are
     * left for that run's second pass or for the callback it posts.
     */
    void startWorker() {
        if (!working) {
            if (pendingTasks.isEmpty()) {
                Logger2.I(TAG, "type list is empty.");
            } else {
                executor.execute(this);
            }
        } else {
            Logger2.I(TAG, "work thread already started.", pendingTasks.size());
        }
    }

    /**
     * Calls send on each task in a snapshot of the list and removes those that succeed. It returns
     * true only when every task tried succeeded, so an empty list yields true. A failed task stays
     * queued and does not stop the loop, so later tasks are still tried.
     */
    private boolean removeCompletedTasks() {
        boolean result = true;
        for(ReportTask task : pendingTasks) {
            if(task.send()) {
                pendingTasks.remove(task);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Backoff state, changed only inside run through resetDelay and nextDelay. It persists between
     * runs, so consecutive failing runs wait longer and longer.
     */
    private long delay;

    private void resetDelay() {
        // Called only after a fully successful pass, so the next failure restarts the backoff at
        // its first step.
        delay = 0;
    }

    private long nextDelay() {
        // Each failing run adds 300000 (5*60*1000, five minutes in milliseconds). The first
        // failure waits 300000, the second 600000, and so on.
        delay += 5 * 60 *1000L;
        // The returned wait is capped at 7200000 (120 minutes). From the 24th consecutive failure
        // onward, delay reaches or passes the cap and the cap is returned, though delay itself
        // keeps growing until resetDelay.
        if(delay < 120 * 60 * 1000L) {
            return delay;
        } else {
            return 120 * 60 * 1000L;
        }
    }

    @Override
    public void run() {
        // The thread id and queue size in this log, and the matching end log, let interleaved runs
        // be told apart.
        Logger2.I(TAG, "start work thread", Thread.currentThread().getId(), pendingTasks.size());
        // Set on the executor thread, so until this line startWorker can still submit another run,
        // which the single-thread executor queues behind this one.
        working = true;

        // The first pass sees only the snapshot taken when it starts.
        boolean sent = removeCompletedTasks();
        // A second pass happens only if the first fully succeeded and tasks remain, meaning they
        // were added during the first pass. After a failure, the pending tasks simply wait for the
        // backoff.
        if(sent && !pendingTasks.isEmpty()) {
            sent = removeCompletedTasks();
        }

        // Any failure in the last pass leaves delay untouched, so nextDelay below keeps building
        // on the previous wait.
        if (sent) {
            resetDelay();
        }

        // The retry is scheduled on the main thread instead of sleeping here, so the executor
        // thread is released and the follow-up goes back through startWorker's checks. A full
        // success rechecks after only 5; a failure waits for nextDelay.
        MainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is resubmitted when the queue has drained, so an idle sender schedules
                // no further work until another event is enqueued.
                if(!pendingTasks.isEmpty()) {
                    startWorker();
                }
            }
        }, sent ? 5 : nextDelay());

        // Cleared only after the follow-up is posted, which lets startWorker submit new runs from
        // here on.
        working = false;

        Logger2.I(TAG, "end work thread", Thread.currentThread().getId(), pendingTasks.size(), sent);
    }
}
