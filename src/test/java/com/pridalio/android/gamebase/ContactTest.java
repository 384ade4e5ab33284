/*
 * Robolectric tests of the customer centre through the Gamebase facade, with a GameServer from
 * StartFixture standing behind it. Result adapts both callback shapes to one latch, so each test
 * can block until the facade answers. idleUntil runs the main looper until the work the facade
 * posts there has happened. The page helper fetches a URL from the server to check that the ticket
 * it carries is valid for the user. The tests cover the built URL, the page opened for result, the
 * ban page's contact link before login, and the error codes.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.stubs.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The customer centre through the facade: its URL, its page, a banned user's page from the ban
 * page, and the API's error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    private GameServer server;
    private Activity activity;
    private String csUrl;

    /** One callback's outcome. */
    static final class Result implements GamebaseDataCallback<Object>, GamebaseCallback {
        /**
         * Count 1: the first callback releases await; a later one would overwrite data and error
         * without waiting.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Object data;
        GamebaseException error;

        public void onCallback(Object data, GamebaseException exception) {
            this.data = data;
            error = exception;
            done.countDown();
        }

        /**
         * The no-data callback is recorded as null data with the given error.
         */
        public void onCallback(GamebaseException exception) {
            onCallback(null, exception);
        }

        Result await() throws InterruptedException {
            StartFixture.await(done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StartFixture.server();
        server.forgetUsers();
        activity = StartFixture.activity();
        // The customer centre page is served by the same local server under /contact.
        csUrl = "http://127.0.0.1:" + server.getPort() + "/contact";
    }

    /**
     * Checks the condition, then runs pending main-looper tasks, failing the test after 20 s;
     * without idling, work posted to the main looper would never run.
     */
    private static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The customer centre's page as the stand-in serves it for the URL. */
    private static String page(String url) throws Exception {
        // Blocking GET of the page body, used to read the server's verdict on the user and ticket.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void theUrlCarriesTheAppTheUserAndATicketIssuedToThem() throws Exception {
        // Only the base URL is set here; the path comes from setAdditionalURL("/contact").
        StartFixture.app().setCsUrl("http://127.0.0.1:" + server.getPort());
        // The fixture returns null when initialize succeeds and the error otherwise.
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        String userId = StartFixture.login(activity);
        Result result = new Result();
        Gamebase.requestContactUrl(ContactConfiguration.newBuilder().setAdditionalURL("/contact").setUserName("Kim").build(),
                result::onCallback);
        Uri url = Uri.parse((String) result.await().data);
        assertEquals(StartFixture.APP_ID, url.getQueryParameter("appId"));
        assertEquals("Kim", url.getQueryParameter("userName"));
        // The page text proves the URL carries a ticket the server accepts for this logged-in
        // user.
        assertTrue(page(url.toString()).contains("User: " + userId + " (ticket valid)"));
    }

    @Test
    public void openContactShowsThePageAndCallsBackWhenItCloses() throws Exception {
        StartFixture.app().setCsUrl(csUrl);
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        String userId = StartFixture.login(activity);
        Result closed = new Result();
        Gamebase.openContact(activity, null, closed);
        // openContact starts the page asynchronously, so the test waits for the started intent.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamebaseContact.REQUEST_CODE, started.requestCode);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        String loaded = shadowOf((WebView) page.findViewById(R.id.gamebase_webview)).getLastLoadedUrl();
        assertEquals(userId, Uri.parse(loaded).getQueryParameter("userId"));
        assertTrue(page(loaded).contains("(ticket valid)"));
        // The close callback must not fire while the page is still open.
        assertEquals(1, closed.done.getCount());

        // Closing the page through onActivityResult with the contact request code must call back
        // with no error.
        Gamebase.onActivityResult(GamebaseContact.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(closed.await().error);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void theBanPagesContactLinkOpensTheCustomerCentreWithATicketWithoutLogin() throws Exception {
        StartFixture.app().setCsUrl(csUrl);
        Result initialized = new Result();
        // Popups are enabled so the refused login shows the ban dialog.
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder(StartFixture.APP_ID, "1.0.0", "GG")
                .setServerUrl(server.getUrl()).enablePopup(true).build(), initialized::onCallback);
        assertNull(initialized.await().error);
        String userId = StartFixture.login(activity);
        Result logout = new Result();
        Gamebase.logout(activity, logout);
        logout.await();
        // The ban comes after logout, so the next login is refused and shows the ban popup.
        server.ban(userId, "PERMANENT", 0, 0, "cheating");

        // The login callback is not checked; the test follows the popup instead.
        Gamebase.login(activity, "guest", null, new Result()::onCallback);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Activity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        WebView webView = page.findViewById(R.id.gamebase_webview);
        // The ban page asks for ban info through the gamebase scheme; the answer is evaluated as a
        // call to f, e.g. "f({...})".
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://getBanInfo?callback=f");
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // substring(2, length - 1) strips the leading "f(" and the trailing ")", leaving the JSON
        // argument.
        String link = new JSONObject(script.substring(2, script.length() - 1)).getString("openContactUrl");

        // True means the client handles the contact link itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(csUrl));
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // No access token: the user is not logged in, yet the loaded URL names them and carries a
        // valid ticket.
        assertNull(Gamebase.getAccessToken());
        assertEquals(userId, Uri.parse(loaded).getQueryParameter("userId"));
        assertTrue(page(loaded).contains("User: " + userId + " (ticket valid)"));
    }

    @Test
    public void errorPathsOfTheContactApi() throws Exception {
        // An unknown app id makes initialize return an error, leaving the contact API without
        // launching data.
        assertTrue(StartFixture.initialize(activity, "unknown-app", null) != null);
        Result url = new Result();
        Gamebase.requestContactUrl(null, url::onCallback);
        // Both the URL request and openContact must fail with code 1 in this state.
        assertEquals(1, url.await().error.getCode());
        Result opened = new Result();
        Gamebase.openContact(activity, null, opened);
        assertEquals(1, opened.await().error.getCode());

        // No customer centre page in the launching data.
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        opened = new Result();
        Gamebase.openContact(activity, null, opened);
        assertEquals(GamebaseContact.CONTACT_URL_MISSING, opened.await().error.getCode());
        // No page may be started when the URL is missing.
        assertFalse(shadowOf(activity).peekNextStartedActivityForResult() != null);

        // With no configuration and no user: the page of the app alone.
        StartFixture.app().setCsUrl(csUrl);
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        url = new Result();
        Gamebase.requestContactUrl(null, url::onCallback);
        Uri plain = Uri.parse((String) url.await().data);
        assertEquals(StartFixture.APP_ID, plain.getQueryParameter("appId"));
        // With no configuration and no login, the URL carries the app id but no userId.
        assertNull(plain.getQueryParameter("userId"));
    }
}
