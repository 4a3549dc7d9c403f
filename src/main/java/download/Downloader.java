/*
 * Plain parameter holder for one download. DownloadTask reads its package-private fields directly
 * and writes filePath in its constructor, so getFilePath returns null until such a task is built.
 */
package download;

/**
 * 一次下载的参数：保存目录名、地址、校验值与回调
 */
public class Downloader {

    String dirName;
    String url;
    String md5;
    String filePath;
    DownloadListener listener;

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * 保存路径：filesDir/dirName/地址的最后一段
     */
    public String getFilePath() {
        return filePath;
    }

    public String getMd5() {
        return md5;
    }
}
