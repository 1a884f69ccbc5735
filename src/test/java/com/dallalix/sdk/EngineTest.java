/*
 * Runs the engine's whole life once: init with a log directory and callback, the version, then
 * creating, destroying and recreating a client for one user, and finally release. It checks that
 * release reaches a live client through onRelease and leaves that client unable to init. It also
 * checks that the log callback and the single file written to the log directory both saw the
 * session.
 */
package com.dallalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dallalix.krtcdemo.BaseApp;
import com.dallalix.krtcdemo.TestSupport;
import com.dallalix.sdk.api.KRtcEngine;
import com.dallalix.sdk.bean.KRtcSdkInitParam;
import com.dallalix.sdk.bean.KRtcSdkLogParam;
import com.dallalix.sdk.callback.LogCallback;
import com.dallalix.sdk.constant.DEVICETYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** S1: the engine initialises with its log, tells its version, makes and destroys clients, releases. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @Test
    public void engineLifecycle() throws Exception {
        BaseApp app = TestSupport.awaitSdk();
        List<String> lines = new CopyOnWriteArrayList<>();
        File logDir = new File(app.getFilesDir(), "sdk-log");
        // The log parameter enables logging into logDir and passes each line to the callback,
        // which stores it as "module: message"; all six init flags are false.
        int init = KRtcEngine.init(app, new KRtcSdkLogParam(true, logDir.getPath(), new LogCallback() {
            @Override
            public void onLog(String module, int level, String message) {
                lines.add(module + ": " + message);
            }
        }), new KRtcSdkInitParam(false, false, false, false, false, false));
        assertEquals(0, init);
        assertFalse(KRtcEngine.getVersion().isEmpty());

        Peer alice = new Peer();
        assertEquals(0, alice.login("alice"));
        assertNotNull(KRtcEngine.getDeviceManager().getDeviceList(DEVICETYPE.DEVICETYPE_MIC));
        assertEquals(0, KRtcEngine.destroyRtcInstance(alice.client));
        // A second destroy of the same client is refused, so destroy works once per client.
        assertEquals(-1, KRtcEngine.destroyRtcInstance(alice.client));
        // the destroyed client's session is gone: the user can log in again elsewhere
        Peer again = new Peer();
        // A second login as "alice" gives -2 while her first session exists (see SessionTest), so
        // 0 here shows the destroy ended it.
        assertEquals(0, again.login("alice"));

        KRtcEngine.release();
        assertEquals("0", again.text("onRelease"));
        // After release the client's init fails with -1.
        assertEquals(-1, again.client.init(again));

        // The collected lines form the failure message, so a missing "Login alice" shows what was
        // logged instead.
        assertTrue(String.join("\n", lines), lines.stream().anyMatch(l -> l.contains("Login alice")));
        File[] logs = logDir.listFiles();
        // Exactly one log file must exist in logDir.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("createRtcInstance"));
    }
}
