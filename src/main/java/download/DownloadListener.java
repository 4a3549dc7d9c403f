/*
 * Callbacks through which DownloadTask reports one download: start with the save path, byte
 * progress, then a single finish code.
 */
package download;

/**
 * 下载回调，均在主线程执行
 */
public interface DownloadListener {

    void onDownloadStart(String savePath);

    /**
     * @param total    文件总字节数
     * @param progress 已下载字节数
     */
    void onProgress(int total, int progress);

    /**
     * @param resultCode 0 完成；否则为 HTTP 状态码，读写错误时为 -1
     */
    void onDownloadFinished(int resultCode);

    void onDownloadCancel();

    void onStatus(int status);
}
