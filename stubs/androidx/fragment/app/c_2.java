// Stand-in for the shrunk name androidx.fragment.app.c_2, which the list fragments extend: it is
// androidx.fragment.app.Fragment (fragment 1.1.0) under its shrunk member names. Each real callback
// hands on to the shrunk method, and only the shrunk method in this class calls the Fragment super
// method, so a subclass's super.X() reaches Fragment exactly once.
//   a(LayoutInflater, ViewGroup, Bundle) = onCreateView    a(Activity) = onAttach(Activity)
//   O() = onResume (the fragments rebind their adapter)     N() = onPause (a dialog is dismissed first)
//   L() = onStop, J() = onDestroy (both only call super)
//   a(int) = getString, d() = getActivity, C() = isAdded
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class c_2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        a(activity);
    }

    @SuppressWarnings("deprecation")
    public void a(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        O();
    }

    public void O() {
        super.onResume();
    }

    @Override
    public void onPause() {
        N();
    }

    public void N() {
        super.onPause();
    }

    @Override
    public void onStop() {
        L();
    }

    public void L() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        J();
    }

    public void J() {
        super.onDestroy();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public FragmentActivity d() {
        return getActivity();
    }

    public boolean C() {
        return isAdded();
    }
}
