// Stand-in for the HTTP library's HttpURLConnection stack: one request, retried on I/O errors as its policy allows.
package netcore;

import neterror.RequestError;
import network.Fetcher;
import network.RetryPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultFetcher implements Fetcher {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> headers)
            throws IOException, RequestError {
        RetryPolicy policy = request.getRetryPolicy();
        while (true) {
            try {
                return fetch(request, headers, policy.getCurrentTimeout());
            } catch (IOException e) {
                policy.retry(new RequestError(e));
            }
        }
    }

    private HttpResponse fetch(Request<?> request, Map<String, String> headers, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(METHODS[request.getMethod()]);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        int status = connection.getResponseCode();
        List<Header> replyHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    replyHeaders.add(new Header(field.getKey(), value));
                }
            }
        }
        InputStream content = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return new HttpResponse(status, replyHeaders, content);
    }
}
