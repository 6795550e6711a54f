/*
 * Bridge: the support library's android.support.v4.app.Fragment under the shrunk name the project
 * calls it by. Hooks the project overrides, each called once from the real lifecycle method:
 * a(Bundle) from onCreate, a(LayoutInflater, ViewGroup, Bundle) from onCreateView, a(View, Bundle)
 * from onViewCreated, a(int, int, Intent) from onActivityResult, o() from onResume, p() from
 * onPause, q() from onDestroyView (it cancels work started in onViewCreated), c() from onDestroy
 * (overridden only with a super call). Fields: r = mArguments (kept by setArguments and taken
 * again in onCreate, for a fragment made again),
 * I = mTag (set by t's tagged add), S = mView (set before onViewCreated, cleared on destroy view).
 */
package android.support.v4.b;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class j extends Fragment {
    public Bundle r;
    public String I;
    public View S;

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

    public Resources h() {
        return getResources();
    }

    public boolean i() {
        return isAdded();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void b(boolean isVisibleToUser) {
        setUserVisibleHint(isVisibleToUser);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        S = view;
        a(view, savedInstanceState);
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        super.onResume();
        o();
    }

    public void o() {
    }

    @Override
    public void onPause() {
        super.onPause();
        p();
    }

    public void p() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        q();
        S = null;
    }

    public void q() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        c();
    }

    public void c() {
    }
}
