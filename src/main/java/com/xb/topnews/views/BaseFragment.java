/*
 * Base fragment that gives the dialog cancel listener an empty body, so subclasses can pass
 * themselves as that listener.
 */
package com.xb.topnews.views;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment implements DialogInterface.OnCancelListener {


    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
