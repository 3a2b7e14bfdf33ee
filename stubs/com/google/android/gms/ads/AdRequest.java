// Stand-in for the Google Mobile Ads SDK, which the app brings: only the members that the AdMob
// adapters call. A request holds its test device ids and network extras, and prints them.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

    private final List<String> testDevices;
    private final String extras;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<String>(builder.testDevices);
        extras = builder.extras.toString();
    }

    @Override
    public String toString() {
        return "testDevices=" + testDevices + " extras={" + extras + "}";
    }

    public static final class Builder {

        private final List<String> testDevices = new ArrayList<String>();
        private final StringBuilder extras = new StringBuilder();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /**
         * adapterClass is ignored and all extras merge into one list, unlike the Mobile Ads SDK,
         * which keeps each bundle under its adapter class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            for (String key : networkExtras.keySet()) {
                extras.append(extras.length() == 0 ? "" : ", ").append(key).append('=').append(networkExtras.get(key));
            }
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
