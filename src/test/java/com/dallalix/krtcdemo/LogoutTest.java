/*
 * Tests the back press on the room screen. It logs the app's user in through SessionSupport,
 * presses Back on RoleActivity, and answers the confirmation dialog, first with the negative
 * button and then with the positive one. Logout is taken as complete once a second client can log
 * in with the same user id.
 */
package com.dallalix.krtcdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dallalix.krtcdemo.view.MainActivity;
import com.dallalix.krtcdemo.view.RoleActivity;
import com.dallalix.sdk.Peer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A5: Back on the room screen asks; confirming logs out and returns to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @After
    public void tearDown() throws InterruptedException {
        SessionSupport.clearActivities();
    }

    @Test
    public void backAsksAndConfirmingLogsOut() throws Exception {
        BaseApp app = TestSupport.awaitSdk();
        RoleActivity role = Robolectric.buildActivity(RoleActivity.class).setup().get();
        SessionSupport.login(app, "alice");

        role.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出账号", shadowOf(ask).getTitle().toString());
        // The negative button only closes the dialog. The dialog's closing is awaited and
        // RoleActivity stays open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(SessionSupport.awaitMain(() -> !ask.isShowing()));
        assertFalse(role.isFinishing());

        role.onBackPressed();
        // Confirming starts MainActivity and finishes RoleActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(SessionSupport.awaitStarted(MainActivity.class));
        assertTrue(role.isFinishing());
        // the session is over: the user id is free again
        Peer elsewhere = new Peer();
        // The logout result comes back later, so the new login is retried until it returns 0.
        assertTrue(SessionSupport.awaitMain(() -> elsewhere.login("alice") == 0));
    }
}
