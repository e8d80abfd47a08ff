package com.CyteTia.ServerRequest;

/** Answers of a RequestedServiceDataModel request: onSuccess comes on the request's thread, the others on the UI thread. */
public interface ResponseDelegate {
    void onSuccess(String result, BaseRequestData data);

    void onFailure(String error, BaseRequestData data);

    void onNoNetwork(String failure, BaseRequestData data);
}
