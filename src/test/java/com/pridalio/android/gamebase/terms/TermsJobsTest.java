/*
 * Exercises the terms jobs through the Gamebase facade against the test game server. The server's
 * app has terms sequence 3, version 3.0 and two contents: 31, which is required, and 32. The query
 * and update helpers wrap the asynchronous calls and wait on a latch. The tests check that
 * agreement follows the server's answers, is kept in encrypted preferences and survives a
 * re-initialize until the launching data brings new terms. showTerms is followed through
 * WebViewActivity: its page is fetched over HTTP and its answer URL intercepted. The null
 * checker's refusal codes are collected in call order.
 */
package com.pridalio.android.gamebase.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.StartFixture;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsContent;
import com.pridalio.stubs.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class TermsJobsTest {
    private Activity activity;
    /**
     * Kept from StartFixture.server() so showTerms can compare the page URL with the server's
     * address.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = StartFixture.server();
        // Set before any initialize, so the launching data each test reads carries these terms.
        StartFixture.app().setTerms(3, "3.0").addTermsContent(31, "service", true).addTermsContent(32, "push", false);
        activity = StartFixture.activity();
    }

    /**
     * Returns the data and puts the error into the caller's reference, so one reference can be
     * reused across queries.
     */
    private GamebaseQueryTermsResult query(AtomicReference<GamebaseException> error) throws Exception {
        AtomicReference<GamebaseQueryTermsResult> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Gamebase.queryTerms(activity, (data, e) -> {
            result.set(data);
            error.set(e);
            done.countDown();
        });
        StartFixture.await(done);
        return result.get();
    }

    private GamebaseException update(GamebaseUpdateTermsConfiguration configuration) throws Exception {
        AtomicReference<GamebaseException> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Gamebase.updateTerms(activity, configuration, e -> {
            error.set(e);
            done.countDown();
        });
        StartFixture.await(done);
        return error.get();
    }

    /**
     * Answers for contents 31 and 32 in that order; the first flag is for the required service
     * content.
     */
    private static List<GamebaseUpdateTermsContent> answers(boolean service, boolean push) {
        return Arrays.asList(new GamebaseUpdateTermsContent(31, service), new GamebaseUpdateTermsContent(32, push));
    }

    @Test
    public void queryUpdateAndAgreementFollowTheServer() throws Exception {
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        AtomicReference<GamebaseException> error = new AtomicReference<>();
        GamebaseQueryTermsResult terms = query(error);
        assertNull(error.get());
        // The server's terms come back with no content agreed, and isAgreedToTerms stays false
        // until an update is accepted.
        assertEquals(3, terms.termsSeq);
        assertEquals("3.0", terms.termsVersion);
        assertEquals(2, terms.contents.size());
        assertFalse(terms.contents.get(0).agreed);
        assertFalse(Gamebase.isAgreedToTerms());

        // The server refuses answers that leave a required content unagreed; nothing is stored.
        assertEquals(GameServer.RESULT_BAD_REQUEST,
                update(GamebaseUpdateTermsConfiguration.newBuilder(3, "3.0", answers(false, true))).getCode());
        assertFalse(Gamebase.isAgreedToTerms());

        // Agreeing to the required content is enough even with push declined; the sequence and
        // version are then kept as encrypted preferences.
        assertNull(update(GamebaseUpdateTermsConfiguration.newBuilder(3, "3.0", answers(true, false))));
        assertTrue(Gamebase.isAgreedToTerms());
        assertEquals(3, PreferencesUtil.getEncryptedInt("terms_sequence", -1));
        assertEquals("3.0", PreferencesUtil.getEncryptedString("terms_version", null));
        terms = query(error);
        assertTrue(terms.contents.get(0).agreed);
        assertFalse(terms.contents.get(1).agreed);

        // A re-initialize restores the stored agreement; new terms in the launching data end it.
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        assertTrue(Gamebase.isAgreedToTerms());
        StartFixture.app().setTerms(4, "4.0");
        // After the server's terms change to 4 and 4.0, a new initialize ends the agreement, drops
        // the stored version, and the first content reads unagreed again.
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        assertFalse(Gamebase.isAgreedToTerms());
        assertNull(PreferencesUtil.getEncryptedString("terms_version", null));
        assertFalse(query(error).contents.get(0).agreed);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void showTermsOpensTheServersPageAndSendsItsAnswer() throws Exception {
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        AtomicReference<GamebaseDataContainer> result = new AtomicReference<>();
        AtomicReference<GamebaseException> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The terms are not agreed yet, so a null configuration still opens the page, started for
        // a result.
        Gamebase.showTerms(activity, null, (data, e) -> {
            result.set(data);
            error.set(e);
            done.countDown();
        });
        // The activity started for a result is built from the same intent, which loads the terms
        // page in its WebView.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView webView = page.findViewById(R.id.gamebase_webview);
        String pageUrl = shadowOf(webView).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.startsWith(server.getUrl().replace("ws://", "http://") + "terms?appId=" + StartFixture.APP_ID));
        String html = new OkHttpClient().newCall(new Request.Builder().url(pageUrl).build()).execute().body().string();
        assertTrue(html, html.contains("service (required)") && html.contains("gamebase://terms?data="));

        // The page's agree button moves to its answer; the page closes and the answer is sent.
        String answer = "{\"termsSeq\":3,\"termsVersion\":\"3.0\",\"contents\":[{\"termsContentSeq\":31,\"agreed\":true},{\"termsContentSeq\":32,\"agreed\":true}]}";
        // The WebViewClient claims that URL by returning true and sets the page's result. That
        // result is passed by hand to Gamebase.onActivityResult, which completes the callback.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://terms?data=" + Uri.encode(answer)));
        Gamebase.onActivityResult(started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        StartFixture.await(done);
        assertNull(error.get());
        // The callback's data equals the answer JSON as it was before Uri.encode, and content 32
        // is now agreed on the server.
        assertEquals(answer, result.get().data);
        assertTrue(Gamebase.isAgreedToTerms());
        assertTrue(query(error).contents.get(1).agreed);

        // Agreed terms show again only when forced.
        List<GamebaseDataContainer> again = new ArrayList<>();
        // Once the terms are agreed, showTerms without forceShow calls back at once and starts no
        // activity; setForceShow(true) opens the page again.
        Gamebase.showTerms(activity, GamebaseTermsConfiguration.newBuilder().build(), (data, e) -> again.add(data));
        assertEquals(1, again.size());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Gamebase.showTerms(activity, GamebaseTermsConfiguration.newBuilder().setForceShow(true).build(), (data, e) -> again.add(data));
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void termsNullCheckerRefusesWithCodes1And3() throws Exception {
        // The unknown app fails to initialize, so the three calls below are refused with code 1.
        assertEquals(GameServer.RESULT_UNKNOWN_APP, StartFixture.initialize(activity, "unknown-app", null).getCode());
        List<GamebaseException> errors = new ArrayList<>();
        Gamebase.queryTerms(activity, (data, e) -> errors.add(e));
        Gamebase.updateTerms(activity, GamebaseUpdateTermsConfiguration.newBuilder(3, "3.0", answers(true, true)), errors::add);
        Gamebase.showTerms(activity, null, (GamebaseDataContainer data, GamebaseException e) -> errors.add(e));
        // After a good initialize, a null activity, a null configuration, a negative sequence, an
        // empty version and an empty answer list each give code 3.
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        Gamebase.showTerms(null, null, (data, e) -> errors.add(e));
        Gamebase.updateTerms(activity, null, errors::add);
        Gamebase.updateTerms(activity, GamebaseUpdateTermsConfiguration.newBuilder(-1, "3.0", answers(true, true)), errors::add);
        Gamebase.updateTerms(activity, GamebaseUpdateTermsConfiguration.newBuilder(3, "", answers(true, true)), errors::add);
        Gamebase.updateTerms(activity, GamebaseUpdateTermsConfiguration.newBuilder(3, "3.0", new ArrayList<>()), errors::add);
        // The list is read without waiting, so this expects each refusal to call back before its
        // call returns, all in the null checker's domain.
        int[] codes = new int[errors.size()];
        for (int i = 0; i < codes.length; i++) {
            assertEquals("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker", errors.get(i).getDomain());
            codes[i] = errors.get(i).getCode();
        }
        assertEquals(Arrays.toString(new int[]{1, 1, 1, 3, 3, 3, 3, 3}), Arrays.toString(codes));
    }
}
