/*
 * Stand-in for Firebase Messaging's FirebaseMessaging (not served) under the shrunk name
 * SplashActivity calls it by: the same class, so a() and a(topic) are FirebaseMessaging's.
 */
package com.google.firebase.messaging;

public class a_2 extends FirebaseMessaging {
}
