/*
 * Stand-in for Firebase Messaging's FirebaseMessaging (not served). subscribeToTopic only records
 * the topic in the instance's topics.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public final Set<String> topics = new LinkedHashSet<>();

    FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        // Firebase's subscribeToTopic also registers the topic with its servers and returns a
        // Task.
        topics.add(topic);
    }
}
