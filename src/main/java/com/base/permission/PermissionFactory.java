/*
 * Checks a set of runtime permissions once, at creation, and asks only for the ones still missing.
 * askPermission adds a RequestFragment with no view to the activity found behind the context. The
 * fragment asks when it starts, and on the result it removes itself and tells the callback. A
 * refusal goes through denied, which calls onCancel on an IPermRequestCallBackExt and
 * onFinishPermissionAsk on a plain callback.
 */
package com.base.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.IPermRequestCallBackExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through a headless fragment on the caller's activity.
 */
public class PermissionFactory {

    private final int requestCode;
    /**
     * Filled once in the constructor, so later grants or revocations are not seen by this
     * instance.
     */
    private final List<String> missing = new ArrayList<>();

    private PermissionFactory(Context context, int requestCode, String[] permissions) {
        this.requestCode = requestCode;
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                missing.add(permission);
            }
        }
    }

    public static PermissionFactory create(Context context, int requestCode, String[] permissions) {
        return new PermissionFactory(context, requestCode, permissions);
    }

    private static boolean isGranted(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so every permission counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Scoped storage: apps write their own files without this permission from Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void askPermission(Context context, IPermRequestCallBack callBack) {
        // With nothing missing, the callback runs at once on the caller's thread and no fragment
        // is added.
        if (missing.isEmpty()) {
            callBack.onFinishPermissionAsk();
            return;
        }
        Activity activity = findActivity(context);
        // With no activity behind the context there is nothing to host the request, so it counts
        // as refused.
        if (activity == null) {
            denied(callBack);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.requestCode = requestCode;
        fragment.callBack = callBack;
        // commitAllowingStateLoss still adds the fragment after the activity has saved its state,
        // and the fragment's onStart then makes the request.
        activity.getFragmentManager().beginTransaction().add(fragment, "branelin_permission").commitAllowingStateLoss();
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrappers until it meets an Activity, so an application context or any context
        // that is not a wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    static void denied(IPermRequestCallBack callBack) {
        if (callBack instanceof IPermRequestCallBackExt) {
            ((IPermRequestCallBackExt) callBack).onCancel();
        } else {
            callBack.onFinishPermissionAsk();
        }
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        int requestCode;
        IPermRequestCallBack callBack;

        @Override
        public void onStart() {
            super.onStart();
            if (permissions != null) {
                String[] asked = permissions;
                // Cleared before asking, so a later onStart, for example when the user comes back
                // to the app, does not ask a second time.
                permissions = null;
                requestPermissions(asked, requestCode);
            }
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] asked, int[] results) {
            // A result for another request code, or a repeat result after the callback was used,
            // is ignored.
            if (code != requestCode || callBack == null) {
                return;
            }
            boolean granted = true;
            for (int result : results) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            IPermRequestCallBack done = callBack;
            callBack = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty results array, which the platform gives when the request was interrupted,
            // counts as refused.
            if (granted && results.length > 0) {
                done.onFinishPermissionAsk();
            } else {
                denied(done);
            }
        }
    }
}
