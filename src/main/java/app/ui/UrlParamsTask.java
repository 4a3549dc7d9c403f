/*
 * Task request holding a URL and a parameter map without any Context; it passes null to the
 * TaskRequest constructor.
 */
package app.ui;

import command.core.TaskRequest;

import java.util.Map;

/**
 * 带参数请求（Url、参数）
 *
 * @see #getParams()
 * @see #getUrl()
 */
public class UrlParamsTask extends TaskRequest {

    Map<String, String> params = null;
    String url = null;

    public UrlParamsTask(String url, Map<String, String> params) {
        super(null);
        // The caller's map is kept by reference, not copied, so later changes to it show through
        // getParams.
        this.params = params;
        this.url = url;
    }

    /** 参数 */
    public Map<String, String> getParams() {
        return params;
    }

    /** URL */
    public String getUrl() {
        return url;
    }
}
