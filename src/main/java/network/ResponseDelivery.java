package network;

import http.DeliveryCallback;
import http.Request;
import error.RequestError;

public interface ResponseDelivery {
    void deliver(Request<?> request, DeliveryCallback<?> deliveryCallback);

    void deliverWithCallback(Request<?> request, DeliveryCallback<?> deliveryCallback, Runnable runnable);

    void deliverError(Request<?> request, RequestError requestError);

}
