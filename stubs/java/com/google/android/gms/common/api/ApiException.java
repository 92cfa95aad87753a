// Stand-in for Google Play services base (com.google.android.gms.common.api): not the real library; an error with a status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + (statusMessage != null ? statusMessage : ""));
    }
}
