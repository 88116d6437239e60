/*
 * Tests the UserSession singleton as account JSON and then a player login result are set on it. It
 * checks when the session counts as logged in, how a refreshed account keeps its token, and that
 * resetSession clears the login, the logout callback and the platform's user info. Both tests
 * share one instance, so the reset after each test keeps one test's login from leaking into the
 * next.
 */
package com.tortatix.easdk_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session as the login flow fills it, from the server's JSON. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    /**
     * Account payload with two linked third-party accounts and two players; p2 carries is_new_user
     * as the number 1, which the test reads back as the string "1".
     */
    static final String ACCOUNT = "{\"login_id\":\"L1\",\"login_type\":\"ge\",\"token\":\"tk\",\"username\":\"Ann\","
            + "\"thirds\":[{\"third_type\":\"fb\",\"third_id\":\"F9\",\"third_username\":\"Ann F\"},"
            + "{\"third_type\":\"google\",\"third_id\":\"G9\",\"third_username\":\"Ann G\"}],"
            + "\"player_list\":[{\"player_id\":\"p1\",\"username\":\"one\"},{\"player_id\":\"p2\",\"username\":\"two\",\"is_new_user\":1}]}";

    /**
     * getInstance hands back the shared session, not a fresh one per test.
     */
    private final UserSession session = UserSession.getInstance();

    /**
     * Runs after every test so the next one starts with no login, account or logout callback.
     */
    @After
    public void reset() {
        session.resetSession();
    }

    /**
     * Builds a player login result holding only a player id and a token, which is enough for the
     * session to pick the current player from the account's player_list.
     */
    static PlayerLoginResultBean player(String id) {
        return JsonUtils.fromJson("{\"player_id\":\"" + id + "\",\"token\":\"pt\"}", PlayerLoginResultBean.class);
    }

    @Test
    public void loginStateAndReset() {
        CommonLoginBean account = JsonUtils.fromJson(ACCOUNT, CommonLoginBean.class);
        session.setLoginBean(account);
        // An account alone is not a login; isLoggedIn turns true only once a player result is also
        // set.
        assertFalse(session.isLoggedIn());
        session.setPlayerLoginResult(player("p2"));
        assertTrue(session.isLoggedIn());
        // The current player is found by the result's id, p2, in the account's player_list, which
        // gives username "two".
        assertEquals("two", session.getCurrentPlayer().getUsername());
        assertEquals("1", account.getPlayerById("p2").getIsNewUser());
        // An id that is not in player_list yields null, not an exception.
        assertNull(account.getPlayerById("p3"));

        // a refreshed account without a token keeps the session's token
        session.setLoginBean(JsonUtils.fromJson("{\"login_id\":\"L1\",\"login_type\":\"ge\"}", CommonLoginBean.class));
        assertEquals("tk", session.getLoginBean().getToken());

        IEASdkAPICallback.ISdkLogoutCallback logout = () -> { };
        session.setLogoutCallback(logout);
        assertSame(logout, session.getLogoutCallback());
        // After the reset, the platform's getUserInfo is expected to return null as well, since it
        // builds its answer from this session.
        session.resetSession();
        assertFalse(session.isLoggedIn());
        assertNull(session.getLoginBean());
        assertNull(session.getLogoutCallback());
        assertNull(EASdkPlatform.getInstance().getUserInfo());
    }

    @Test
    public void userInfoOfTheLoggedInPlayer() {
        session.setLoginBean(JsonUtils.fromJson(ACCOUNT, CommonLoginBean.class));
        session.setPlayerLoginResult(player("p1"));
        UserInfoBean info = EASdkPlatform.getInstance().getUserInfo();
        // These getters take an argument that is null here; the values come from the account and
        // its thirds list, the fb entry's third_id and the google entry's third_username.
        assertEquals("ge", info.getLoginType(null));
        assertEquals("L1", info.getLoginID(null));
        assertEquals("F9", info.getFbID(null));
        assertEquals("Ann G", info.getGoogleUsername(null));
        assertEquals("one", info.getCurrentPlayerName());
        // getOnePlayerId prefixes the player id, so p1 is expected as 5_p1.
        assertEquals("5_p1", info.getOnePlayerId());
    }
}
