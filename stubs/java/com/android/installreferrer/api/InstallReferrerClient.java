// Stand-in for the Play Install Referrer library's InstallReferrerClient
// (com.android.installreferrer:installreferrer), which no registry here serves. There is no Play
// Store referrer service behind it: a connection is answered with FEATURE_NOT_SUPPORTED, so no
// referrer is ever there.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    public static final int FEATURE_NOT_SUPPORTED = 2;

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
    }

    public void endConnection() {
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
