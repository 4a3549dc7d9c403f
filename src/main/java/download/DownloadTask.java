/*
 * Runs one download described by a Downloader on a new thread and relays its events to the
 * Downloader's listener on the main looper. The constructor fixes the save path, so getFilePath is
 * only set once a task exists. start then fetches the URL, streams it into the file and posts
 * start, progress and finish in that order. All events go through one main-thread Handler, which
 * runs them in the order they were posted.
 */
package download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在工作线程中下载文件，回调转到主线程
 */
public class DownloadTask {

    private final Downloader downloader;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadTask(Downloader downloader, Context context) {
        this.downloader = downloader;
        File dir = new File(context.getFilesDir(), downloader.dirName);
        // The path is filesDir/dirName/last URL segment, e.g. a URL ending in /app.apk with
        // dirName "dl" gives filesDir/dl/app.apk.
        downloader.filePath = new File(dir, Uri.parse(downloader.url).getLastPathSegment()).getAbsolutePath();
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyFinished(download());
            }
        }).start();
    }

    /**
     * Returns the finish code: 0 once the whole body is written and the streams are closed, the
     * HTTP status when it is not 200 (e.g. 404), and -1 on any IOException.
     */
    private int download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(downloader.url).openConnection();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            final File file = new File(downloader.filePath);
            file.getParentFile().mkdirs();
            post(new Runnable() {
                @Override
                public void run() {
                    downloader.listener.onDownloadStart(file.getAbsolutePath());
                }
            });
            // getContentLength is -1 when the server sends no length, and that value reaches
            // onProgress as total.
            final int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                int done = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Copied to a final local so each posted Runnable captures the count after its
                    // own chunk rather than the running total.
                    final int progress = done;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            downloader.listener.onProgress(total, progress);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notifyFinished(final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                downloader.listener.onDownloadFinished(code);
            }
        });
    }

    private void post(Runnable runnable) {
        // With no listener nothing is posted, so a task without one still downloads but reports
        // nothing.
        if (downloader.listener != null) {
            main.post(runnable);
        }
    }
}
