/*
 * Runs the Gamebase authentication jobs end to end under Robolectric, against a GameServer
 * listening on 127.0.0.1. They cover guest, Google and Apple ID login, logout, withdrawal,
 * temporary withdrawal, mapping, forced mapping and transfer accounts. setUp calls initialize
 * before each test, which resets the server's users, registers the two IdPs and initializes
 * Gamebase. Each job gets an Outcome as its callback and is then awaited. A login that needs
 * another activity is completed first: started idles the main looper until that activity is
 * launched, and finishGoogleSignIn or finishWebLogin runs it and returns its result through
 * Gamebase.onActivityResult. The static helpers are reused by AuthRulesTest and
 * ShortTermTicketTest.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.StartFixture;
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.stubs.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The auth jobs through the Gamebase facade against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    /**
     * Both the Apple ID login URL built below and the check in finishWebLogin on what the web
     * login first loaded use this path.
     */
    static final String LOGIN_URL_PATH = "/member/login";
    private Activity activity;
    private GameServer server;

    /** The app gets Google and Apple ID besides the guest; Gamebase is initialized. */
    static Activity initialize(GameServer server) throws Exception {
        server.forgetUsers();
        Map<String, Object> loginUrls = new HashMap<>();
        loginUrls.put("gamebaseUrl", "http://127.0.0.1:" + server.getPort() + LOGIN_URL_PATH);
        // The Google client id reappears in the provider token the Google test expects,
        // "authcode.google-client." followed by the account id.
        StartFixture.app().addIdP("google", "google-client").addIdP("appleid", "apple-client")
                .setIdPValue("appleid", "appId", "apple-service").setIdPValue("appleid", "loginUrls", loginUrls);
        Activity activity = StartFixture.activity();
        // initialize returns the error, so null here means Gamebase initialized.
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        return activity;
    }

    @Before
    public void setUp() throws Exception {
        server = StartFixture.server();
        activity = initialize(server);
    }

    /** Idles the main looper until the activity started one for a result. */
    static ShadowActivity.IntentForResult started(Activity activity) {
        // This gives up after 20 seconds with "nothing started" instead of looping forever.
        long end = System.currentTimeMillis() + 20_000;
        // Peeking leaves the intent queued; the get below takes it off, so a later call waits for
        // the next launch.
        while (shadowOf(activity).peekNextStartedActivityForResult() == null) {
            // The login job posts work to the main looper, and the activity is launched there, so
            // the loop must run that work.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("nothing started", System.currentTimeMillis() < end);
        }
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The started Google sign-in runs (the stand-in signs in its account) and its result comes back. */
    static void finishGoogleSignIn(Activity activity) {
        ShadowActivity.IntentForResult signIn = started(activity);
        // setup() runs the sign-in activity's lifecycle, which leaves its result code and intent
        // on the shadow.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        // The original request code routes the result to the Google login that is waiting for it.
        Gamebase.onActivityResult(signIn.requestCode, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    /** The started web login's page sends the browser to the callback address with the query given. */
    static void finishWebLogin(Activity activity, String query) {
        ShadowActivity.IntentForResult login = started(activity);
        assertEquals(AppleIdWebLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(AppleIdWebLoginActivity.class, login.intent).setup().get();
        // The login activity's WebView has no id and is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The page loaded is the configured gamebaseUrl with a query appended.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains(LOGIN_URL_PATH + "?"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://toast.gamebase/auth?" + query);
        Gamebase.onActivityResult(login.requestCode, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    /**
     * A Google login waits on the sign-in activity's result, so the sign-in is finished before
     * awaiting. A guest login needs no other activity.
     */
    static AuthToken login(Activity activity, String provider) throws Exception {
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, provider, null, login);
        if ("google".equals(provider)) {
            finishGoogleSignIn(activity);
        }
        login.await();
        // The error is checked here so callers can use the token directly.
        assertNull(login.error);
        return login.data;
    }

    /**
     * The pairs become the credential map. Later tests log in as the same guest user again by
     * giving the same access_token.
     */
    static AuthToken loginWithMap(Activity activity, String... pairs) throws Exception {
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.loginWithMap(activity, map(pairs), login);
        login.await();
        assertNull(login.error);
        return login.data;
    }

    /**
     * Reads the arguments as alternating key and value, so ("a","1","b","2") gives {a=1, b=2}. An
     * odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, Object> map(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static void logout(Activity activity) throws Exception {
        Outcome<Void> logout = new Outcome<>();
        Gamebase.logout(activity, logout);
        logout.await();
        assertNull(logout.error);
    }

    @Test
    public void guestLoginThenLogout() throws Exception {
        AuthToken token = login(activity, "guest");
        assertNotNull(token.getAccessToken());
        assertEquals(token.getUserId(), Gamebase.getUserId());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        // After a guest login, the last provider and the only mapping are both guest.
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals(Arrays.asList("guest"), Gamebase.getAuthMappingList());

        logout(activity);
        // Logout clears both the user id and the access token.
        assertNull(Gamebase.getUserId());
        assertNull(Gamebase.getAccessToken());
    }

    @Test
    public void googleLoginSignsInThroughTheSignInActivity() throws Exception {
        AuthToken token = login(activity, "google");
        assertEquals("google", token.getSourceIdPCode());
        assertEquals(SignInHubActivity.ACCOUNT_ID, Gamebase.getAuthProviderUserId("google"));
        // The provider token is built from the client id and account id. It is found under
        // "Google" though the IdP was registered as "google".
        assertEquals("authcode.google-client." + SignInHubActivity.ACCOUNT_ID, Gamebase.getAuthProviderAccessToken("Google"));
        assertEquals(SignInHubActivity.ACCOUNT_EMAIL, Gamebase.getAuthProviderProfile("google").information().get("email"));
    }

    @Test
    public void appleIdLoginReturnsTheWebLoginsSession() throws Exception {
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, "appleid", null, login);
        // The web login must finish before awaiting, because the login waits for that activity's
        // result.
        finishWebLogin(activity, "authSession=apple-session-1");
        login.await();
        assertNull(login.error);
        assertEquals("appleid", login.data.getSourceIdPCode());
        assertEquals(login.data.getUserId(), Gamebase.getUserId());
    }

    @Test
    public void loginForLastLoggedInProviderLogsInWithTheStoredToken() throws Exception {
        String userId = login(activity, "guest").getUserId();
        // Initializing again drops the session in memory but keeps the stored last login for the
        // call below.
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        assertNull(Gamebase.getUserId());

        Outcome<AuthToken> again = new Outcome<>();
        Gamebase.loginForLastLoggedInProvider(activity, again);
        again.await();
        assertNull(again.error);
        assertEquals(userId, Gamebase.getUserId());
    }

    @Test
    public void withdrawEndsTheUserAndTheNextLoginMakesANewOne() throws Exception {
        String userId = login(activity, "guest").getUserId();
        Outcome<Void> withdraw = new Outcome<>();
        Gamebase.withdraw(activity, withdraw);
        withdraw.await();
        assertNull(withdraw.error);
        assertNull(Gamebase.getUserId());
        // After withdrawal, a new guest login gives a different user id.
        assertNotEquals(userId, login(activity, "guest").getUserId());
    }

    @Test
    public void temporaryWithdrawalIsRequestedAndCancelledOnce() throws Exception {
        login(activity, "guest");
        Outcome<TemporaryWithdrawalInfo> request = new Outcome<>();
        Gamebase.requestTemporaryWithdrawal(request);
        // The grace period date is in epoch milliseconds, so it is compared with the current time.
        assertTrue(request.await().getGracePeriodDate() > System.currentTimeMillis());

        Outcome<Void> cancel = new Outcome<>();
        Gamebase.cancelTemporaryWithdrawal(cancel);
        cancel.await();
        assertNull(cancel.error);
        Outcome<Void> again = new Outcome<>();
        // With nothing left to cancel, the second cancel fails with RESULT_NOT_FOUND.
        Gamebase.cancelTemporaryWithdrawal(again);
        again.await();
        assertEquals(GameServer.RESULT_NOT_FOUND, again.error.getCode());
    }

    @Test
    public void addMappingByNameAndByMapThenRemoveMapping() throws Exception {
        login(activity, "guest");
        Outcome<AuthToken> google = new Outcome<>();
        Gamebase.addMapping(activity, "google", null, google);
        finishGoogleSignIn(activity);
        google.await();
        assertNull(google.error);

        Outcome<AuthToken> apple = new Outcome<>();
        // A one-time session in the map needs no sign-in activity, unlike the Google mapping
        // above.
        Gamebase.addMappingByMap(activity, map("provider_name", "appleid", "member_one_time_session", "apple-session-2"), apple);
        apple.await();
        assertNull(apple.error);
        // Mappings are listed in the order they were added.
        assertEquals(Arrays.asList("guest", "google", "appleid"), Gamebase.getAuthMappingList());

        Outcome<Void> remove = new Outcome<>();
        Gamebase.removeMapping(activity, "google", remove);
        remove.await();
        assertNull(remove.error);
        // Removing Google keeps the others in their order.
        assertEquals(Arrays.asList("guest", "appleid"), Gamebase.getAuthMappingList());
    }

    /**
     * Mapping an IdP account that another user has gives a forcing ticket; with it the user logs
     * in as that other user, or takes the account over (by the ticket, by the IdP with the ticket's
     * key, or by a credential with it).
     */
    @Test
    public void aMappingRefusedForAnotherUsersAccountGivesTheTicketThatForcesIt() throws Exception {
        // First is a guest user who maps Apple ID (session s-1) and Google. Second is another
        // guest user, reached by access_token second-device.
        String first = login(activity, "guest").getUserId();
        Outcome<AuthToken> apple = new Outcome<>();
        Gamebase.addMappingByMap(activity, map("provider_name", "appleid", "member_one_time_session", "s-1"), apple);
        apple.await();
        Outcome<AuthToken> google = new Outcome<>();
        Gamebase.addMapping(activity, "google", null, google);
        finishGoogleSignIn(activity);
        google.await();
        logout(activity);
        String second = loginWithMap(activity, "provider_name", "guest", "access_token", "second-device").getUserId();

        // Second's attempt to map Google, which belongs to first, is refused; the ticket names
        // first as the mapped user.
        ForcingMappingTicket ticket = refusedGoogleMapping(first);
        Outcome<AuthToken> asFirst = new Outcome<>();
        // The ticket lets the current device log in as first instead.
        Gamebase.loginWithMappingTicket(activity, ticket, asFirst);
        asFirst.await();
        assertEquals(first, Gamebase.getUserId());
        logout(activity);
        loginWithMap(activity, "provider_name", "guest", "access_token", "second-device");

        Outcome<AuthToken> forced = new Outcome<>();
        // A new ticket forces Google over to second, and the token stays second's.
        Gamebase.addMappingForcibly(activity, refusedGoogleMapping(first), forced);
        forced.await();
        assertNull(forced.error);
        assertEquals(second, forced.data.getUserId());
        assertTrue(Gamebase.getAuthMappingList().contains("google"));

        logout(activity);
        // This guest is not second, so mapping Google, now second's, is refused. That ticket's key
        // then forces the mapping through a fresh Google sign-in.
        login(activity, "guest");
        Outcome<AuthToken> byProvider = new Outcome<>();
        Gamebase.addMappingForciblyByProvider(activity, "google", refusedGoogleMapping(second).forcingMappingKey, null, byProvider);
        finishGoogleSignIn(activity);
        byProvider.await();
        assertNull(byProvider.error);

        Map<String, Object> appleCredential = map("provider_name", "appleid", "member_one_time_session", "s-1");
        logout(activity);
        loginWithMap(activity, "provider_name", "guest", "access_token", "second-device");
        Outcome<AuthToken> refused = new Outcome<>();
        // Apple ID session s-1 still belongs to first, so this refusal provides the ticket used
        // below.
        Gamebase.addMappingByMap(activity, appleCredential, refused);
        refused.await();
        Outcome<AuthToken> byCredential = new Outcome<>();
        Gamebase.addMappingForciblyWithProvider(activity, appleCredential, ticketOf(refused).forcingMappingKey, byCredential);
        byCredential.await();
        assertNull(byCredential.error);
        // Google moved away from second in the forced mapping by provider, and Apple ID moved to
        // second, so second keeps guest and appleid.
        assertEquals(Arrays.asList("guest", "appleid"), Gamebase.getAuthMappingList());
    }

    /**
     * Each call runs a new Google sign-in and returns a fresh ticket. It checks the refusal code,
     * that the ticket's user is the current one, and that the mapped user is the given owner.
     */
    private ForcingMappingTicket refusedGoogleMapping(String mappedUserId) throws Exception {
        Outcome<AuthToken> refused = new Outcome<>();
        Gamebase.addMapping(activity, "google", null, refused);
        finishGoogleSignIn(activity);
        refused.await();
        assertEquals(GameServer.RESULT_ALREADY_MAPPED, refused.error.getCode());
        ForcingMappingTicket ticket = ticketOf(refused);
        assertEquals(Gamebase.getUserId(), ticket.userId);
        assertEquals(mappedUserId, ticket.mappedUserId);
        assertEquals("google", ticket.idPCode);
        return ticket;
    }

    private static ForcingMappingTicket ticketOf(Outcome<AuthToken> refused) throws Exception {
        // The refusal carries the ticket as a JSON string in the error's extras under
        // forcingMappingTicket.
        return ValueObject.fromJson((String) refused.error.getExtras().get("forcingMappingTicket"), ForcingMappingTicket.class);
    }

    @Test
    public void transferAccountIsIssuedQueriedRenewedAndMovesTheAccount() throws Exception {
        String userId = loginWithMap(activity, "provider_name", "guest", "access_token", "old-device").getUserId();
        Outcome<TransferAccountInfo> issued = new Outcome<>();
        Gamebase.issueTransferAccount(issued);
        String id = issued.await().account.id;
        Outcome<TransferAccountInfo> queried = new Outcome<>();
        Gamebase.queryTransferAccount(queried);
        // Querying returns the password that was issued.
        assertEquals(issued.data.account.password, queried.await().account.password);

        Outcome<TransferAccountInfo> renewed = new Outcome<>();
        // Auto renewal keeps the account id but issues a new password.
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newAutoRenewConfiguration(), renewed);
        assertEquals(id, renewed.await().account.id);
        assertNotEquals(issued.data.account.password, renewed.data.account.password);
        logout(activity);

        Outcome<AuthToken> old = new Outcome<>();
        Gamebase.transferAccountWithIdPLogin(id, issued.data.account.password, old);
        old.await();
        // After renewal the old password is refused with RESULT_NOT_FOUND.
        assertEquals(GameServer.RESULT_NOT_FOUND, old.error.getCode());
        Outcome<AuthToken> moved = new Outcome<>();
        Gamebase.transferAccountWithIdPLogin(id, renewed.data.account.password, moved);
        moved.await();
        assertNull(moved.error);
        // The renewed password logs in as the original user, and a plain guest login after that
        // also returns that user.
        assertEquals(userId, Gamebase.getUserId());
        assertEquals(userId, login(activity, "guest").getUserId());
    }
}
