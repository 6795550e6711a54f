/*
 * Bridge: the support library's android.support.v4.app.DialogFragment under the shrunk name the
 * project calls it by. It extends the real DialogFragment, so it repeats the few Fragment members
 * of j that its subclasses use: e(Bundle) = setArguments, r = mArguments (kept by setArguments and
 * taken again in onCreate, for a sheet made again), f() = getContext,
 * g() = getActivity, i() = isAdded, B = mFragmentManager (set on attach, cleared on detach).
 * Hooks: a(Bundle) from onCreate, b() from onCreateDialog (its result is kept in f = mDialog until
 * the view is destroyed). a(o, String) = show, a(boolean) = dismiss / dismissAllowingStateLoss.
 */
package android.support.v4.b;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public abstract class i extends DialogFragment {
    public Bundle r;
    public o B;
    public Dialog f;

    public void e(Bundle args) {
        setArguments(args);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        r = args;
    }

    public Context f() {
        return getContext();
    }

    public FragmentActivity g() {
        return getActivity();
    }

    public boolean i() {
        return isAdded();
    }

    public void a(o manager, String tag) {
        show(manager.manager, tag);
    }

    public void a(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        B = new o(getFragmentManager());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        B = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        r = getArguments();
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        f = b();
        return f;
    }

    public abstract Dialog b();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        f = null;
    }
}
