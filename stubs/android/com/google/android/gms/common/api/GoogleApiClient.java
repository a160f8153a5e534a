// Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api): there is no Play
// services process to connect to; the location stand-ins read Android's LocationManager directly.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Unlike Play services, builds without any addApi call.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
