/*
 * Dialog for editing the developer server host and port, both stored in default shared
 * preferences. onCreateDialog fills the fields with the stored values. The save listener is
 * attached in onShow, not through the builder, so a click with an empty host can show a toast and
 * leave the dialog open. The delete button clears both values. Save and delete both notify the
 * host activity through ServerChangeListener. A text watcher on both fields turns the two buttons
 * on or off, depending on whether the host field is empty.
 */
package com.xb.topnews.developer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.xb.tin.R;

public final class DeveloperServerDialog extends DialogFragment implements DialogInterface.OnShowListener {
    private EditText hostInput;
    private EditText portInput;

    /**
     * Kept from onAttach so the empty-host toast has a context that does not depend on the
     * activity.
     */
    private Context appContext;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count,
                                            int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before,
                                        int count) {
            updateSaveButtons();
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    };

    /**
     * Set from the host activity in onAttach; the cast throws ClassCastException if the activity
     * does not implement ServerChangeListener.
     */
    private ServerChangeListener callback;

    public interface ServerChangeListener {
        void onServerChanged();
    }

    public static DialogFragment newInstance() {
        return new DeveloperServerDialog();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.appContext = activity.getApplicationContext();
        this.callback = (ServerChangeListener) activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View serverAddrModifyView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_server_address_modify, null);
        hostInput = (EditText) serverAddrModifyView.findViewById(R.id.edt_host);
        portInput = (EditText) serverAddrModifyView.findViewById(R.id.edt_port);

        hostInput.addTextChangedListener(textWatcher);
        portInput.addTextChangedListener(textWatcher);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String host = preferences.getString("developer_server_host", "");
        String port = preferences.getString("developer_server_port", "");

        // setText already fires the watcher here, before the fragment has a dialog;
        // updateSaveButtons checks for null to handle that.
        hostInput.setText(host);
        portInput.setText(port);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(serverAddrModifyView)
                .setPositiveButton(R.string.developer_server_save, null)
                .setNegativeButton(R.string.developer_server_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Clears both values to empty strings; the builder's standard
                                // handling then dismisses the dialog.
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                        .putString("developer_server_host", "")
                                        .putString("developer_server_port", "")
                                        .apply();
                                callback.onServerChanged();
                            }
                        }).create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // A View.OnClickListener replaces AlertDialog's own button handling, which would dismiss
        // the dialog on every click, so the dialog stays open until the save succeeds.
        AlertDialog alertDialog = (AlertDialog) getDialog();

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        boolean valid = true;
                        if (TextUtils.isEmpty(hostInput.getText())) {
                            valid = false;
                            Toast.makeText(appContext, R.string.developer_server_host_empty, Toast.LENGTH_SHORT).show();
                        }
                        if (valid) {
                            String host = hostInput.getText().toString();
                            String port = portInput.getText().toString();

                            host = host.replace(" ", "");
                            if (!host.startsWith("http")) {
                                host = "http://" + host;
                            }

                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                    .putString("developer_server_host", host)
                                    .putString("developer_server_port", port)
                                    .apply();
                            callback.onServerChanged();
                            // Allowing state loss lets the dismiss go through even after the
                            // activity has saved its state.
                            dismissAllowingStateLoss();
                        }
                    }
                });

        // Sets the buttons' first enabled state now that they exist, since any earlier watcher
        // calls found no dialog.
        updateSaveButtons();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void updateSaveButtons() {
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Only the host decides: an empty host disables both save and delete, and the port is
            // ignored.
            if (TextUtils.isEmpty(hostInput.getText())) {
                positiveBtn.setEnabled(false);
                negativeBtn.setEnabled(false);
            } else {
                positiveBtn.setEnabled(true);
                negativeBtn.setEnabled(true);
            }
        }
    }
}
