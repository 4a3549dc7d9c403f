package network;

import netcore.NetworkResponse;
import netcore.Request;
import neterror.RequestError;

public interface ResponseFactory {
    NetworkResponse createResponse(Request<?> request)
            throws RequestError;
}
