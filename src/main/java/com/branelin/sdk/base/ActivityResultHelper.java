package com.branelin.sdk.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

/**
 * Starts an intent for result from a headless fragment added to the activity, so the caller gets
 * the answer without the activity forwarding it. The callback is called once, then the fragment
 * removes itself.
 */
public class ActivityResultHelper {

    private static final int REQUEST_CODE = 1;
    private static final String TAG = "ActivityResultHelper";

    private final Activity activity;

    private ActivityResultHelper(Activity activity) {
        this.activity = activity;
    }

    public static ActivityResultHelper with(Activity activity) {
        return new ActivityResultHelper(activity);
    }

    public void startActivityForResult(Intent intent, ResultCallback callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Public with a no-argument constructor, as the framework recreates fragments.
     */
    public static class ResultFragment extends Fragment {
        ResultCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback resultCallback = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode == REQUEST_CODE && resultCallback != null) {
                resultCallback.onActivityResult(resultCode, data);
            }
        }
    }
}
