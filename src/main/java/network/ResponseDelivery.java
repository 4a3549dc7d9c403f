package network;

import netcore.DeliveryCallback;
import netcore.Request;
import neterror.RequestError;

public interface ResponseDelivery {
    void deliver(Request<?> request, DeliveryCallback<?> deliveryCallback);

    void deliverWithCallback(Request<?> request, DeliveryCallback<?> deliveryCallback, Runnable runnable);

    void deliverError(Request<?> request, RequestError requestError);

}
