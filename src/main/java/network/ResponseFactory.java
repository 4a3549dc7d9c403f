package network;

import http.NetworkResponse;
import http.Request;
import error.RequestError;

public interface ResponseFactory {
    NetworkResponse createResponse(Request<?> request)
            throws RequestError;
}
