/*
 * Launches Android share flows for text or for a file, optionally aimed at one named package, and
 * copies text to the clipboard. Both share paths get a send intent either from createSendIntent or
 * from createIntentForPackage, which looks through the handlers of the file and text MIME types
 * and pins the component of the first activity in the requested package. Once a chooser has been
 * started, onShareLaunched clears the shared ready flag and startCooldown posts a runnable on a
 * static Handler that sets the flag back after 3500 ms. recycle cancels that pending runnable, and
 * startCooldown calls it first, so at most one runnable is pending at a time.
 */
package com.lorritia.zdice;

import cipher.StringCipher;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class ShareHelper {

    /**
     * Both share methods pass REQUEST_CODE_SHARE to startActivityForResult, so results from text
     * and file shares both come back with code 10.
     */
    public static final int REQUEST_CODE_SHARE = 10;
    public static final int REQUEST_CODE_SHARE_FILE = 11;

    /**
     * createIntentForPackage compares the target package against this mutable value to decide how
     * it builds the returned intent.
     */
    public static String preferredPackage = StringCipher.decrypt(new byte[]{}, "");

    public static final String blankText = StringCipher.decrypt(new byte[]{}, "");

    private static String textMimeType = StringCipher.decrypt(new byte[]{}, "");
    private static String fileMimeType = StringCipher.decrypt(new byte[]{}, "");

    private static Thread worker;
    /**
     * Starts false, so isReady reports false until the first cooldown has finished, and it stays
     * false for 3500 ms after each share launch.
     */
    private static boolean ready = false;

    private static Runnable cooldownRunnable;
    /**
     * Created while the class is initialized, so it posts to the looper of the thread that first
     * touches ShareHelper.
     */
    private static final Handler handler = new Handler();

    /**
     * Nothing happens, and no toast is shown, when the clipboard service is unavailable; the toast
     * also needs a non-empty message.
     */
    public static void copyToClipboard(Context context, String text, final String toastMessage){

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(StringCipher.decrypt(new byte[]{}, ""));
        ClipData clip = ClipData.newPlainText(StringCipher.decrypt(new byte[]{}, ""), text);

        if(clipboard != null) {
            clipboard.setPrimaryClip(clip);

            if (!TextUtils.isEmpty(toastMessage)) {
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean shareText(Activity context, String pack, String body){

        // Returning false without launching anything lets callers fall back to another path.
        if (context == null) return false;

        Intent intent;
        // With a package, the intent is pinned to that package's activity, and it is null when no
        // handler matches, which ends in false below.
        if(pack != null) {
            intent = createIntentForPackage(context, pack);
        } else {
            intent = createSendIntent(context, textMimeType);
        }
        if (intent == null) return false;

        intent.putExtra(StringCipher.decrypt(new byte[]{}, ""), body);
        // The chooser is titled with the app name, and its result arrives with REQUEST_CODE_SHARE.
        context.startActivityForResult(Intent.createChooser(intent, context.getText(R.string.app_name)), REQUEST_CODE_SHARE);
        onShareLaunched(context);

        return true;
    }

    /**
     * Needs a non-empty path to a file that exists; it returns false instead of launching in every
     * other case.
     */
    private static boolean shareFile(Activity context, String pack, String body, String filepath){

        if (context == null) return false;

        if(TextUtils.isEmpty(filepath)) return false;
        File file = new File(filepath);

        if(!file.exists()) return false;
        Log.v(StringCipher.decrypt(new byte[]{}, ""), StringCipher.decrypt(new byte[]{}, "") + file.getAbsolutePath());

        Uri uri = null;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                uri = FileProvider.getUriForFile(context, context.getPackageName() + StringCipher.decrypt(new byte[]{}, ""), file);
            } else {

                uri = Uri.fromFile(file);
            }
        } catch (Exception e){
        }

        if (uri == null){

            Log.v(StringCipher.decrypt(new byte[]{}, ""), StringCipher.decrypt(new byte[]{}, ""));
            return false;
        }

        Intent intent;
        if (pack != null){

            intent = createIntentForPackage(context, pack);
        } else{

            intent = new Intent(StringCipher.decrypt(new byte[]{}, ""));
        }
        if (intent == null) return false;

        // Overrides the text MIME type that createIntentForPackage sets, so the pinned activity
        // receives the file type.
        intent.setType(fileMimeType);
        intent.putExtra(StringCipher.decrypt(new byte[]{}, ""), uri);

        // The body extra is attached only when it is non-empty, so a bare file share carries no
        // text.
        if (!TextUtils.isEmpty(body)){

            intent.putExtra(StringCipher.decrypt(new byte[]{}, ""), body);
        }

        context.startActivityForResult(Intent.createChooser(intent, context.getText(R.string.app_name)), REQUEST_CODE_SHARE);
        onShareLaunched(context);

        return true;
    }

    private static void onShareLaunched(Activity context){

        ready = false;
        startCooldown();
    }

    private static Intent createSendIntent(Context context, String mimeType){

        Intent intent = new Intent(StringCipher.decrypt(new byte[]{}, ""));
        intent.setType(mimeType);
        intent.putExtra(StringCipher.decrypt(new byte[]{}, ""), context.getString(R.string.app_name));
        intent.putExtra(StringCipher.decrypt(new byte[]{}, ""), context.getString(R.string.app_name));
        // The new-task flag lets this intent be started from a non-activity Context too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    // Finds an activity of the given package among the handlers of both mime types
    public static Intent createIntentForPackage(Context context, String pack) {

        // File-type handlers are listed before text-type ones, so a package that handles both is
        // matched through its file entry first.
        Intent share = createSendIntent(context, textMimeType);
        List<ResolveInfo> textActivities = context.getPackageManager().queryIntentActivities(share, 0);

        Intent fileShare = createSendIntent(context, fileMimeType);
        List<ResolveInfo> shareActivities = context.getPackageManager().queryIntentActivities(fileShare, 0);
        shareActivities.addAll(textActivities);

        for (ResolveInfo resInfo : shareActivities) {

            ActivityInfo activity = resInfo.activityInfo;
            if(TextUtils.equals(pack, activity.packageName)) {

                Intent intent;
                // Both branches give a text-type send intent with the app-name extras; shareFile
                // later overrides the type.
                if (TextUtils.equals(pack, preferredPackage)){

                    intent = createSendIntent(context, textMimeType);
                } else {

                    intent = new Intent(share);
                }

                // The component uses the application's package name and the activity's class name,
                // so only that activity can receive the intent.
                intent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
                return intent;
            }
        }

        // Null means that no activity of pack handles either MIME type.
        return null;
    }

    public static boolean isReady(){
        return ready;
    }

    // Marks sharing as ready again after a delay
    public static void startCooldown(){
        recycle();
        cooldownRunnable = new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        };
        handler.postDelayed(cooldownRunnable, 3500);
    }

    /**
     * Only the pending runnable is cancelled; ready keeps its current value, so a cancelled
     * cooldown leaves it false.
     */
    public static void recycle(){
        if(cooldownRunnable != null) {
            handler.removeCallbacks(cooldownRunnable);
            cooldownRunnable = null;
        }
    }
}
