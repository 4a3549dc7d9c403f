// Stand-in for androidx.core's ViewCompat: asks the view itself (a null view throws).
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
