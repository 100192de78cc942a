/*
 * Intercepts the "uri_grants" system service so that getUriPermissions calls go through one proxy.
 * Before the real call, the proxy passes the arguments through ArgsUtils.fixArgs. After the call,
 * for one hard-coded package only, it trims the returned list to permissions on tree URIs.
 */
package com.weldevia.virtual.client.proxies.app.urigrants;

import android.annotation.TargetApi;
import android.content.UriPermission;
import android.net.Uri;
import android.text.TextUtils;

import com.weldevia.virtual.client.hook.base.HookBase;
import com.weldevia.virtual.client.hook.base.MethodProxy;
import com.weldevia.virtual.client.VirtualCore2;
import com.weldevia.virtual.client.proxies.utils.ArgsUtils;
import com.weldevia.virtual.config.DebugFlags;
import com.weldevia.virtual.helper.compat.ParceledListSliceCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mirror.android.app.IUriGrantsManager;
import mirror.android.content.pm.ParceledListSlice;

/**
 * Hooks the "uri_grants" system service.
 */
@TargetApi(29)
public class UriGrantsHook extends HookBase {
    private static final String STUB_NAME = "UriGrantsManagerStub";
    private static final String TREE_PATH_SEGMENT = "tree";
    private static boolean DEBUG = DebugFlags.DEBUG;

    public UriGrantsHook() {
        // Registers the hook against the interface converter and the "uri_grants" service name.
        super(IUriGrantsManager.Stub.asInterface, "uri_grants");
    }

    /**
     * A URI with path /tree/primary:DCIM/document/x yields "primary:DCIM", while /document/x, a
     * bare /tree or a null URI yields null.
     */
    private static String getTreeDocumentId(Uri uri) {
        if (uri == null) return null;
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2 && TREE_PATH_SEGMENT.equals(segments.get(0))) {
            return segments.get(1);
        }
        return null;
    }

    @Override
    protected void injectHook() {
        super.injectHook();
        // Only getUriPermissions is proxied; other service methods are not touched by this class.
        addMethodProxy(new PermissionsProxy());
    }

    private static class PermissionsProxy extends MethodProxy {

        @Override
        public Object afterCall(Object who, Method method, Object[] args, Object result) throws Throwable {
            // Any other current package gets the service result unchanged.
            if (TextUtils.equals(VirtualCore2.get().getCurrentPackage(), "com.google.android.apps.photos")) {

                if (result != null) {
                    // Only tree URI permissions are handed back to Photos
                    List<UriPermission> uriList = new ArrayList<>();
                    // The result is a ParceledListSlice, so its list is read reflectively before
                    // filtering.
                    List<UriPermission> uriPermissions = ParceledListSlice.getList.call(result);
                    // A null or empty list skips filtering, and the original result is returned.
                    if (uriPermissions != null && !uriPermissions.isEmpty()) {
                        for (UriPermission uriPermission : uriPermissions) {
                            if (DEBUG) {String message = "getUriPermissions " + uriPermission;}
                            String treeDocId = getTreeDocumentId(uriPermission.getUri());
                            if (treeDocId != null) {
                                uriList.add(uriPermission);
                            }
                        }
                        // The survivors are rewrapped as a ParceledListSlice so the caller gets
                        // the same type; this may be an empty slice when no tree URIs remain.
                        result = ParceledListSliceCompat.create(uriList);
                        return result;
                    }
                    return super.afterCall(who, method, args, result);
                } else return super.afterCall(who, method, args, result);
            }
            return super.afterCall(who, method, args, result);
        }

        @Override
        public String getMethodName() {
            return "getUriPermissions";
        }


        @Override
        public Object invoke(Object who, Method method, Object... args) throws Throwable {
            ArgsUtils.fixArgs(args);
            // The fixed-up array is forwarded to the real service method on the same target.
            return method.invoke(who, args);
        }
    }

}
