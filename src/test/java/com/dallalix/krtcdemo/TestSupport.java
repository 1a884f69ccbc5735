package com.dallalix.krtcdemo;

import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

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

    /**
     * Waits until BaseApp's pool has run what the test handed it: a task left over would run
     * against the next test's application, whose client may not exist yet.
     */
    public static void awaitPoolIdle() throws InterruptedException {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(BaseApp.class, "sExecutorService");
        for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
    }
}
