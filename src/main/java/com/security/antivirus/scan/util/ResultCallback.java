/*
 * Callback for an asynchronous outcome: onSuccess gets the result and onError gets the exception.
 */
package com.security.antivirus.scan.util;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(Exception e);
}
