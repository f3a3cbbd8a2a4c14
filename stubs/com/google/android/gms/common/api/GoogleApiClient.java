/*
 * Stand-in for Play services' GoogleApiClient (play-services-base), which needs the Play services
 * app, missing on this host. The only API served is LocationServices.API, which hands on to the
 * platform LocationManager, so connecting needs nothing but that system service. As with the real
 * client, connect() finishes asynchronously: the result is posted to the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addApi(Api api) {
            client.apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.registerConnectionCallbacks(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.registerConnectionFailedListener(listener);
            return this;
        }

        /**
         * No API is required here: the library's build throws IllegalArgumentException when addApi
         * was never called, while this client builds and its connect then fails with
         * API_UNAVAILABLE.
         */
        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Api> apis = new ArrayList<>();
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private boolean connecting, connected;

    private final Runnable finishConnect = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            if (!apis.contains(LocationServices.API) || context.getSystemService(Context.LOCATION_SERVICE) == null) {
                ConnectionResult result = new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
                for (OnConnectionFailedListener listener : failedListeners) listener.onConnectionFailed(result);
                return;
            }
            connected = true;
            for (ConnectionCallbacks c : callbacks) c.onConnected(null);
        }
    };

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connecting || connected) return;
        connecting = true;
        handler.post(finishConnect);
    }

    public void disconnect() {
        handler.removeCallbacks(finishConnect);
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * A listener registered on a connected client hears onConnected at once, as with the real client.
     */
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        if (!callbacks.contains(listener)) callbacks.add(listener);
        if (connected) listener.onConnected(null);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        if (!failedListeners.contains(listener)) failedListeners.add(listener);
    }
}
