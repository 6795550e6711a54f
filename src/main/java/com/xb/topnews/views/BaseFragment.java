package com.xb.topnews.views;

import android.content.DialogInterface;
import android.support.v4.b.j;

/**
 * A stateless base. onCancel is empty and the overrides below only call super.
 */
public class BaseFragment extends j implements DialogInterface.OnCancelListener {


    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void o() {
        super.o();

    }

    @Override
    public void p() {
        super.p();
    }
}
