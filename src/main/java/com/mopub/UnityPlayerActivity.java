/*
 * Activity that hosts the Unity player view. On create it publishes itself through
 * MopubUnityPlugin's static fields so plugin code can reach the current activity. Every lifecycle
 * callback is forwarded to BranelinSDKCore after the framework's own handling has run.
 */
package com.mopub;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.branelin.core.BranelinSDKCore;
import com.unity3d.player.UnityPlayer;

/**
 * Base of the game screen: holds the Unity view as the activity's content, hands itself to the Unity
 * plugin and forwards its lifecycle to the SDK.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Created in onCreate and null before it runs.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Focus goes to the Unity view so it receives key input.
        mUnityPlayer.requestFocus();
        // Each new instance overwrites these static references and onDestroy never clears them, so
        // they point at the most recently created activity.
        MopubUnityPlugin.mActivity = this;
        MopubUnityPlugin.mContext = this;
        // The SDK hears of creation only after the view and the plugin references are in place.
        BranelinSDKCore.getInstance().onActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BranelinSDKCore.getInstance().onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BranelinSDKCore.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BranelinSDKCore.getInstance().onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BranelinSDKCore.getInstance().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BranelinSDKCore.getInstance().onActivityDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed normally finishes the activity before the SDK is told of the back
        // press.
        super.onBackPressed();
        BranelinSDKCore.getInstance().onActivityBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BranelinSDKCore.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started from here come back through this method and reach the SDK
        // with their request and result codes unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        BranelinSDKCore.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
