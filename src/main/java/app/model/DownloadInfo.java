/*
 * Holds a save path and a URL, exposed through getters only.
 */
package app.model;

public class DownloadInfo {
    private String savePath;
    private String url;

    public String getSavePath() {
        return savePath;
    }

    public String getUrl() {
        return url;
    }
}
