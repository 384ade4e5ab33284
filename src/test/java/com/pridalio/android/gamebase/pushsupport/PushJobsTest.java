/*
 * Drives the push jobs end to end under Robolectric. Each test starts with a fresh push server, a
 * resolved push init provider, an initialized app, a guest login and an event handler that
 * collects every event. The await helper turns each asynchronous call into a synchronous one: it
 * fills a Result from the callback and blocks on its latch through StartFixture.await. Messages
 * enter through FirebaseMessaging.deliver, and the main looper is idled so the work queued there
 * runs before the asserts. The last tests build GamebaseToastPush directly to check PushHelper's
 * guard codes and how library errors are mapped.
 */
package com.pridalio.android.gamebase.pushsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.StartFixture;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;
import com.pridalio.stubs.PushServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

/**
 * The push jobs from the Gamebase facade after Gamebase.initialize and a guest login, against the stand-in game
 * server (whose launching data gives the push server's URL and app key), the stand-in push
 * server and the FCM stand-in; then PushHelper's and GamebaseToastPush's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Started on port 0 in setUp, so each test gets its own server and URL; stopped in tearDown.
     */
    private PushServer pushServer;
    private Activity activity;
    /**
     * Every event the facade hands to the handler, in order of arrival; tests index into it to
     * check category and data.
     */
    private final List<GamebaseEventMessage> events = new ArrayList<>();
    private final GamebaseEventHandler handler = events::add;

    /**
     * Holder for one callback's result; done is counted down once, after data and error are
     * written.
     */
    private static final class Result<T> {
        T data;
        GamebaseException error;
        final CountDownLatch done = new CountDownLatch(1);
    }

    /** Runs the call and waits for its callback. */
    private static <T> Result<T> await(Consumer<GamebaseDataCallback<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        // The callback may run on another thread; counting down after the two writes makes them
        // visible to the caller once StartFixture.await returns.
        call.accept((data, error) -> {
            result.data = data;
            result.error = error;
            result.done.countDown();
        });
        StartFixture.await(result.done);
        return result;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and the launching data then points the push
        // service at that URL with the app key push-app-key.
        pushServer = PushServer.start(0);
        StartFixture.server();
        StartFixture.app().setService("push", pushServer.getUrl(), "push-app-key");
        // The push provider, after the init provider (lower initOrder) that server() resolved.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.pridalio.android.gamebase.gamebasepushinitprovider").close();
        activity = StartFixture.activity();
        // Initialize must return no error before the guest login, and both come before every push
        // call in the tests.
        assertNull(StartFixture.initialize(activity, StartFixture.APP_ID, null));
        StartFixture.login(activity);
        Gamebase.addEventHandler(handler);
    }

    @After
    public void tearDown() throws Exception {
        // Gamebase is a static facade, so the handler is removed to keep later tests' events out
        // of this instance's list.
        Gamebase.removeEventHandler(handler);
        PreferencesUtil.clearAll(); // static across tests: the next app start must not find these options
        pushServer.stop();
    }

    /**
     * Registers with notification options and returns only the error, dropping the Void data;
     * tests also pass null options.
     */
    private GamebaseException register(PushConfiguration configuration, GamebaseNotificationOptions options) throws InterruptedException {
        return PushJobsTest.<Void>await(cb -> Gamebase.registerPushWithOptions(activity, configuration, options, e -> cb.onCallback(null, e))).error;
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends a data message with a title, a body and an item extra, then idles the main looper so
     * work queued on the main thread runs before the caller asserts.
     */
    private static void deliver(Context context, String id, String title, String body) throws Exception {
        FirebaseMessaging.getInstance().deliver(context, new RemoteMessage.Builder("fcm").setMessageId(id)
                .addData("title", title).addData("body", body).addData("item", "sword").build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerPushThenGetPushConfiguration() throws Exception {
        // getPushConfiguration gives back what registerPush sent: push on, ad agreement on, night
        // ad agreement off, language ko.
        assertNull(PushJobsTest.<Void>await(cb -> Gamebase.registerPush(activity, new PushConfiguration(true, true, false, "ko"), e -> cb.onCallback(null, e))).error);
        Result<PushConfiguration> got = await(cb -> Gamebase.getPushConfiguration(activity, cb));
        assertNull(got.error);
        assertTrue(got.data.pushEnabled);
        assertTrue(got.data.adAgreement);
        assertFalse(got.data.adAgreementNight);
        assertEquals("ko", got.data.displayLanguageCode);
    }

    @Test
    public void getPushTokenGivesTheRegisteredFcmToken() throws Exception {
        assertNull(register(new PushConfiguration(false, false, false, "ja"), null));
        Result<GamebasePushTokenInfo> got = await(cb -> Gamebase.getPushToken(activity, cb));
        assertNull(got.error);
        // The registered token is the one the FCM library instance reports.
        assertEquals(FirebaseMessaging.getInstance().getToken(), got.data.token);
        assertEquals("FCM", got.data.pushType);
        assertEquals("ja", got.data.languageCode);
        assertFalse(got.data.agreement.pushEnabled);
        assertNotNull(got.data.registeredDateTime);
    }

    @Test
    public void registerPushWithOptionsKeepsAndAppliesThem() throws Exception {
        GamebaseNotificationOptions options = new GamebaseNotificationOptions();
        options.foregroundEnabled = true;
        options.soundEnabled = false;
        options.priority = Notification.PRIORITY_MAX;
        // The options are stored at registration and read back by getNotificationOptions; a
        // foreground message is then shown with them.
        assertNull(register(new PushConfiguration(true, false, false, "en"), options));

        GamebaseNotificationOptions kept = Gamebase.getNotificationOptions(activity);
        assertTrue(kept.foregroundEnabled);
        assertFalse(kept.soundEnabled);
        assertEquals(Notification.PRIORITY_MAX, kept.priority);

        deliver(activity, "m-opt", "Hi", "Applied"); // in the foreground: shown only as enabled above
        // The posted notification carries PRIORITY_MAX from the options and the delivered body as
        // its text.
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(Notification.PRIORITY_MAX, shown.priority);
        assertEquals("Applied", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void getNotificationOptionsWithoutAnyAreTheDefaults() {
        // tearDown clears preferences, so nothing is stored here and the defaults show: foreground
        // off, badge and sound on, priority 0.
        GamebaseNotificationOptions options = Gamebase.getNotificationOptions(activity);
        assertFalse(options.foregroundEnabled);
        assertTrue(options.badgeEnabled);
        assertTrue(options.soundEnabled);
        assertEquals(0, options.priority);
    }

    @Test
    public void queryPushEnabledFollowsAndroid() throws Exception {
        // The answer follows the NotificationManager's enabled flag, true at first and false once
        // the shadow turns notifications off.
        assertEquals(Boolean.TRUE, PushJobsTest.<Boolean>await(cb -> Gamebase.queryPushEnabled(activity, cb)).data);
        shadowOf(notifications()).setNotificationsEnabled(false);
        assertEquals(Boolean.FALSE, PushJobsTest.<Boolean>await(cb -> Gamebase.queryPushEnabled(activity, cb)).data);
    }

    @Test
    public void incomingMessageReachesTheEventHandler() throws Exception {
        // In the foreground one pushReceivedMessage event arrives. Its data JSON holds the message
        // id and title, with the extra data and isForeground under extras.
        deliver(activity, "m-1", "Gift", "A gift arrived");
        assertEquals(1, events.size());
        assertEquals("pushReceivedMessage", events.get(0).category);
        JSONObject data = new JSONObject(events.get(0).data);
        assertEquals("m-1", data.getString("id"));
        assertEquals("Gift", data.getString("title"));
        assertEquals("sword", data.getJSONObject("extras").getString("item"));
        assertTrue(data.getJSONObject("extras").getBoolean("isForeground"));
        assertTrue("no notification in the foreground by default", shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void clickOnANotificationReachesTheEventHandler() throws Exception {
        // In the background a message is shown as a notification; its click goes to the handler.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        // With no running processes listed, the message counts as background: the event says
        // isForeground false and a notification is posted.
        deliver(activity, "m-2", "Event", "Starts now");
        assertFalse(new JSONObject(events.get(0).data).getJSONObject("extras").getBoolean("isForeground"));

        // Sending the notification's content intent and idling the looper produces a second event,
        // pushClickMessage, with the same title.
        shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        assertEquals("pushClickMessage", events.get(1).category);
        assertEquals("Event", new JSONObject(events.get(1).data).getString("title"));
    }

    /**
     * Builds a push instance for the given type from the test server's URL and key; the third
     * argument is the lower-cased type, so FCM becomes fcm.
     */
    private GamebaseToastPush newPush(String pushType) {
        return new GamebaseToastPush(activity, pushType, new GamebaseToastPushInitSettings(pushServer.getUrl(), "push-app-key", pushType.toLowerCase(), "REAL"));
    }

    @Test
    public void callsBeforeInitializeGiveConfigurationIsNull() throws Exception {
        // The instance was never initialized, so queryPush fails with 5999 and a message ending in
        // configuration is null; getPushToken with a null instance gives 1 instead.
        Result<PushConfiguration> got = await(cb -> PushHelper.queryPush(newPush("FCM"), activity, cb));
        assertEquals(5999, got.error.getCode());
        assertTrue(got.error.getMessage().endsWith("configuration is null"));
        assertEquals(1, PushJobsTest.<GamebasePushTokenInfo>await(cb -> PushHelper.getPushToken(null, activity, cb)).error.getCode());
    }

    @Test
    public void libraryErrorsMapTo5101() throws Exception {
        // With the push server stopped, registration fails with 5101, and its cause carries the
        // library code 104.
        pushServer.stop();
        GamebaseException error = register(new PushConfiguration(true, false, false, "en"), null);
        assertEquals(5101, error.getCode());
        assertEquals(104, ((GamebaseException) error.getCause()).getCode());
    }

    @Test
    public void aPushTypeWithoutAnAdapterInitializesButIsUnsupportedByTheLibrary() throws Exception {
        // ADM has no adapter, yet initialize returns no error; only registration fails, with 5101
        // and a cause of 103.
        GamebaseToastPush adm = newPush("ADM");
        assertNull(adm.initialize());
        GamebaseException error = PushJobsTest.<Void>await(cb -> PushHelper.registerPush(adm, activity, new PushConfiguration(true, false, false, "en"), e -> cb.onCallback(null, e))).error;
        assertEquals(5101, error.getCode());
        assertEquals(103, ((GamebaseException) error.getCause()).getCode());
    }

    @Test
    public void anAdapterOfAnotherVersionStopsInitializeWithError1() {
        // The OLD type finds PushOld, whose version is 2.0.0, so initialize returns an error with
        // code 1.
        assertEquals(1, newPush("OLD").initialize().getCode());
    }
}
