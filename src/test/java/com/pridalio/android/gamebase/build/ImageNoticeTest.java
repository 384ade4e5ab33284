/*
 * Checks Gamebase.showImageNotice end to end against the local fixture server. With no notices the
 * close callback fires with null and nothing is started. Once the server has two notices, a
 * WebViewActivity is started, and its loaded page is fetched over HTTP to check its markup. A
 * tapped scheme link is caught by the page's WebViewClient. Passing the page's result back through
 * Gamebase.onActivityResult then delivers the click data, followed by the close callback.
 */
package com.pridalio.android.gamebase.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.StartFixture;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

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

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ImageNoticeTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the fixture server and builds the activity used by every call below.
        StartFixture.server();
        activity = StartFixture.activity();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void showImageNoticeShowsTheServersNoticesAndTellsTheClickAndTheClose() throws Exception {
        // A null result means initialization reported no error.
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        List<Object> calls = new ArrayList<>();
        // The close callback arrives asynchronously, so the test waits on this latch before
        // checking calls.
        CountDownLatch none = new CountDownLatch(1);
        Gamebase.showImageNotice(activity, null, e -> {
            calls.add("closed " + e);
            none.countDown();
        }, (data, e) -> calls.add(data));
        StartFixture.await(none);
        assertEquals(Arrays.asList("closed null"), calls);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Two notices are added to the fixture app; the page is checked for the second one.
        StartFixture.app().addImageNotice("n1", "http://127.0.0.1/n1.png", "mygame://event/n1")
                .addImageNotice("n2", "http://127.0.0.1/n2.png", "mygame://event/n2");
        calls.clear();
        Gamebase.showImageNotice(activity, null, e -> calls.add("closed " + e), (data, e) -> calls.add(data));
        ShadowActivity.IntentForResult started = null;
        // Polls the main looper for up to 400 rounds of 25 ms, about 10 seconds, until the notice
        // activity has been started.
        for (int i = 0; i < 400 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView webView = page.findViewById(R.id.gamebase_webview);
        // The URL the WebView loaded is fetched directly, because the page's HTML is served by the
        // local server.
        String html = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(webView).getLastLoadedUrl()).build()).execute().body().string();
        assertTrue(html, html.contains("<a href=\"mygame://event/n2\"><img src=\"http://127.0.0.1/n2.png\"") && html.contains("background:#00000080"));

        // Returning true shows the client handles the scheme link itself rather than loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mygame://event/n2"));
        // Passing the page's result to Gamebase delivers the clicked link first and then the close
        // with no error.
        Gamebase.onActivityResult(started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(Arrays.asList("mygame://event/n2", "closed null"), calls);

        // Closes the notice so nothing stays open for other tests.
        Gamebase.closeImageNotice(activity);
    }
}
