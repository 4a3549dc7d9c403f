package network;

import netcore.HttpResponse;
import netcore.Request;
import neterror.RequestError;

import java.io.IOException;
import java.util.Map;

public interface Fetcher {
    HttpResponse performRequest(Request<?> request,
                                 Map<String, String> headers)
            throws IOException, RequestError;
}
