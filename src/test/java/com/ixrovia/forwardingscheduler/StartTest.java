package com.ixrovia.forwardingscheduler;

import static org.junit.Assert.assertNotNull;

import com.ixrovia.forwardingscheduler.ui.main.RequestPermissionsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartWithoutPhonePermissionsAsksForThem() {
        AppHost.installedAt(System.currentTimeMillis());
        MainActivity activity = AppHost.launch().get();
        assertNotNull(AppHost.shown(activity, RequestPermissionsDialog.class));
    }
}
