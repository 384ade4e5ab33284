/*
 * Tests the in-game web view that Gamebase opens on top of a game's activity. Each test calls a
 * Gamebase web view method on a plain activity. startedPage then takes the intent that activity
 * launched for a result and builds the WebViewActivity from it, as the system would. moveTo hands
 * a URL straight to the page's WebViewClient. close passes the finished page's result code and
 * intent back through Gamebase.onActivityResult, and the close and scheme callbacks fire only on
 * that path. The activity field is built fresh for each test, because JUnit makes a new test
 * instance for each test method.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webpage.WebPageIntent;
import com.pridalio.android.gamebase.base.webprotocol.CustomSchemeHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts the page the game's activity asked for, as Android would. */
    private WebViewActivity startedPage() {
        // This takes the launched intent off the shadow's queue, so successive calls in one test
        // see successive pages.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // close() returns results under this same request code, so a page started under any other
        // code would not reach the web view's callbacks.
        assertEquals(WebViewManager.REQUEST_CODE, started.requestCode);
        // setup() runs create, start and resume, so the page has inflated its views and loaded its
        // URL before the test reads them.
        return Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.gamebase_webview);
    }

    @SuppressWarnings("deprecation")
    private static boolean moveTo(Activity page, String url) {
        // Uses the String overload, which is deprecated, hence the suppression above. True means
        // the client consumed the URL; false means the WebView loads it itself.
        return shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), url);
    }

    /** Hands the finished page's result back to the game, as its onActivityResult does. */
    private static void close(Activity page) {
        // The page must have called finish() itself. Otherwise the result code and intent read
        // below were never set by the page.
        assertTrue(page.isFinishing());
        Gamebase.onActivityResult(WebViewManager.REQUEST_CODE, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void openWebViewInItsThreeForms() {
        Gamebase.openWebView(game);
        // With no URL given, the page loads about:blank.
        assertEquals("about:blank", shadowOf(webView(startedPage())).getLastLoadedUrl());

        Gamebase.openWebViewWithUrl(game, "https://example.test/notice");
        WebViewActivity page = startedPage();
        assertEquals("https://example.test/notice", shadowOf(webView(page)).getLastLoadedUrl());
        // The default configuration shows the navigation bar; the options form below hides it.
        assertEquals(View.VISIBLE, page.findViewById(R.id.gamebase_webview_navigation_bar).getVisibility());

        GamebaseWebViewConfiguration configuration = GamebaseWebViewConfiguration.newBuilder().setTitle("Events").setNavigationBarVisible(false).build();
        // The trailing nulls leave out the close callback, the scheme list and the scheme
        // callback.
        Gamebase.openWebViewWithOptions(game, "https://example.test/events", configuration, null, null, null);
        page = startedPage();
        assertEquals("https://example.test/events", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("Events", ((TextView) page.findViewById(R.id.gamebase_webview_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.gamebase_webview_navigation_bar).getVisibility());
    }

    @Test
    public void closeEndsInTheCallbackOnceWithNoSchemeData() {
        List<Object> calls = new ArrayList<>();
        // The close callback, calls::add, records the exception it receives. The scheme callback
        // records only the data. The list gives one allowed scheme prefix.
        Gamebase.openWebViewWithOptions(game, "https://example.test/", null, calls::add, Arrays.asList("mygame://"),
                (data, exception) -> calls.add(data));
        WebViewActivity page = startedPage();
        // A close click finishes the page without any scheme URL, so only the close callback
        // should run.
        page.findViewById(R.id.gamebase_webview_close).performClick();
        close(page);
        assertEquals(1, calls.size());
        // The single entry is the close callback's null exception; the scheme callback never ran.
        assertNull(calls.get(0));

        // A second result for the same page adds nothing, so the close callback fires at most
        // once.
        close(page);
        assertEquals(1, calls.size());
    }

    @Test
    public void anAllowedSchemeReachesTheDataCallbackAndOthersDoNot() {
        List<Object> calls = new ArrayList<>();
        Gamebase.openWebViewWithOptions(game, "https://example.test/", null, exception -> calls.add("closed " + exception),
                Arrays.asList("mygame://"), (data, exception) -> calls.add(data + " " + exception));
        WebViewActivity page = startedPage();

        // A scheme outside the allowed list is not consumed, so the WebView would load it and no
        // callback runs.
        assertFalse(moveTo(page, "othergame://close?id=1"));
        assertFalse(moveTo(page, "https://example.test/next"));
        // Neither refused URL closes the page.
        assertFalse(page.isFinishing());

        assertTrue(moveTo(page, "mygame://close?id=1"));
        close(page);
        // The scheme callback gets the full URL with a null exception before the close callback
        // runs.
        assertEquals(Arrays.asList("mygame://close?id=1 null", "closed null"), calls);
    }

    @Test
    public void loadWebViewUrlLoadsIntoTheGivenWebView() {
        // This WebView belongs to no WebViewActivity; loadWebViewUrl only loads the URL into it.
        WebView webView = new WebView(game);
        Gamebase.loadWebViewUrl(webView, "https://example.test/page");
        assertEquals("https://example.test/page", shadowOf(webView).getLastLoadedUrl());
    }

    /** A page's protocol, as the ban details page registers them; it records the URLs it gets. */
    public static class RecordingProtocol implements CustomSchemeHandler {
        /**
         * Static because unparcelling builds a new instance through CREATOR. URLs recorded by the
         * page's copy are visible here only through a shared list.
         */
        static final List<String> urls = new ArrayList<>();

        @Override
        public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
            // ArrayList.add always returns true, so this protocol reports every URL it gets as
            // handled.
            return urls.add(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Android rebuilds a Parcelable through a public static field named CREATOR. Without it
         * the protocol could not be read back from the delivered intent.
         */
        public static final Parcelable.Creator<RecordingProtocol> CREATOR = new Parcelable.Creator<RecordingProtocol>() {
            // No state was written, so none is read back; each copy is a new instance sharing the
            // static urls.
            public RecordingProtocol createFromParcel(Parcel source) {
                return new RecordingProtocol();
            }

            public RecordingProtocol[] newArray(int size) {
                return new RecordingProtocol[size];
            }
        };
    }

    @Test
    @SuppressWarnings("deprecation")
    public void webProtocolsCrossAParcelAndHandleTheirSchemeAndHostOnly() {
        WebProtocolHandler handler = new WebProtocolHandler();
        handler.setProtocol("gamebase", "getBanInfo", new RecordingProtocol());
        WebPageIntent intent = new WebPageIntent(game, WebViewActivity.class);
        intent.setUrl("https://example.test/ban");
        intent.setWebProtocols(handler);
        // Writing the intent into a Parcel and reading a new Intent from it copies what crossing
        // to another activity does. The protocols must survive that trip.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // The extras hold the test's own RecordingProtocol class, which the default loader used
        // for unparcelling the extras may not find.
        delivered.setExtrasClassLoader(WebViewTest.class.getClassLoader());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, delivered).setup().get();

        // The host is registered as getBanInfo but arrives as getbaninfo, and it still matches.
        // Case in the host does not matter here.
        assertTrue(moveTo(page, "gamebase://getbaninfo?callback=show"));
        // A host with no registered protocol under this scheme is not handled.
        assertFalse(moveTo(page, "gamebase://opencontact"));
        // The registered host under another scheme is not handled either; scheme and host must
        // both match.
        assertFalse(moveTo(page, "other://getBanInfo"));
        assertEquals(Arrays.asList("gamebase://getbaninfo?callback=show"), RecordingProtocol.urls);
        // A handled protocol URL leaves the page open, unlike an allowed scheme in the callback
        // form.
        assertFalse(page.isFinishing());
    }
}
