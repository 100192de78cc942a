package com.weldevia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldevia.android.ui.dialog.PrivacyPolicyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Not a test: starts the backend replacement, boots the launcher Activity named in the manifest
 * under Robolectric and prints each screen it reaches (on a first start: the agreement, which it
 * accepts, the permissions, which it grants, then the main screen). Run: mvn -q test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner extends BackendTest {

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        System.out.println("(backend replacement at " + server.getBaseUrl() + ")");
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        String cls = launch.getComponent().getClassName();
        System.out.println("(launcher from manifest: " + launch + ")");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        Activity a = Robolectric.buildActivity(c, launch).setup().visible().get();
        settle();
        print(a);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog on top ===");
            System.out.println(dump(dialog.getWindow().getDecorView()));
        }
        if (dialog instanceof PrivacyPolicyDialog && dialog.isShowing()) {
            System.out.println("(agreement: \"Agree and start\")");
            dialog.findViewById(R.id.btn_start).performClick();
            settle();
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            if (asked != null) {
                System.out.println("(permissions asked and granted: " + Arrays.toString(asked.requestedPermissions) + ")");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                settle();
            }
        }
        Intent next;
        do {
            next = shadowOf(a).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        if (next != null) {
            System.out.println("(next screen: " + next.getComponent().getClassName() + ")");
            @SuppressWarnings("unchecked")
            Class<? extends Activity> n = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity b = Robolectric.buildActivity(n, next).setup().visible().get();
            settle();
            print(b);
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("=== " + a.getClass().getName() + " ===\n" + dump(root));
    }

    private static String dump(View root) {
        StringBuilder sb = new StringBuilder();
        dump(root, 0, sb);
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            text = " items=" + ((RecyclerView) v).getAdapter().getItemCount();
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            text = " items=" + ((AdapterView<?>) v).getAdapter().getCount();
        }
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
