// Stand-in for androidx.core's FileProvider: content URIs for files under the app's own folders,
// served to other apps by this provider. The roots are fixed; they match res/xml/branelin_file_paths.xml,
// which the manifest names for the real library.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

public class FileProvider extends ContentProvider {
    private static final String[] NAMES = {"files", "cache", "external-cache", "external-files"};

    private static File[] roots(Context context) {
        return new File[]{context.getFilesDir(), context.getCacheDir(), context.getExternalCacheDir(),
                context.getExternalFilesDir(null)};
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        File[] roots = roots(context);
        // Uses the absolute path, so ".." parts and symbolic links are not resolved; androidx's
        // FileProvider compares canonical paths.
        String path = file.getAbsolutePath();
        for (int i = 0; i < roots.length; i++) {
            if (roots[i] == null) {
                continue;
            }
            String root = roots[i].getAbsolutePath() + File.separator;
            if (path.startsWith(root)) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(NAMES[i]).appendEncodedPath(Uri.encode(path.substring(root.length()), "/")).build();
            }
        }
        throw new IllegalArgumentException("Not under a shared root: " + file);
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        File[] roots = roots(getContext());
        String rootName = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(rootName) && roots[i] != null) {
                return new File(roots[i], uri.getPath().substring(rootName.length() + 2));
            }
        }
        throw new FileNotFoundException("No shared root for " + uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // The projection is ignored and both columns always come back; androidx's FileProvider
        // returns only the requested columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here; androidx's FileProvider deletes the file and returns 1 or 0.
        throw new UnsupportedOperationException("No external deletes");
    }
}
