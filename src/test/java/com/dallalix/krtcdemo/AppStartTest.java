/*
 * Starts the app the way a launcher would and checks what follows: after SDK setup finishes, the
 * SDK version is stored in preferences and the media directory exists; the launcher intent names
 * MainActivity; and that activity shows the version next to an enabled login form.
 */
package com.dallalix.krtcdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dallalix.krtcdemo.utils.FileUtil;
import com.dallalix.krtcdemo.utils.SPUtil;
import com.dallalix.krtcdemo.view.MainActivity;
import com.dallalix.sdk.api.KRtcEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A1: the app starts from its manifest (BaseApp, then the launcher MainActivity), initialises the
 * SDK through the stand-in on its pool and shows the login form with the SDK version.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsToLoginScreenWithSdkVersion() throws Exception {
        // awaitSdk returns the application only once its asynchronous SDK setup has finished,
        // which every assertion below depends on.
        BaseApp app = TestSupport.awaitSdk();
        assertNotNull(app.kRtcClient);
        String version = KRtcEngine.getVersion();
        assertEquals(version, SPUtil.getString(Config.KEY_SDKVERSION));
        // The media library directory must already exist after startup.
        assertTrue(new File(FileUtil.providePath("mediaLib")).isDirectory());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume using the launch intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("SDKVersion:" + version, activity.mBinding.sdkTest.getText().toString());
        assertEquals(View.VISIBLE, activity.mBinding.topicServerAddr.getVisibility());
        assertTrue(activity.mBinding.startBroadcastButton.isEnabled());
        // The logo's height is checked only after the main looper has run its pending work.
        LiveRoom.idle();
        assertTrue(activity.mBinding.mainLogo.getHeight() > 0);
    }
}
