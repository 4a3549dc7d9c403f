// Stand-in for Google Play Games' client: it shows no popups.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    /**
     * Does nothing here; Play Games shows its popups over this view.
     */
    public void setViewForPopups(View view) {
    }
}
