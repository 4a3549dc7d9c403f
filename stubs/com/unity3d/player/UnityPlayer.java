// Stand-in for the Unity engine's player view: a plain FrameLayout; UnitySendMessage prints each message and keeps it.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Unity calls that GameObject's method; none is called here.
     */
    public static void UnitySendMessage(String gameObject, String method, String payload) {
        String message = gameObject + "." + method + "(" + payload + ")";
        messages.add(message);
        System.out.println("UnitySendMessage " + message);
    }
}
