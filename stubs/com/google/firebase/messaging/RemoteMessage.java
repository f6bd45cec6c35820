/*
 * Stand-in for Firebase's RemoteMessage: one push message, built like the real one from the
 * Bundle it arrives in. Keys starting with "google." or "gcm." and the keys "from",
 * "message_type" and "collapse_key" belong to the transport; the rest are the data payload.
 * The message carries a notification when the bundle says so ("gcm.n.e" = "1") or holds
 * notification keys ("gcm.n." or "gcm.notification.").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    public Notification getNotification() {
        if ("1".equals(bundle.getString("gcm.n.e"))) {
            return new Notification();
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                return new Notification();
            }
        }
        return null;
    }

    /**
     * Carries no fields here, while the real Notification exposes the title, body and other
     * notification keys.
     */
    public static class Notification {

        private Notification() {
        }
    }
}
