/*
 * Bridge: the support library's android.support.v4.app.FragmentActivity under the shrunk name the
 * project calls it by. The project's activities (through f = AppCompatActivity) are passed where a
 * k is expected, so k sits at the AppCompatActivity level: it extends the real AppCompatActivity,
 * which is a real FragmentActivity, and f extends k. Callers use only inherited Activity members.
 */
package android.support.v4.b;

import android.support.v7.app.AppCompatActivity;

public class k extends AppCompatActivity {
}
