package com.pridalio.android.gamebase.pushsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.push.GamebasePushInitProvider;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;
import com.pridalio.stubs.PushServer;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {
    private PushServer server;
    private Activity activity;
    private GamebaseToastPush push;
    private final List<GamebaseEventMessage> events = new ArrayList<>();
    private final GamebaseEventHandler handler = events::add;

    @Before
    public void setUp() throws Exception {
        // The push provider at app start (Robolectric makes providers lazily), after the preferences
        // that the init provider's activeApp sets up (activeApp itself would start lifecycle tracking).
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(GamebasePushInitProvider.class);
        server = PushServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        push = newPush("FCM", server.getUrl());
        assertNull(push.initialize());
        GamebaseEventHandlerManager.addEventHandler(handler);
    }

    @After
    public void tearDown() {
        GamebaseEventHandlerManager.removeEventHandler(handler);
        PreferencesUtil.clearAll(); // static across tests: the next app start must not find these options
        server.stop();
    }

    private GamebaseToastPush newPush(String pushType, String url) {
        return new GamebaseToastPush(activity, pushType, new GamebaseToastPushInitSettings(url, "push-app-key", pushType.toLowerCase(), "REAL"));
    }

    private static final class Result<T> {
        T data;
        GamebaseException error;
        final CountDownLatch done = new CountDownLatch(1);
    }

    /** Runs the call and idles the main looper until its callback came (10 s at most). */
    private static <T> Result<T> await(Consumer<GamebaseDataCallback<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        call.accept((data, error) -> {
            result.data = data;
            result.error = error;
            result.done.countDown();
        });
        long end = System.currentTimeMillis() + 10000;
        while (!result.done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no callback in time", System.currentTimeMillis() < end);
        }
        return result;
    }

    private GamebaseException register(GamebaseToastPush push, PushConfiguration configuration, GamebaseNotificationOptions options) throws InterruptedException {
        return PushHelperTest.<Void>await(cb -> PushHelper.registerPush(push, activity, configuration, options, e -> cb.onCallback(null, e))).error;
    }

    @Test
    public void registerPushThenGetPushConfiguration() throws Exception {
        Result<Void> registered = await(cb -> PushHelper.registerPush(push, activity, new PushConfiguration(true, true, false, "ko"), e -> cb.onCallback(null, e)));
        assertNull(registered.error);
        Result<PushConfiguration> got = await(cb -> PushHelper.queryPush(push, activity, cb));
        assertNull(got.error);
        assertTrue(got.data.pushEnabled);
        assertTrue(got.data.adAgreement);
        assertFalse(got.data.adAgreementNight);
        assertEquals("ko", got.data.displayLanguageCode);
    }

    @Test
    public void getPushTokenGivesTheRegisteredFcmToken() throws Exception {
        assertNull(register(push, new PushConfiguration(false, false, false, "ja"), null));
        Result<GamebasePushTokenInfo> got = await(cb -> PushHelper.getPushToken(push, activity, cb));
        assertNull(got.error);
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
        assertNull(register(push, new PushConfiguration(true, false, false, "en"), options));

        GamebaseNotificationOptions kept = PushHelper.getNotificationOptions(push, activity);
        assertTrue(kept.foregroundEnabled);
        assertFalse(kept.soundEnabled);
        assertEquals(Notification.PRIORITY_MAX, kept.priority);

        FirebaseMessaging.getInstance().deliver(activity, new RemoteMessage.Builder("fcm").setMessageId("m-opt")
                .addData("title", "Hi").addData("body", "Applied").build());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Notification.PRIORITY_MAX, shown.priority);
        assertEquals("Applied", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void getNotificationOptionsWithoutAnyAreTheDefaults() {
        GamebaseNotificationOptions options = PushHelper.getNotificationOptions(push, activity);
        assertFalse(options.foregroundEnabled);
        assertTrue(options.badgeEnabled);
        assertTrue(options.soundEnabled);
        assertEquals(0, options.priority);
    }

    @Test
    public void queryPushEnabledFollowsAndroid() throws Exception {
        assertEquals(Boolean.TRUE, PushHelperTest.<Boolean>await(cb -> PushHelper.queryPushEnabled(push, activity, cb)).data);
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(Boolean.FALSE, PushHelperTest.<Boolean>await(cb -> PushHelper.queryPushEnabled(null, activity, cb)).data);
    }

    @Test
    public void incomingMessageReachesTheEventHandler() throws Exception {
        FirebaseMessaging.getInstance().deliver(activity, new RemoteMessage.Builder("fcm").setMessageId("m-1")
                .addData("title", "Gift").addData("body", "A gift arrived").addData("item", "sword").build());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals("pushReceivedMessage", events.get(0).category);
        JSONObject data = new JSONObject(events.get(0).data);
        assertEquals("m-1", data.getString("id"));
        assertEquals("Gift", data.getString("title"));
        assertEquals("sword", data.getJSONObject("extras").getString("item"));
        assertTrue(data.getJSONObject("extras").getBoolean("isForeground"));
    }

    @Test
    public void clickOnANotificationReachesTheEventHandler() throws Exception {
        // In the background a message is shown as a notification; its click goes to the handler.
        shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        FirebaseMessaging.getInstance().deliver(activity, new RemoteMessage.Builder("fcm").setMessageId("m-2")
                .addData("title", "Event").addData("body", "Starts now").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new JSONObject(events.get(0).data).getJSONObject("extras").getBoolean("isForeground"));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, events.size());
        assertEquals("pushClickMessage", events.get(1).category);
        assertEquals("Event", new JSONObject(events.get(1).data).getString("title"));
    }

    @Test
    public void callsBeforeInitializeGiveConfigurationIsNull() throws Exception {
        GamebaseToastPush notInitialized = newPush("FCM", server.getUrl());
        Result<PushConfiguration> got = await(cb -> PushHelper.queryPush(notInitialized, activity, cb));
        assertEquals(5999, got.error.getCode());
        assertTrue(got.error.getMessage().endsWith("configuration is null"));
        assertEquals(1, PushHelperTest.<GamebasePushTokenInfo>await(cb -> PushHelper.getPushToken(null, activity, cb)).error.getCode());
    }

    @Test
    public void libraryErrorsMapTo5101() throws Exception {
        server.stop();
        GamebaseException error = register(push, new PushConfiguration(true, false, false, "en"), null);
        assertEquals(5101, error.getCode());
        assertEquals(104, ((GamebaseException) error.getCause()).getCode());

        GamebaseToastPush adm = newPush("ADM", server.getUrl());
        assertNull(adm.initialize());
        assertEquals(103, ((GamebaseException) register(adm, new PushConfiguration(true, false, false, "en"), null).getCause()).getCode());
    }

    @Test
    public void anAdapterOfAnotherVersionStopsInitializeWithError1() {
        assertEquals(1, newPush("OLD", server.getUrl()).initialize().getCode());
    }
}
