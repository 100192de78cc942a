/*
 * Sends a shared block of device fields plus each module's JSON to a backend and hands every
 * module its part of the reply. The device fields are built once as JSON text when the class
 * loads. Each post copies that text, stamps the time, and nests each module's data under its name
 * in "modules". The result is passed through StringEncoder.encrypt and toBase64 and posted as a
 * form field to a URL whose token is derived from that same string. The reply is decoded back the
 * same way and, only when errno is 0, its "modules" object goes to the callers. Async methods post
 * on a background thread and call back on the main thread; the others block the calling thread.
 */
package com.weldevia.android.config.remote;

import android.os.Build;
import android.text.TextUtils;

import com.weldevia.android.base.AppConfig;
import com.weldevia.android.util.CpuUtils;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.android.util.MemoryUtils;
import com.weldevia.android.util.StorageUtils;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.SizeUtils;
import com.weldevia.framework.utils.StringEncoder;
import com.weldevia.framework.function.CollectionUtils;
import com.weldevia.framework.utils.log.Logger2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleReporter {
    /**
     * Created on first use by getHttpClient, then shared by every request this class sends.
     */
    private static OkHttpClient httpClient = null;

    private static ModuleReporter instance = null;

    private static final String TAG = "HttpClient";

    /**
     * Set only by the static block; buildBaseObject parses a fresh copy each time, so the per-post
     * "t" stamp never changes this text.
     */
    private static String baseJson;
    
    static {
        // Runs once, on first use of the class; a JSONException leaves baseJson unset and is only
        // logged.
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("appVer", 51);
            json.put("channel", AppConfig.appDirName);
            json.put("mid", DeviceInfo.getUid());
            json.put("mid2", DeviceInfo.getUid2());
            json.put("mid3", DeviceInfo.getUid3());
            json.put("cpu_id", CpuUtils.getCpuId());
            json.put("ram_size", MemoryUtils.getRamSize());
            // ROM size is stored as SizeUtils formats it, while RAM size goes in as MemoryUtils
            // returns it.
            json.put("rom_size", SizeUtils.formatSize(StorageUtils.getRomSize()));
            json.put("lang", AppConfig.languageCode);
            json.put("user_country", AppConfig.countryCode);
            json.put("area", "apse");
            baseJson = json.toString();
        } catch (JSONException e) {
            Logger2.error(ModuleReporter.TAG, e);
        }
    }

    private ModuleReporter() {}

    /**
     * The instance holds no fields of its own; all shared state is static.
     */
    public static ModuleReporter getInstance() {
        if (instance == null) {
            instance = new ModuleReporter();
        }
        return instance;
    }

    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * The server call runs off the main thread; onResult then runs on the main thread with success
     * true only when a modules object came back, and data is that object's entry under this
     * module's name, or null if it has none. A null module gets no callback.
     */
    public void reportAsync(final ReportModule module) {
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject object = postModule(module);
                if (module != null) {
                    MainHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = object != null ? object.optJSONObject(module.getModuleName()) : null;
                            module.onResult(object != null, data);
                        }
                    });
                }
            }
        });
    }

    private JSONObject postModule(ReportModule module) {
        return postModules(CollectionUtils.listOf(module));
    }

    /**
     * Blocks the calling thread for the whole round trip, returns the server's whole modules
     * object rather than this module's entry, and never calls onResult.
     */
    public JSONObject reportModule(ReportModule module) {
        if (module != null) {
            List<ReportModule> modules = new ArrayList<>(1);
            modules.add(module);
            return postModules(modules);
        } else {
            Logger2.error(TAG, new Object[]{"shit, module is null"});
        }
        return null;
    }

    /**
     * Same as the single-module form, but each listed module is called back in order, each reading
     * its own name's entry from the one shared reply.
     */
    public void reportAsync(final List<ReportModule> modules) {
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject object = postModules(modules);
                if (modules != null) {
                    MainHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (ReportModule module : modules) {
                                JSONObject data = object != null ? object.optJSONObject(module.getModuleName()) : null;
                                module.onResult(object != null, data);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports only whether the status was 2xx and discards the body; any exception, network
     * failures included, gives false.
     */
    public boolean sendRequest(Request request) {
        try {
            Response response = getHttpClient().newCall(request).execute();
            boolean successful = response.isSuccessful();
            // Closing hands the connection back to the client's pool.
            response.close();
            if (successful) {
                return true;
            }
        } catch (Throwable e) {
            Logger2.warn(ModuleReporter.TAG, e);
        }
        return false;
    }

    /**
     * Returns null on an empty list, a payload build failure, a non-2xx or empty reply, a reply
     * that fails to decode or parse, or an errno other than 0. Modules with an empty name or null
     * data are logged and left out, while the post still goes out with the rest.
     */
    private JSONObject postModules(List<ReportModule> modules) {
        if (CollectionUtils.isNullOrEmpty(modules)) {
            Logger2.error(TAG, new Object[]{"shit, module list is empty"});
            return null;
        }
        // If this is null, the put below throws inside the try, so the method logs and returns
        // null.
        JSONObject baseObject = buildBaseObject();
        try {
            JSONObject modulesObject = new JSONObject();
            for (ReportModule module :
                    modules) {
                // getModuleData is called up to three times per module here, so any work it does
                // runs that many times.
                if (!TextUtils.isEmpty(module.getModuleName())) {
                    if (module.getModuleData() != null) {
                        modulesObject.put(module.getModuleName(), module.getModuleData());
                        Logger2.debug(TAG, new Object[]{module.getModuleName(), module.getModuleData().toString()});
                    } else {
                        Logger2.error(TAG, new Object[]{String.format("shit, module %s post null object", module.getModuleName())});
                    }
                } else {
                    Logger2.error(TAG, new Object[]{String.format("shit, module %s got empty moduleName", module.getClass().getSimpleName())});
                }
            }
            baseObject.put("modules", modulesObject);
        }  catch (Throwable throwable) {
            Logger2.error(TAG, "shit, construct post data failed, module list: " + modules.toString(), throwable);
            return null;
        }
        // The form's "data" field and the URL token must both come from this exact string.
        String data = StringEncoder.toBase64(StringEncoder.encrypt(baseObject.toString()));
        String token = buildToken(data);
        // Swaps in Backend.baseUrl when one is set; otherwise the URL is used as formatted.
        String url = Backend.url(String.format(ApiUrls.TOKEN_URL, token));
        FormBody formBody = new FormBody.Builder().add("data", data).build();
        Request request = new Request.Builder().url(url).post(formBody).build();

        try {
            Response response = getHttpClient().newCall(request).execute();
            // The body is read before the status check so a failed reply can be logged with its
            // text.
            String responseStr = response.body().string();
            if (!response.isSuccessful() || TextUtils.isEmpty(responseStr)) {
                Logger2.error(TAG, new Object[]{"post failed, responseCode:" + response.code() + " str:" + responseStr});
                return null;
            }

            try {
                // A null decode ends the call with null and no log line.
                byte[] responseBody = StringEncoder.fromBase64(responseStr);
                if (responseBody == null) {
                    return null;
                }
                responseBody = StringEncoder.decrypt(responseBody);
                responseStr = new String(responseBody);
                Logger2.debug(ModuleReporter.TAG, "response str: " + responseStr);
                JSONObject json = new JSONObject(responseStr);
                // A missing errno reads as -1, so only an explicit 0 counts as success.
                boolean success = json.optInt(ReportKeys.ERRNO_KEY, -1) == 0;
                Logger2.debug(TAG, new Object[]{String.format("success to get result from server, errno=%d, msg=%s", json.optInt("errno", -1), json.optString("msg"))});
                return success ? json.optJSONObject("modules") : null;
            } catch (Throwable e) {
                Logger2.error(TAG, "invalid response: ", e);
            }
        } catch (Throwable e) {
            Logger2.error(TAG, "post failed becoz of unknown reason", e);
        }
        return null;
    }

    /**
     * Returns null if baseJson cannot be parsed or the put fails; "t" is the current time in
     * milliseconds.
     */
    public static JSONObject buildBaseObject() {
        try {
            JSONObject object = new JSONObject(baseJson);
            object.put("t", System.currentTimeMillis());
            return object;
        }  catch (Throwable throwable) {
            Logger2.warn(TAG, "build base object failed", throwable);
        }
        return null;
    }

    /**
     * Blocking form of the list post: every module's onResult runs on the calling thread, and the
     * return is true only when a modules object came back.
     */
    public boolean reportModules(List<ReportModule> modules) {
        JSONObject result = postModules(modules);
        boolean success = result != null;
        if (modules != null) {
            for (ReportModule module : modules) {
                module.onResult(result != null,
                        result != null ? result.optJSONObject(module.getModuleName()) : null
                );
            }
        }
        return success;
    }

    // The token is a salted hash of the payload's hash.
    private static String buildToken(String payload) {
        // The fixed strings wrap the inner hash before the outer hash, so the same payload always
        // yields the same token.
        return StringEncoder.hash("sample"
                + StringEncoder.hash(payload)
                + "crew");
    }

    /**
     * Returns the body text on a 2xx status, null otherwise or on any exception; string() reads
     * the body to its end and closes it.
     */
    public String executeForBody(Request request) {
        try {
            Response response = getHttpClient().newCall(request).execute();
            String body = response.body().string();
            if (response.isSuccessful()) {
                return body;
            }
        } catch (Throwable e) {
            Logger2.warn(ModuleReporter.TAG, e);
        }
        return null;
    }

    /**
     * The one setting that holds the backend's base address, read by every sender of the app's
     * backend (this class, ReportSender, LogUploader). Kept apart from ModuleReporter so that it
     * can be set before ModuleReporter's static set-up runs.
     */
    public static class Backend {
        /**
         * Scheme, host and port of the backend, e.g. "http://127.0.0.1:40123". Null keeps the
         * hosts the code names; runs and tests point it at the local backend.
         */
        public static volatile String baseUrl = null;

        /**
         * Moves an address of the backend onto baseUrl, keeping its path and query.
         */
        public static String url(String url) {
            // An unparsable baseUrl is treated the same as null.
            HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
            HttpUrl target = HttpUrl.parse(url);
            // If either address fails to parse, the input is returned unchanged.
            if (base == null || target == null) {
                return url;
            }
            return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
        }
    }

    /**
     * TOKEN_URL takes the token through its single %s.
     */
    public interface ApiUrls {
        String TOKEN_URL = "https://api2.app.example/api?token=%s";
        String UPDATE_URL = "https://api2.app.example/api/update";
    }
}
