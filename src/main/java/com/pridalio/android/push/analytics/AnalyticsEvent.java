package com.pridalio.android.push.analytics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.util.DateUtils;
import com.cynovio.android.util.TextUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push message analytics event
 */
@Deprecated
public class AnalyticsEvent implements Parcelable, Serializable {
    /**
     * common log tag
     */
    private static final String LOG_TAG = AnalyticsEvent.class.getSimpleName();

    /**
     * serial version
     */
    private static final long serialVersionUID = 5648141905575776964L;

    /**
     * App key
     */
    private final String mAppKey;

    /**
     * Push service zone
     */
    private final String mServiceZone;

    /**
     * Push type
     */
    private final String mPushType;

    /**
     * Event type
     */
    private final String mEventType;

    /**
     * Receipt data value of the message informing the delivery
     */
    private final String mReceiptData;

    /**
     * Date
     */
    private final String mDate;

    /**
     * Creates the event from the builder.
     *
     * @param builder builder
     */
    private AnalyticsEvent(Builder builder) {
        mAppKey = builder.appKey;
        // The zone is kept as its enum name so the event parcels and serializes as plain strings.
        // It is null when no zone was set, and isValid then rejects the event.
        mServiceZone = builder.serviceZone != null ? builder.serviceZone.name() : null;
        mPushType = builder.pushType;
        mEventType = builder.eventType;
        mReceiptData = builder.receiptData;
        // The date is formatted once, at build time. With no explicit date it is the moment
        // build() runs, not when the builder was created.
        mDate = DateUtils.toStringFromUtcTime(builder.date != null ? builder.date : new Date());
    }

    /**
     * Creates the event from its values.
     *
     * @param appKey appKey
     * @param serviceZone service zone
     * @param pushType pushType
     * @param eventType eventType
     * @param receiptData receiptData
     * @param date date
     */
    private AnalyticsEvent(final String appKey, final String serviceZone, final String pushType,
                           final String eventType, final String receiptData, final String date) {
        mAppKey = appKey;
        mServiceZone = serviceZone;
        mPushType = pushType;
        mEventType = eventType;
        mReceiptData = receiptData;
        // An empty date read back from a parcel is replaced with the current time, so every event
        // carries a date.
        mDate = TextUtil.isEmpty(date) ? DateUtils.toStringFromUtcTime(new Date()) : date;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the appKey.
     *
     * @return appKey
     */
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * Returns the issued date.
     *
     * @return date
     */
    public String getDate() {
        return mDate;
    }

    /**
     * Returns the input event type.
     *
     * @return input event type
     */
    public String getEventType() {
        return mEventType;
    }

    /**
     * Returns the push type specified when adding the event.
     *
     * @return pushType
     */
    public String getPushType() {
        return mPushType;
    }

    /**
     * Returns the related receipt data information.
     *
     * @return receipt data
     */
    public String getReceiptData() {
        return mReceiptData;
    }

    /**
     * Returns the service zone.
     *
     * @return service zone
     */
    public String getServiceZone() {
        return mServiceZone;
    }

    /**
     * Returns whether the event type is valid.
     *
     * @return event type validity
     */
    public boolean isSupportEventType() {
        // The match is exact and case-sensitive, so "opened" is rejected.
        return mEventType != null && (mEventType.equals("OPENED") || mEventType.equals("RECEIVED"));
    }

    /**
     * Returns whether the push type is supported to create analytics event.
     *
     * @return push type support
     */
    public boolean isSupportPushType() {
        // The match is exact and case-sensitive. Only these two push types are reported.
        return mPushType != null && (mPushType.equals("FCM") || mPushType.equals("ADM"));
    }

    /**
     * Returns whether the analytics event information is valid.
     *
     * @return validity of analytics event information
     */
    public boolean isValid() {
        // Checks run in this order and only the first failure is logged. A missing app key or zone
        // is reported as never initialized because the builder fills both from the stored push
        // preferences.
        if (mAppKey == null || mServiceZone == null) {
            PushLog.e(LOG_TAG, "ToastPush has never been initialized.");
            return false;
        }

        if (!isSupportEventType()) {
            PushLog.e(LOG_TAG, "\"" + mEventType + "\" is an unknown event type.");
            return false;
        }

        if (!isSupportPushType()) {
            PushLog.e(LOG_TAG, "Push type \"" + mPushType + "\" does not support analytics.");
            return false;
        }

        // Receipt data is required here even though toRequestBody tolerates null.
        if (mReceiptData == null) {
            PushLog.e(LOG_TAG, "Cannot find receipt data.");
            return false;
        }

        return true;
    }

    /**
     * Converts to a JSON request body.
     *
     * @return request body in JSON
     * @throws JSONException JSONException
     */
    public String toRequestBody() throws JSONException {
        JSONObject jsonObject = new JSONObject()
                .put("event", mEventType)
                .put("eventDateTime", mDate);
        if (mReceiptData != null) {
            // The receipt data must itself be JSON object text, otherwise JSONException propagates
            // to the caller. It is nested as an object, not as a quoted string.
            jsonObject.put("messageDeliveryReceiptData", new JSONObject(mReceiptData));
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "AnalyticsEvent{" +
                "appKey='" + mAppKey + '\'' +
                ", serviceZone=" + mServiceZone +
                ", eventType='" + mEventType + '\'' +
                ", pushType='" + mPushType + '\'' +
                ", receiptData='" + mReceiptData + '\'' +
                ", date='" + mDate + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in createFromParcel exactly, because a Parcel
        // carries no field names.
        dest.writeString(mAppKey);
        dest.writeString(mServiceZone);
        dest.writeString(mPushType);
        dest.writeString(mEventType);
        dest.writeString(mReceiptData);
        dest.writeString(mDate);
    }

    public static final Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel source) {
            String appKey = source.readString();
            String serviceZone = source.readString();
            String pushType = source.readString();
            String eventType = source.readString();
            String receiptData = source.readString();
            String date = source.readString();

            // This uses the value constructor so the already formatted date string is kept as is
            // instead of being replaced.
            return new AnalyticsEvent(appKey, serviceZone, pushType, eventType, receiptData, date);
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };

    /**
     * Push message analytics event builder
     */
    public static class Builder {
        /**
         * App key
         */
        private String appKey;

        /**
         * Service zone
         */
        private ServiceZone serviceZone;

        /**
         * Push type
         */
        private String pushType;

        /**
         * Event type
         */
        private final String eventType;

        /**
         * Receipt data value of the message informing the delivery
         */
        private String receiptData;

        /**
         * Date
         */
        private Date date;

        /**
         * Initializes AnalyticsEvent.Builder with default parameters.
         *
         * @param context A context
         * @param eventType event type
         */
        public Builder(final Context context, final String eventType) {
            // The app key and zone default to the stored preferences and the setters can override
            // them. The push type, receipt data and date have no default.
            PushPreferences preference = PushPreferences.getPreferences(context);

            appKey = preference.getAppKey();
            serviceZone = preference.getServiceZone();
            this.eventType = eventType;
        }

        /**
         * Builds AnalyticsEvent object
         *
         * @return AnalyticsEvent
         */
        public AnalyticsEvent build() {
            return new AnalyticsEvent(this);
        }

        /**
         * Sets the app key.
         *
         * @param appKey app key
         * @return builder
         */
        public Builder setAppKey(final String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the date.
         *
         * @param date date
         * @return builder
         */
        public Builder setDate(final Date date) {
            this.date = date;
            return this;
        }

        /**
         * Sets the push type.
         *
         * @param pushType push type
         * @return builder
         */
        public Builder setPushType(final String pushType) {
            this.pushType = pushType;
            return this;
        }

        /**
         * Sets the receipt data.
         *
         * @param receiptData receipt data
         * @return builder
         */
        public Builder setReceiptData(final String receiptData) {
            this.receiptData = receiptData;
            return this;
        }

        /**
         * Sets the service zone.
         *
         * @param serviceZone service zone
         * @return builder
         */
        public Builder setServiceZone(final ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}
