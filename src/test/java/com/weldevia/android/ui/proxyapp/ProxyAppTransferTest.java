package com.weldevia.android.ui.proxyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.weldevia.android.BackendTest;
import com.weldevia.android.permission.PermissionUtils;
import com.weldevia.android.ui.activity.SplashActivity;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.virtual.client.core.VirtualCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An outside stub app's intent installs its real app in the virtual space and launches it. */
@RunWith(RobolectricTestRunner.class)
public class ProxyAppTransferTest extends BackendTest {

    private static final String STUB = "com.example.stub";
    private static final String REAL = "com.example.real";
    private static final String[] GOOGLE = {"com.android.vending", "com.google.android.gms", "com.google.android.gsf"};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS.toArray(new String[0]));
        // The user accepted the agreement on an earlier start.
        PermissionUtils.markRequestedFlag();
        // The stub app on the host: its APK holds the real APK under assets/<real package>.apk.
        File stubApk = new File(app.getCacheDir(), "stub.apk");
        try (FileOutputStream out = new FileOutputStream(stubApk)) {
            out.write(zip("AndroidManifest.xml", new byte[] {3, 0, 8, 0},
                    "assets/" + REAL + ".apk", zip("AndroidManifest.xml", new byte[] {3, 0, 8, 0}, "classes.dex", new byte[] {'d', 'e', 'x'})));
        }
        PackageInfo stub = new PackageInfo();
        stub.packageName = STUB;
        stub.applicationInfo = new ApplicationInfo();
        stub.applicationInfo.packageName = STUB;
        stub.applicationInfo.sourceDir = stubApk.getPath();
        shadowOf(app.getPackageManager()).installPackage(stub);
    }

    @After
    public void tearDown() {
        VirtualCore.get().uninstallPackage(REAL);
        for (String pkg : GOOGLE) {
            VirtualCore.get().uninstallPackage(pkg);
        }
    }

    private static byte[] zip(Object... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndContents[i]));
                zip.write((byte[]) namesAndContents[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    private static void installGoogleApps() {
        for (String pkg : GOOGLE) {
            VirtualCore.get().installPackage("/data/app/" + pkg + ".apk", 0);
        }
    }

    /** Google apps are set up, and the update the backend offers was shown to the user a moment ago. */
    private static void readyToLaunch() {
        installGoogleApps();
        UpdateHelper.recordPopTime();
    }

    private static Intent startIntent(int version) {
        return new Intent("com.weldevia.android.action.start.app")
                .putExtra("start_proxy_package_name", STUB)
                .putExtra("start_real_package_name", REAL)
                .putExtra("start_real_app_version", version);
    }

    /** Waits for the background work and the main-thread posts until the screen finishes. */
    private static void awaitFinish(ProxyAppTransferActivity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stubIntentInstallsTheRealAppAndLaunchesIt() throws Exception {
        readyToLaunch();
        ResolveInfo target = app.getPackageManager().resolveActivity(startIntent(3), 0);
        assertEquals(ProxyAppTransferActivity.class.getName(), target.activityInfo.name);
        assertTrue(target.activityInfo.exported);
        ProxyAppTransferActivity activity = Robolectric.buildActivity(ProxyAppTransferActivity.class, startIntent(3)).setup().get();
        awaitFinish(activity);

        assertTrue(VirtualCore.get().isAppInstalled(0, REAL));
        assertTrue(ProxyAppTransfer.installingPackages.isEmpty());
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(REAL, launched.getPackage());
        // The unpacked copy is cleared once the app is launched.
        assertFalse(new File(app.getFilesDir(), "apk_proxy/" + REAL).exists());
    }

    @Test
    public void aVersionNotAboveZeroIsRefused() {
        readyToLaunch();
        ProxyAppTransferActivity activity = Robolectric.buildActivity(ProxyAppTransferActivity.class, startIntent(0)).setup().get();

        assertTrue(activity.isFinishing());
        assertFalse(VirtualCore.get().isAppInstalled(REAL));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUpdateDueOrMissingGoogleAppsSendTheUserToTheSplashScreen() throws Exception {
        installGoogleApps();
        fetchUpdateOffer();
        assertSentToSplash();

        UpdateHelper.recordPopTime();
        VirtualCore.get().uninstallPackage(GOOGLE[1]);
        assertSentToSplash();
    }

    private void assertSentToSplash() {
        ProxyAppTransferActivity activity = Robolectric.buildActivity(ProxyAppTransferActivity.class, startIntent(3)).setup().get();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ProxyAppTransferActivity.FROM_PROXY_APP, next.getStringExtra("from"));
        assertFalse(VirtualCore.get().isAppInstalled(REAL));
    }
}
