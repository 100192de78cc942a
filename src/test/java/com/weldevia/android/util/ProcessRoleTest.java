package com.weldevia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.weldevia.android.BackendTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProcessRoleTest extends BackendTest {

    private Context context;

    @Before
    public void reset() {
        context = RuntimeEnvironment.getApplication();
        ProcessRole.IS_MAIN_PROCESS = ProcessRole.IS_SERVICE_PROCESS = ProcessRole.IS_DAEMON_PROCESS = false;
        ProcessRole.IS_VA_PROCESS = ProcessRole.IS_ARM32_PROCESS = ProcessRole.IS_ARM64_PROCESS = false;
    }

    private void runIn(String processName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = processName;
        info.pid = android.os.Process.myPid();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        ProcessRole.init(context);
    }

    @Test
    public void packageNameProcessIsTheMainProcess() {
        runIn(context.getPackageName());
        assertTrue(ProcessRole.isMainProcess());
        assertEquals("main_application", ProcessRole.getApplicationName());
    }

    @Test
    public void suffixesNameTheServiceAndDaemonProcesses() {
        runIn(context.getPackageName() + ":service");
        assertTrue(ProcessRole.isServiceProcess());
        reset();
        runIn(context.getPackageName() + ":work");
        assertTrue(ProcessRole.isDaemonProcess());
        assertEquals("daemon_process", ProcessRole.getApplicationName());
    }

    @Test
    public void anyOtherProcessIsAVirtualAppProcess() {
        runIn(context.getPackageName() + ":p3");
        assertTrue(ProcessRole.isVaProcess());
        assertFalse(ProcessRole.isMainProcess());
        assertEquals("va_application", ProcessRole.getApplicationName());
    }
}
