/*
 * Receives a request's outcome: a message on success, or the error.
 */
package com.sellalia.update.http;

public interface IRequestCallback {

    void onSuccess(String message);

    void onFailure(Throwable error);

}
