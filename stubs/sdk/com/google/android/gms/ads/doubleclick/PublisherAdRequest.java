// Stand-in for Google Mobile Ads (play-services-ads 19), which no registry here serves.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PublisherAdRequest {

    private final Map<String, String> targeting;
    private final Bundle networkExtras;

    private PublisherAdRequest(Builder builder) {
        targeting = builder.targeting;
        networkExtras = builder.networkExtras;
    }

    @Override
    public String toString() {
        return targeting + " " + networkExtras;
    }

    public static final class Builder {
        private final Map<String, String> targeting = new LinkedHashMap<>();
        private final Bundle networkExtras = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            targeting.put(key, value);
            return this;
        }

        /**
         * This stub ignores the adapter and merges all extras into one Bundle; the library keeps a
         * bundle per adapter class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            networkExtras.putAll(extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
