package com.dallalix.krtcdemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dallalix.krtcdemo.utils.ActivityLifecycle;
import com.dallalix.sdk.Peer;
import com.dallalix.sdk.bean.LoginParam;

import java.util.function.BooleanSupplier;

/**
 * Shared by the session tests (login, rooms, logout, calls): the app's work runs on BaseApp's pool
 * and comes back through AppMsgHandler on the main looper, so a test runs that looper until what
 * it waits for shows, for at most 5 s.
 */
final class SessionSupport {

    private SessionSupport() {
    }

    static boolean awaitMain(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The intent of the next activity of that class the app starts; null when none comes. */
    static Intent awaitStarted(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        awaitMain(() -> {
            for (Intent next; found[0] == null
                    && (next = shadowOf(BaseApp.instance()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Logs the app's own client in as userId, as the login screen would. */
    static void login(BaseApp app, String userId) {
        app.kRtcClient.Login(new LoginParam(Peer.SERVER, userId, Peer.token(Peer.SECRET, userId, 3600),
                userId + "-nick"));
    }

    /**
     * Activities tracked by ActivityLifecycle outlive a test: finish and forget them. (The main
     * looper is not run after this: AppMsgHandler needs a current activity.)
     */
    static void clearActivities() throws InterruptedException {
        TestSupport.awaitPoolIdle();
        ActivityLifecycle.instance().clearAll();
    }
}
