// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): no FCM server
// can be reached here; topic subscriptions are kept in memory.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new CopyOnWriteArraySet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns no Task here, unlike the real call.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
