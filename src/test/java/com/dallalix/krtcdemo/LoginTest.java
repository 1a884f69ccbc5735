/*
 * Tests the login screen. Each test types values into the five fields in binding order (server
 * address, user id, app id, secret, nickname), presses the login button and checks toasts, the
 * button's enabled state and what gets saved. Successful logins are awaited until RoleActivity
 * starts. Rejected ones are awaited until the button is enabled again. Peer logs in as a second
 * client, so the app meets a user id that is already taken.
 */
package com.dallalix.krtcdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dallalix.krtcdemo.utils.SPUtil;
import com.dallalix.krtcdemo.view.MainActivity;
import com.dallalix.krtcdemo.view.RoleActivity;
import com.dallalix.sdk.Peer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A2: logging in on the login screen; A3: the first Back press there. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSdk();
        // A fresh MainActivity for each test, built only after the SDK is ready.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        SessionSupport.clearActivities();
    }

    /**
     * The order here sets the meaning of each argument of login and of the expected arrays below:
     * index 1 is the user id.
     */
    private EditText[] fields(MainActivity activity) {
        return new EditText[]{activity.mBinding.topicServerAddr, activity.mBinding.topicUserId,
                activity.mBinding.topicAppid, activity.mBinding.topicAppsecret, activity.mBinding.topicNickName};
    }

    /** Types server address, user id, app id, secret and nickname, and presses the login button. */
    private void login(String... values) {
        // Fills only as many fields as values were given, so the remaining fields keep what they
        // held.
        for (int i = 0; i < values.length; i++) {
            fields(main)[i].setText(values[i]);
        }
        main.mBinding.startBroadcastButton.performClick();
    }

    @Test
    public void loginOpensTheRoomScreenAndKeepsTheFields() throws Exception {
        login(Peer.SERVER, "alice", Peer.APP_ID, Peer.SECRET, "Alice");
        // The button is disabled as soon as the click is handled, before any login result arrives.
        assertFalse(main.mBinding.startBroadcastButton.isEnabled());
        assertNotNull(SessionSupport.awaitStarted(RoleActivity.class));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals("alice", SPUtil.getString(Config.KEY_USERID));

        // A new MainActivity must show all five values again in the fields, so each one was saved
        // by the successful login.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] expected = {Peer.SERVER, "alice", Peer.APP_ID, Peer.SECRET, "Alice"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], fields(again)[i].getText().toString());
        }
    }

    @Test
    public void emptyRequiredFieldStopsWithItsToast() {
        String[] values = {Peer.SERVER, "alice", Peer.APP_ID, Peer.SECRET, "Alice"};
        // A null entry marks a field whose emptiness stops nothing. The user id may be left empty,
        // which the anonymous login test covers.
        String[] toasts = {"请输入服务器地址", null, "请输入Appid", "请输入AppSecret", "请输入别名"};
        for (int empty = 0; empty < values.length; empty++) {
            if (toasts[empty] == null) {
                continue;
            }
            // Each pass blanks exactly one field of a fresh copy. For example, pass 2 types an
            // empty app id and expects its own toast.
            String[] typed = values.clone();
            typed[empty] = "";
            login(typed);
            assertEquals(toasts[empty], ShadowToast.getTextOfLatestToast());
            // The button stays enabled because the check stops the login before it is disabled.
            assertTrue(main.mBinding.startBroadcastButton.isEnabled());
        }
    }

    @Test
    public void emptyUserIdLogsInAnonymously() throws Exception {
        login(Peer.SERVER, "", Peer.APP_ID, Peer.SECRET, "Guest");
        assertTrue(ShadowToast.showedToast("采用匿名登录方式"));
        assertNotNull(SessionSupport.awaitStarted(RoleActivity.class));
        assertEquals("", SPUtil.getString(Config.KEY_USERID));
    }

    @Test
    public void rejectedLoginReenablesTheButtonWithTheReason() throws Exception {
        // A wrong secret makes a token the server rejects. The button is enabled again only once
        // that result comes back, so it is awaited.
        login(Peer.SERVER, "alice", Peer.APP_ID, "not-the-secret", "Alice");
        assertTrue(SessionSupport.awaitMain(() -> main.mBinding.startBroadcastButton.isEnabled()));
        assertEquals("token校验失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.mBinding.include.pb.getVisibility());

        // Another client takes the id "alice" first, so the app's correct login is refused as a
        // duplicate.
        assertEquals(0, new Peer().login("alice"));
        login(Peer.SERVER, "alice", Peer.APP_ID, Peer.SECRET, "Alice");
        assertTrue(SessionSupport.awaitMain(() -> main.mBinding.startBroadcastButton.isEnabled()));
        assertEquals("重复注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstBackPressAsksToPressAgain() {
        // A single press only shows a hint, and the activity must not finish.
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
