// Replacement of the app's own backend for runs and tests: the module answers. Each module of the
// envelope is answered from its parameters, the envelope's base fields and the kept data
// (stubs/backend-data/backend.json) as {errno, msg, data}; errno 0 is success, the others are
// 400 bad request, 401 not logged in, 404 unknown module / missing data / unknown offer and
// 1401 redeem code refused. Redeem codes are always refused and no user is ever VIP here.
package com.weldevia.backend;

import com.weldevia.framework.utils.StringEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class BackendModules {

    private static final int DEFAULT_PAGE_SIZE = 20;

    private final BackendServer server;
    private final JSONObject data;
    // uid -> token of the accounts signed in through loginOrRegByHuaweiAccount.
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger feedbackCount = new AtomicInteger();
    private final AtomicInteger crashCount = new AtomicInteger();

    BackendModules(BackendServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    JSONObject answer(String name, JSONObject params, JSONObject envelope) throws JSONException {
        switch (name) {
            case "googleServiceList":
                return googleServiceList(params);
            case "getGlobalConfig":
                return section("global_config");
            case "getCommonAdConfig":
                return commonAdConfig(params);
            case "getSubscriptionLife":
                return subscriptionLife();
            case "getSimulatorConfig":
                return simulatorConfig(params);
            case "getUpdateConfig":
                return section("update");
            case "getGuojiShareConfig":
                return section("share_config");
            case "thirdAdConfig":
                return section("third_ad_config");
            case "getPermissionDialogControl":
                return permissionControl();
            case "getGooglePlayControl":
                return section("google_play_control");
            case "getCloneAppSelfUpdateList":
                return section("clone_app_self_update");
            case "getSpecial":
                return special(envelope);
            case "vaSolution":
                return section("va_solution");
            case "getRecommendJump":
                return section("recommend_jump");
            case "getRecommendAppList":
                return recommendAppList();
            case "getRecommendAdList":
                return recommendAdList(params);
            case "getNormalAdList":
                return normalAdList(params);
            case "uploadClickInfo":
                return click(params, envelope);
            case "uploadUserFeedback":
                return feedback(params, envelope);
            case "crashLog":
                return crash(params, envelope);
            case "loginOrRegByHuaweiAccount":
                return loginOrReg(params);
            case "getUserInfo":
                return userInfo(params);
            case "userExchangeCode":
                return exchangeCode(params);
            default:
                return error(404, "unknown module " + name);
        }
    }

    static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    private static JSONObject ok(Object value) throws JSONException {
        return new JSONObject().put("errno", 0).put("msg", "ok").put("data", value);
    }

    private static JSONObject error(int errno, String msg) throws JSONException {
        return new JSONObject().put("errno", errno).put("msg", msg);
    }

    /**
     * A kept object or array as it is, its /files/ values made into addresses on the server.
     */
    private JSONObject section(String key) throws JSONException {
        Object value = data.opt(key);
        return value == null ? error(404, "no " + key + " kept") : ok(resolved(value));
    }

    private Object resolved(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            for (String key : keys((JSONObject) value)) {
                copy.put(key, resolved(((JSONObject) value).get(key)));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                copy.put(resolved(((JSONArray) value).get(i)));
            }
            return copy;
        }
        return value instanceof String ? server.resolve((String) value) : value;
    }

    /**
     * {android_version, bit} -> the Google apps for that bitness and Android version.
     */
    private JSONObject googleServiceList(JSONObject params) throws JSONException {
        JSONArray services = data.optJSONArray("google_services");
        if (services == null) {
            return error(404, "no google_services kept");
        }
        int bit = params.optInt("bit", 64);
        String version = params.optString("android_version");
        int major = version.matches("\\d+.*") ? Integer.parseInt(version.replaceAll("^(\\d+).*", "$1")) : -1;
        JSONArray list = new JSONArray();
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            JSONArray bits = service.optJSONArray("bits");
            boolean bitFits = bits == null;
            for (int j = 0; bits != null && j < bits.length(); j++) {
                bitFits |= bits.optInt(j) == bit;
            }
            if (bitFits && major >= service.optInt("min_android")) {
                list.put(new JSONObject()
                        .put("packageName", service.optString("packageName"))
                        .put("apkUrl", server.resolve("/files/" + service.optString("file")))
                        .put("appVer", service.optLong("appVer")));
            }
        }
        return ok(list);
    }

    /**
     * {type:[...]} -> data{type:{is_show, ads_priority, show_interval, new_user_avoid_time}} for
     * each requested type that is kept.
     */
    private JSONObject commonAdConfig(JSONObject params) throws JSONException {
        JSONObject kept = data.optJSONObject("ad_config");
        JSONArray types = params.optJSONArray("type");
        if (kept == null || types == null) {
            return error(kept == null ? 404 : 400, kept == null ? "no ad_config kept" : "no type");
        }
        JSONObject result = new JSONObject();
        for (int i = 0; i < types.length(); i++) {
            JSONObject config = kept.optJSONObject(types.optString(i));
            if (config != null) {
                result.put(types.optString(i), resolved(config));
            }
        }
        return ok(result);
    }

    /**
     * Read by the app as {code, message, data}, not by errno.
     */
    private JSONObject subscriptionLife() throws JSONException {
        JSONObject kept = data.optJSONObject("subscription_life");
        if (kept == null) {
            return new JSONObject().put("code", 404).put("message", "no subscription_life kept");
        }
        return new JSONObject().put("code", 0).put("message", "ok").put("data", resolved(kept));
    }

    /**
     * {int_id} -> the device profile with that id, or the first one.
     */
    private JSONObject simulatorConfig(JSONObject params) throws JSONException {
        JSONArray configs = data.optJSONArray("simulator_configs");
        if (configs == null || configs.length() == 0) {
            return error(404, "no simulator_configs kept");
        }
        int id = params.optInt("int_id");
        for (int i = 0; i < configs.length(); i++) {
            if (configs.getJSONObject(i).optInt("int_id") == id) {
                return ok(resolved(configs.getJSONObject(i)));
            }
        }
        return ok(resolved(configs.getJSONObject(0)));
    }

    private JSONObject permissionControl() throws JSONException {
        JSONObject kept = data.optJSONObject("permission_control");
        if (kept == null) {
            return error(404, "no permission_control kept");
        }
        JSONArray list = new JSONArray();
        for (String pkg : keys(kept)) {
            list.put(new JSONObject().put("app_package_name", pkg).put("permission", kept.optString(pkg)));
        }
        return ok(list);
    }

    /**
     * is_special is true for the device ids (envelope "mid") listed in special_mids.
     */
    private JSONObject special(JSONObject envelope) throws JSONException {
        JSONArray mids = data.optJSONArray("special_mids");
        String mid = envelope.optString("mid");
        boolean special = false;
        for (int i = 0; mids != null && i < mids.length(); i++) {
            special |= !mid.isEmpty() && mid.equals(mids.optString(i));
        }
        return ok(new JSONObject().put("is_special", special));
    }

    private static String offerId(String pkg) {
        return "offer_" + StringEncoder.hash(pkg).substring(0, 12);
    }

    /**
     * One gallery entry of the data as the app's AppInfo.
     */
    private JSONObject appInfo(JSONObject entry) throws JSONException {
        String pkg = entry.optString("pkg_name");
        String icon = server.resolve("/files/icon/" + pkg + ".png");
        return new JSONObject()
                .put("offer_id", offerId(pkg))
                .put("icon_url", icon)
                .put("recommend_img_url", icon)
                .put("pkg_name", pkg)
                .put("pkg_title", entry.optString("pkg_title"))
                .put("preview_url", "https://play.google.com/store/apps/details?id=" + pkg)
                .put("jump_url", "")
                .put("impression_url", "")
                .put("category", entry.optString("category"))
                .put("file_size_bytes", entry.optString("file_size_bytes"))
                .put("rating_average", entry.optString("rating_average"))
                .put("is_recommend", entry.optBoolean("is_recommend"))
                .put("ad_source", data.optString("gallery_ad_source"));
    }

    /**
     * Gallery entries of the category (all when null), only the recommended ones if asked.
     */
    private List<JSONObject> gallery(String category, boolean recommendedOnly) throws JSONException {
        JSONArray kept = data.optJSONArray("gallery");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; kept != null && i < kept.length(); i++) {
            JSONObject entry = kept.getJSONObject(i);
            if ((category == null || category.equals(entry.optString("category")))
                    && (!recommendedOnly || entry.optBoolean("is_recommend"))) {
                list.add(entry);
            }
        }
        return list;
    }

    private JSONObject recommendAppList() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject entry : gallery(null, true)) {
            JSONObject app = appInfo(entry);
            list.put(new JSONObject()
                    .put("packageName", app.getString("pkg_name"))
                    .put("appName", app.getString("pkg_title"))
                    .put("iconUrl", app.getString("icon_url")));
        }
        return ok(list);
    }

    /**
     * {category} -> the recommended apps of "game" or "application".
     */
    private JSONObject recommendAdList(JSONObject params) throws JSONException {
        String category = params.optString("category");
        if (category.isEmpty()) {
            return error(400, "no category");
        }
        JSONArray list = new JSONArray();
        for (JSONObject entry : gallery(category, true)) {
            list.put(appInfo(entry));
        }
        return ok(list);
    }

    /**
     * {page (from 1), size, category} -> data{list: that page of the category's apps}; a page past
     * the end has an empty list.
     */
    private JSONObject normalAdList(JSONObject params) throws JSONException {
        String category = params.optString("category");
        if (category.isEmpty()) {
            return error(400, "no category");
        }
        int size = params.optInt("size") > 0 ? params.optInt("size") : DEFAULT_PAGE_SIZE;
        int page = Math.max(params.optInt("page", 1), 1);
        List<JSONObject> all = gallery(category, false);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            list.put(appInfo(all.get(i)));
        }
        return ok(new JSONObject().put("list", list).put("page", page).put("total", all.size()));
    }

    /**
     * A click on a gallery app: kept when its offer_id is one the gallery gives out.
     */
    private JSONObject click(JSONObject params, JSONObject envelope) throws JSONException {
        String offer = params.optString("offer_id");
        for (JSONObject entry : gallery(null, false)) {
            if (offerId(entry.optString("pkg_name")).equals(offer)) {
                server.clicks.add(new JSONObject(params.toString()).put("mid", envelope.optString("mid")));
                return ok(new JSONObject());
            }
        }
        return error(404, "unknown offer " + offer);
    }

    /**
     * Kept with a new id, which is the reply's data (the app sends it on with the feedback log).
     */
    private JSONObject feedback(JSONObject params, JSONObject envelope) throws JSONException {
        if (params.optString("message").trim().isEmpty()) {
            return error(400, "empty message");
        }
        String id = "feedback-" + feedbackCount.incrementAndGet();
        server.feedbacks.add(new JSONObject(params.toString()).put("id", id).put("mid", envelope.optString("mid")));
        return ok(id);
    }

    /**
     * Kept with a new id; data is the JSON text {"result": id}, as CrashHandler reads it.
     */
    private JSONObject crash(JSONObject params, JSONObject envelope) throws JSONException {
        if (params.optString("LOGCAT").trim().isEmpty()) {
            return error(400, "empty LOGCAT");
        }
        String id = "crash-" + crashCount.incrementAndGet();
        server.crashes.add(new JSONObject(params.toString()).put("id", id).put("mid", envelope.optString("mid")));
        return ok(new JSONObject().put("result", id).toString());
    }

    /**
     * {union_id, authorization_code, display_name, gender, age_range} -> data{uid, token,
     * display_name}; the uid follows from the union id, each sign-in gets a new token.
     */
    private JSONObject loginOrReg(JSONObject params) throws JSONException {
        String unionId = params.optString("union_id");
        String authCode = params.optString("authorization_code");
        if (unionId.isEmpty() || authCode.isEmpty()) {
            return error(400, "no union_id or authorization_code");
        }
        String uid = "u" + StringEncoder.hash(unionId).substring(0, 15);
        String token = StringEncoder.hash(uid + ":" + authCode + ":" + System.nanoTime());
        tokens.put(uid, token);
        return ok(new JSONObject().put("uid", uid).put("token", token).put("display_name", params.optString("display_name")));
    }

    private boolean signedIn(JSONObject params) {
        String token = tokens.get(params.optString("uid"));
        return token != null && token.equals(params.optString("token"));
    }

    /**
     * {uid, token} -> data{is_vip, has_used_exchange_code, vip_end_time, system_time}; no user is
     * VIP here and no code was ever redeemed.
     */
    private JSONObject userInfo(JSONObject params) throws JSONException {
        if (!signedIn(params)) {
            return error(401, "not logged in");
        }
        return ok(new JSONObject()
                .put("is_vip", false)
                .put("has_used_exchange_code", false)
                .put("vip_end_time", 0)
                .put("system_time", System.currentTimeMillis()));
    }

    /**
     * {uid, token, code}: every code is refused.
     */
    private JSONObject exchangeCode(JSONObject params) throws JSONException {
        if (!signedIn(params)) {
            return error(401, "not logged in");
        }
        if (params.optString("code").trim().isEmpty()) {
            return error(400, "empty code");
        }
        return error(1401, "redeem code not valid");
    }
}
