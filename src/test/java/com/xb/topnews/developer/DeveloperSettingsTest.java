/*
 * Tests the developer settings. The server dialog is expected to save the trimmed host with an
 * http prefix and the port, show them as the row's summary, and clear them on the negative button.
 * Eight taps on the version row in MainActivity are expected to reveal the developer row, which
 * then opens DeveloperActivity.
 */
package com.xb.topnews.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.xb.tin.R;
import com.xb.topnews.RuntimeConfig;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.views.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeveloperSettingsTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    /**
     * The click shows the dialog as a DialogFragment tagged "dialog"; pending fragment
     * transactions and main looper work must run before the tag can be found and the dialog
     * exists.
     */
    private static AlertDialog openServerDialog(DeveloperActivity activity, Preference server) {
        activity.onPreferenceClick(server);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    @Test
    public void serverDialogSavesAndDeletesTheServer() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // no server set yet
        prefs.edit().clear().commit();
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        // Opening DeveloperActivity alone is expected to switch developer mode on, both in
        // RuntimeConfig and in the stored developer flag.
        assertTrue(RuntimeConfig.developerMode);
        assertTrue(prefs.getBoolean("developer", false));
        Preference server = activity.findPreference("developer_server");

        AlertDialog dialog = openServerDialog(activity, server);
        // With both fields empty, the save button starts disabled.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.edt_host)).setText("127.0.0.1 ");
        ((EditText) dialog.findViewById(R.id.edt_port)).setText("8080");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1", prefs.getString("developer_server_host", null));
        assertEquals("8080", prefs.getString("developer_server_port", null));
        assertEquals("http://127.0.0.1:8080", server.getSummary().toString());
        assertFalse(dialog.isShowing());

        // A reopened dialog is expected to show the saved host in full, prefix included.
        dialog = openServerDialog(activity, server);
        assertEquals("http://127.0.0.1", ((EditText) dialog.findViewById(R.id.edt_host)).getText().toString());
        // The negative button is expected to store an empty host rather than remove the key, and
        // to empty the summary.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getString("developer_server_host", null));
        assertEquals("", server.getSummary().toString());
    }

    @Test
    public void eightVersionTapsShowTheDeveloperRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View developer = main.findViewById(R.id.developer);
        // The row starts GONE and is checked again only after all eight taps.
        assertEquals(View.GONE, developer.getVisibility());
        for (int i = 0; i < 8; i++) {
            main.findViewById(R.id.version).performClick();
        }
        assertEquals(View.VISIBLE, developer.getVisibility());
        // The started DeveloperActivity is seen through the intent recorded by the shadow.
        developer.performClick();
        assertEquals(DeveloperActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
