/*
 * Holds process-wide static state: seven string keys computed once by StringCipher when the class
 * loads, a shared Gson instance, the current Activity and its class, and an IdCallback. Callers
 * must call init before reading activity or activityClass, which stay null until then.
 */
package app;

import cipher.StringCipher;

import android.app.Activity;

import callback.IdCallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AppConfig {
    public static final String adwordsReferrerKey, launcherTypeKey, firebaseTokenKey, idfaKey, reportErrorKey, uid, facebookUidKey;
    public static Class activityClass =null ;
    public static IdCallback idCallback;
    public static Gson gson = new GsonBuilder().create();
    public static Activity activity;
    static {

        facebookUidKey = StringCipher.decrypt(new byte[]{}, "");
        adwordsReferrerKey = StringCipher.decrypt(new byte[]{}, "");
        launcherTypeKey = StringCipher.decrypt(new byte[]{}, "");
        firebaseTokenKey = StringCipher.decrypt(new byte[]{}, "");
        idfaKey = StringCipher.decrypt(new byte[]{}, "");
        reportErrorKey = StringCipher.decrypt(new byte[]{}, "");
        uid = StringCipher.decrypt(new byte[]{}, "");
    }
    public static void init(Activity activity){
        AppConfig.activity = activity;
        activityClass = activity.getClass();
    }
    /**
     * Replaces any earlier callback; passing null clears it.
     */
    public static void setIdCallback(IdCallback callback){
        idCallback = callback;
    }
}
