/*
 * Checks login, token renewal and logout through Peer, and the rules they enforce. A token that is
 * badly formed, wrongly signed, expired, for another user or for another app gives -4. An empty
 * token, an empty server, or renew and logout without a session give -1, and a second session for
 * a client or user id gives -2. Anonymous logins get their id from the server.
 */
package com.dallalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dallalix.krtcdemo.TestSupport;
import com.dallalix.sdk.bean.LoginParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S2: log in, renew the token, log out; the token and session rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSdk();
    }

    @Test
    public void loginRenewLogout() {
        Peer alice = new Peer();
        assertEquals(0, alice.login("alice"));
        assertEquals("alice", alice.userId);
        assertEquals(0, alice.client.renewToken(Peer.token(Peer.SECRET, "alice", 60)));
        alice.client.Logout();
        assertEquals("0", alice.text("onLogout"));
        String token = Peer.token(Peer.SECRET, "alice", 60);
        // LoginParam's text form leaves out the token.
        assertFalse(new LoginParam("", "alice", token, "a").toString().contains(token));
    }

    @Test
    public void tokenMustBeWellFormedSignedForTheUserAndUnexpired() {
        Peer p = new Peer();
        assertEquals(-4, p.login("alice", Peer.token("wrong-secret", "alice", 60)));
        // An expire of -1 gives a token that has already expired.
        assertEquals(-4, p.login("alice", Peer.token(Peer.SECRET, "alice", -1)));
        assertEquals(-4, p.login("alice", Peer.token(Peer.SECRET, "bob", 60)));
        // Replacing the app id inside the token's text makes it belong to another app.
        assertEquals(-4, p.login("alice", Peer.token(Peer.SECRET, "alice", 60).replace(Peer.APP_ID, "other")));
        assertEquals(-4, p.login("alice", "1:krtcdemo:not-a-token"));
        assertEquals(-1, p.login("alice", ""));
        // Login is called directly because Peer.login passes SERVER, and this case needs an empty
        // server address.
        p.client.Login(new LoginParam("", "alice", Peer.token(Peer.SECRET, "alice", 60), "a"));
        assertEquals("-1 alice", p.text("onLogin"));
        // The failed attempts left no session, so the same client can still log in.
        assertEquals(0, p.login("alice"));
    }

    @Test
    public void sessionRules() {
        Peer alice = new Peer();
        Peer other = new Peer();
        // renew and log out need a session
        assertEquals(-1, alice.client.renewToken(Peer.token(Peer.SECRET, "alice", 60)));
        alice.client.Logout();
        assertEquals("-1", alice.text("onLogout"));
        // one session per user id, one per client
        assertEquals(0, alice.login("alice"));
        assertEquals(-2, alice.login("alice"));
        // The user id is taken by alice's session, even for another client.
        assertEquals(-2, other.login("alice"));
        // a renewed token is checked like a login token
        assertEquals(-4, alice.client.renewToken(Peer.token(Peer.SECRET, "bob", 60)));
        assertEquals(-4, alice.client.renewToken(Peer.token(Peer.SECRET, "alice", -1)));
        // anonymous users get distinct ids of at least 8 digits
        Peer anon1 = new Peer();
        Peer anon2 = new Peer();
        assertEquals(0, anon1.login(""));
        assertEquals(0, anon2.login(""));
        // The id is the assertion message, shown if the pattern check fails.
        assertTrue(anon1.userId, anon1.userId.matches("\\d{8,}"));
        assertNotEquals(anon1.userId, anon2.userId);
    }
}
