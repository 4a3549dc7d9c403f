/*
 * Forwards an activity result carried by an ActivityLaunch to the social login handlers, once
 * InitCheckedTask has confirmed app init. execute hands straight to dispatchActivityResult. That
 * method passes the context (cast to Activity), request code, result code and intent to
 * GoogleLoginManager first, and then to FacebookLogin when it is configured.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;

import app.ui.ActivityLaunch;
import config.ConfigManager;
import config.ConfigManager.ConfigKey;
import app.googlelogin.GoogleLoginManager;
import social.facebook.FacebookLogin;

public class ActivityResultTask extends InitCheckedTask<ActivityLaunch, Object> {
    @Override
    protected boolean validate(final ActivityLaunch startInfo, final BranelinSDKError error) {
        // Returning false makes InitCheckedTask fail the completer with its init error when app
        // init has not run.
        return false;
    }

    @Override
    protected void execute(final ActivityLaunch startInfo, final Completer completer) {
        dispatchActivityResult(startInfo, completer);
    }

    protected void dispatchActivityResult(final ActivityLaunch startInfo, final Completer completer) {
        // A null ActivityLaunch is ignored, and neither handler is called.
        if(startInfo != null) {
            GoogleLoginManager.getInstance().handleActivityResult(
                    (Activity)startInfo.getContext(),
                    startInfo.getRequestCode(), startInfo.getResultCode(), startInfo.getIntent());

            // Facebook only receives the result when an app id is configured
            if(ConfigManager.get(ConfigKey.KEY_FACEBOOK_APPID, startInfo.getContext()) != null){
                FacebookLogin.getInstance().onActivityResult((Activity)startInfo.getContext(),
                        startInfo.getRequestCode(),
                        startInfo.getResultCode(),
                        startInfo.getIntent());
            }
        }
    }

    @Override
    public String getTaskName() {
        return "CmdActivityResult";
    }
}
