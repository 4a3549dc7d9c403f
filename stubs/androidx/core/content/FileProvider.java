// Stand-in for androidx.core's FileProvider: content URIs for files under the app's own folders.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        String[] names = {"files", "cache"};
        File[] roots = {context.getFilesDir(), context.getCacheDir()};
        String path = file.getAbsolutePath();
        for (int i = 0; i < roots.length; i++) {
            String root = roots[i].getAbsolutePath() + File.separator;
            if (path.startsWith(root)) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(names[i]).appendEncodedPath(Uri.encode(path.substring(root.length()), "/")).build();
            }
        }
        throw new IllegalArgumentException("Not under a shared root: " + file);
    }
}
