package network;

import http.HttpResponse;
import http.Request;
import error.RequestError;

import java.io.IOException;
import java.util.Map;

public interface Fetcher {
    HttpResponse performRequest(Request<?> request,
                                 Map<String, String> headers)
            throws IOException, RequestError;
}
