/*
 * Checks how analytics events take the app key and service zone from the initialized push library,
 * and how they become a JSON request body. A builder helper makes events with a fixed receipt of
 * messageId "m-9" and a date of epoch 0. isValid depends on the library having been initialized,
 * and also on the event type and push type.
 */
package com.pridalio.android.push.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.CynoVioPushConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest {
    private static AnalyticsEvent event(Application app, String eventType, String pushType) {
        return new AnalyticsEvent.Builder(app, eventType).setPushType(pushType)
                .setReceiptData("{\"messageId\":\"m-9\"}").setDate(new Date(0)).build();
    }

    @Test
    public void builtForTheInitializedLibraryWithItsRequestBody() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CynoVioPush.initialize("FCM", CynoVioPushConfiguration.newBuilder(app, "analytics-key").setServiceZone(ServiceZone.BETA).build());

        AnalyticsEvent event = event(app, "OPENED", "FCM");
        assertEquals("analytics-key", event.getAppKey());
        assertEquals("BETA", event.getServiceZone());
        assertTrue(event.isValid());
        JSONObject body = new JSONObject(event.toRequestBody());
        assertEquals("OPENED", body.getString("event"));
        assertEquals("1970-01-01T00:00:00.000Z", body.getString("eventDateTime"));
        // The receipt string is sent as a nested JSON object, not as a string.
        assertEquals("m-9", body.getJSONObject("messageDeliveryReceiptData").getString("messageId"));
    }

    @Test
    public void validOnlyForOpenedOrReceivedAndFcmOrAdm() {
        Application app = RuntimeEnvironment.getApplication();
        // Checked before initialize in this test: with no initialized library the event is not
        // valid.
        assertFalse("never initialized", event(app, "OPENED", "FCM").isValid());
        CynoVioPush.initialize("FCM", CynoVioPushConfiguration.newBuilder(app, "analytics-key").build());
        assertTrue(event(app, "RECEIVED", "ADM").isValid());
        // The event type match is case-sensitive, and APNS is not an accepted push type.
        assertFalse(event(app, "opened", "FCM").isValid());
        assertFalse(event(app, "OPENED", "APNS").isValid());
    }
}
