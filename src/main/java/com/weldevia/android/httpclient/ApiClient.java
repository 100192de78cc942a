/*
 * Sends batches of api modules to one server endpoint and returns the server's per-module replies.
 * Each module's params go under its name in a "modules" object, inside a base object of device and
 * app fields. That object is compressed, encoded, posted as the form field "data", and signed by a
 * token in the URL. The reply is decoded, decompressed and parsed, and its "modules" object is
 * used only when "errno" is 0. The async methods post on a background thread and call each
 * module's onResult on the main thread, while fetchModulesSync does both on the caller's thread.
 * The base fields are captured once in the static block, and the singleton and the OkHttpClient
 * are created lazily and shared.
 */
package com.weldevia.android.httpclient;

import android.os.Build;
import android.text.TextUtils;

import com.weldevia.android.base.AppConfig;
import com.weldevia.android.util.CpuUtils;
import com.weldevia.android.util.DeviceIdUtils;
import com.weldevia.android.util.MemoryUtils;
import com.weldevia.android.util.StorageUtils;
import com.weldevia.framework.utils.CodecUtils;
import com.weldevia.framework.utils.SizeUtils;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.function.CollectionUtils;
import com.weldevia.framework.utils.log.Logger2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts api modules to the server in one encoded request and hands each module its part of the result.
 */
public class ApiClient {
    private static final String TAG = "HttpClient";
    /**
     * JSON text of the device and app fields, set once by the static block. buildBaseObject parses
     * it for each request, so adding "t" and "modules" never changes this shared text.
     */
    private static String sBaseParams;

    /**
     * One client for every request made here, created on first use by getHttpClient.
     */
    private static OkHttpClient sHttpClient;

    private static ApiClient sInstance;

    private ApiClient() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ApiClient getInstance() {
        if (sInstance == null) {
            sInstance = new ApiClient();
        }
        return sInstance;
    }

    public static OkHttpClient getHttpClient(){
        if(sHttpClient == null){
            // Uses OkHttp's default settings; postModules, executeRequest and fetchResponseBody
            // all go through this client.
            sHttpClient = new OkHttpClient();
        }
        return sHttpClient;
    }

    /**
     * Posts the module in the background and passes its result to the module's onResult.
     *
     * @param module
     *         the api module that supplies the params and receives the result
     */
    public void fetchModuleAsync(final ApiModule module) {
        // The blocking network call runs here, off the main thread; only the callback is posted
        // back.
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject modulesResult = postModule(module);
                // A null module gets no callback.
                if (module != null) {
                    MainHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject resul = null;
                            if (modulesResult != null) {
                                // Picks out this module's own reply by its name; it is null when
                                // the server sent no object under that name.
                                resul = modulesResult.optJSONObject(module.getModuleName());
                            }
                            // The first argument reflects the whole request, so a module can get
                            // succ true with a null result.
                            module.onResult((modulesResult != null), resul);
                        }
                    });
                }
            }
        });
    }

    private JSONObject postModule(ApiModule module) {
        // Wraps the single module in a one-element list so it takes the same batch path.
        List<ApiModule> modules = CollectionUtils.listOf(module);
        JSONObject modulesResult = postModules(modules);
        return modulesResult;
    }

    /**
     * Blocks on the caller's thread, returns the whole "modules" object rather than this module's
     * part, and never calls onResult.
     */
    public JSONObject fetchModuleSync(ApiModule module){
        if(module != null){
            List<ApiModule> moduleList = new ArrayList<ApiModule>(1);
            moduleList.add(module);
            return postModules(moduleList);
        }
        Logger2.e(TAG, "shit, module is null");
        return null;
    }

    /**
     * Posts several modules in one request in the background.
     *
     * @param modules
     *         the api modules to post
     */
    public void fetchModulesAsync(final List<ApiModule> modules) {
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject modulesResult = postModules(modules);
                if(modules != null) {
                    MainHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Callbacks run in list order, including for modules that postModules
                            // left out of the request.
                            for (ApiModule module :
                                    modules) {
                                JSONObject resul = null;
                                if (modulesResult != null) {
                                    resul = modulesResult.optJSONObject(module.getModuleName());
                                }
                                module.onResult((modulesResult != null), resul);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only for a successful HTTP status; the body is ignored, and any exception is
     * logged and yields false.
     */
    public boolean executeRequest(Request request) {
        boolean isSuccess = false;
        try {
            Response response = getHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                isSuccess = true;
            }
            response.close();
        } catch (Throwable e) {
            Logger2.w(TAG, e);
        }
        return isSuccess;
    }

    /**
     * Returns null for an empty list, a failure while building the payload, a non-success status,
     * an empty or undecodable body, or an errno other than 0.
     */
    private JSONObject postModules(List<ApiModule> modules) {
        if (CollectionUtils.isNullOrEmpty(modules)) {
            Logger2.e(TAG, "shit, module list is empty");
            return null;
        }

        JSONObject baseObject = buildBaseObject();
        try {
            JSONObject modulesParams = new JSONObject();
            // Modules with an empty name or null params are logged and left out, and the rest are
            // still sent. buildParams runs up to three times per module, so it must give the same
            // content each time.
            for (ApiModule apiModule : modules) {
                if (!TextUtils.isEmpty(apiModule.getModuleName())) {
                    if (apiModule.buildParams() != null) {
                        // A second module with the same name replaces the first one's params.
                        modulesParams.put(apiModule.getModuleName(), apiModule.buildParams());
                        Logger2.d(TAG, apiModule.getModuleName(),
                                apiModule.buildParams().toString());
                    } else {
                        Logger2.e(TAG, String
                                .format("shit, module %s post null object", apiModule.getModuleName
                                        ()));
                    }
                } else {
                    Logger2.e(TAG, String.format("shit, module %s got " +
                            "empty moduleName", apiModule.getClass().getSimpleName()));
                }
            }
            // The payload now looks like {"model":…,"t":…,"modules":{"getRecommendAppList":{}}}.
            baseObject.put("modules", modulesParams);
        } catch (Throwable e) {
            Logger2.e(TAG, "shit, construct post data failed, module list: " + modules
                    .toString(), e);
            return null;
        }

        // The token is derived from the same encoded string that goes in the body, so changing one
        // without the other breaks the match between URL and body.
        byte[] compressBytes = CodecUtils.compress(baseObject.toString());
        String keyStr = CodecUtils.encode(compressBytes);
        String url = String.format(ApiUrls.TOKEN_URL_FORMAT, signToken(keyStr));
        FormBody formBody = new FormBody.Builder()
                .add("data", keyStr).build();
        Request request = new Request.Builder().
                url(url)
                .post(formBody).build();

        JSONObject result = null;
        try {
            Response response = getHttpClient().newCall(request).execute();
            // The body is read before the status is checked so that the error log can include it.
            String responseStr = response.body().string();
            if (response.isSuccessful() && !TextUtils.isEmpty(responseStr)) {
                try {
                    byte[] ret = CodecUtils.decode(responseStr);
                    if (ret == null)
                        return null;
                    byte[] retStr = CodecUtils.decompress(ret);

                    String str = new String(retStr);
                    Logger2.d(TAG, "response str: " + str);
                    JSONObject content = new JSONObject(str);
                    // A missing errno reads as -1 and counts as failure; {"errno":0,"modules":{…}}
                    // yields that modules object.
                    boolean succ = content.optInt("errno", -1) == 0;
                    Logger2.d(TAG, String.format("success to get result from server, errno=%d, msg=%s",
                            content.optInt("errno", -1), content.optString("msg")));

                    if (succ) {
                        // With errno 0 but no "modules" object, result stays null and callers
                        // treat the request as failed.
                        result = content.optJSONObject("modules");
                    }
                } catch (Throwable e) {
                    Logger2.e(TAG, "invalid response: ", e);
                }
            } else {
                Logger2.e(TAG, "post failed, responseCode:"
                        + response.code() + " str:" + responseStr);
            }
        } catch (Throwable e) {
            Logger2.e(TAG, "post failed becoz of unknown reason" , e);
        }
        return result;
    }

    /**
     * Gives each request a fresh object parsed from sBaseParams, with "t" set to the current time
     * in milliseconds; returns null if parsing fails.
     */
    public static JSONObject buildBaseObject() {
        JSONObject baseObject = null;
        try {
            baseObject = new JSONObject(sBaseParams);
            baseObject.put("t", System.currentTimeMillis());
        } catch (Throwable e) {
            Logger2.w(TAG, "build base object failed", e);
            baseObject = null;
        }
        return baseObject;
    }

    /**
     * Unlike the async version, onResult runs on the caller's thread; the return value tells
     * whether a "modules" object came back.
     */
    public boolean fetchModulesSync(List<ApiModule> modules) {
        boolean isSuccess = false;
        JSONObject result = postModules(modules);
        if(modules != null) {
            for (ApiModule module :
                    modules) {
                JSONObject resul = null;
                if (result != null) {
                    resul = result.optJSONObject(module.getModuleName());
                }
                module.onResult((result != null), resul);
            }
        }
        if(result != null){
            isSuccess = true;
        }
        return isSuccess;
    }

    // Token: hash of the payload's hash wrapped in fixed prefix and suffix.
    private static String signToken(String keyStr) {
        StringBuilder originSign = new StringBuilder();
        originSign.append("SIGN_PREFIX_PLACEHOLDER");
        originSign.append(CodecUtils.hash(keyStr));
        originSign.append("SIGN_SUFFIX_PLACEHOLDER");

        // The outer hash of the wrapped inner hash becomes the token query value in
        // TOKEN_URL_FORMAT.
        return CodecUtils.hash(originSign.toString());
    }

    /**
     * Returns the body text only for a successful status; a non-success status or an exception
     * yields null.
     */
    public String fetchResponseBody(Request request) {
        String responseBody = null;
        try {
            Response response = getHttpClient().newCall(request).execute();
            responseBody = response.body().string();
            if (!response.isSuccessful()) {
                responseBody = null;
            }
        } catch (Throwable e) {
            Logger2.w(TAG, e);
        }
        return responseBody;
    }

    interface ApiUrls {
        /**
         * The %s receives the token from signToken.
         */
        String TOKEN_URL_FORMAT = "https://api.backend.example/api?token=%s";
    }

    static {
        // Runs once when the class loads, so later changes to AppConfig fields never reach
        // requests.
        JSONObject baseObject = new JSONObject();
        try {
            baseObject.put("model", Build.MODEL);
            baseObject.put("brand", Build.BRAND);
            baseObject.put("appVer", 8);
            baseObject.put("channel", AppConfig.channel);
            baseObject.put("mid", DeviceIdUtils.getMid());
            baseObject.put("cpu_id", CpuUtils.getCpuId());
            baseObject.put("ram_size", MemoryUtils.getRamSize());
            baseObject.put("rom_size", SizeUtils.formatSize(
                    StorageUtils.getRomSize()));
            baseObject.put("lang", AppConfig.language);
            baseObject.put("user_country", AppConfig.userCountry);
            baseObject.put("area", "apse");

            // Set only if every put succeeds; otherwise sBaseParams stays null and buildBaseObject
            // has nothing to parse.
            sBaseParams = baseObject.toString();
        } catch (JSONException e) {
            Logger2.e(TAG, e);
        }
    }
}
