package com.dallalix.krtcdemo;

import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the app's tests: BaseApp sets up the SDK on its pool thread, so a test waits for it.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static BaseApp awaitSdk() throws InterruptedException {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 500 && app.kRtcDeviceManager == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull("SDK set up", app.kRtcDeviceManager);
        return app;
    }
}
