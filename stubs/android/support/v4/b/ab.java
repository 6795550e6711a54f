/*
 * Bridge: the support library's android.support.v4.app.NotificationCompat under the shrunk name the
 * project calls it by. d_2 = Builder: a(int) = setSmallIcon, a(CharSequence) = setContentTitle,
 * b(CharSequence) = setContentText, a(c_2) = setStyle, a() = setAutoCancel(true), a(Uri) =
 * setSound, a(PendingIntent) = setDeleteIntent, b() = build. Callers assign the fields g =
 * mLargeIcon, j = mPriority and d = mContentIntent directly; b() hands them on before building.
 * c_2 = BigTextStyle: a(CharSequence) = bigText.
 */
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class ab {

    public static class d_2 extends NotificationCompat.Builder {
        public PendingIntent d;
        public Bitmap g;
        public int j;

        public d_2(Context context) {
            super(context);
        }

        public d_2 a(int icon) {
            setSmallIcon(icon);
            return this;
        }

        public d_2 a(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        public d_2 b(CharSequence text) {
            setContentText(text);
            return this;
        }

        public d_2 a(c_2 style) {
            setStyle(style);
            return this;
        }

        public d_2 a() {
            setAutoCancel(true);
            return this;
        }

        public d_2 a(Uri sound) {
            setSound(sound);
            return this;
        }

        public d_2 a(PendingIntent deleteIntent) {
            setDeleteIntent(deleteIntent);
            return this;
        }

        public Notification b() {
            setLargeIcon(g);
            setPriority(j);
            setContentIntent(d);
            return build();
        }
    }

    public static class c_2 extends NotificationCompat.BigTextStyle {

        public c_2 a(CharSequence text) {
            bigText(text);
            return this;
        }
    }
}
