/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which is not served here: a message's id
 * and data values, made with its Builder.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries only a message id and data; unlike Firebase, the Builder ignores its recipient and there
 * is no getTo.
 */
public final class RemoteMessage {
    private final String messageId;
    private final Map<String, String> data;

    private RemoteMessage(Builder builder) {
        messageId = builder.messageId;
        data = Collections.unmodifiableMap(new LinkedHashMap<>(builder.data));
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static final class Builder {
        private final Map<String, String> data = new LinkedHashMap<>();
        private String messageId;

        public Builder(String to) {
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(this);
        }
    }
}
