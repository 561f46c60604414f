// Stand-in for Google Ad Manager AdManagerAdRequest (ad service unreachable): holds the custom targeting.
package com.google.android.gms.ads.admanager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps only custom-targeting pairs; build() copies them, so built requests ignore later builder
 * calls.
 */
public final class AdManagerAdRequest {
    private final Map<String, String> customTargeting;

    private AdManagerAdRequest(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;
    }

    @Override
    public String toString() {
        return "AdManagerAdRequest" + customTargeting;
    }

    public static final class Builder {
        private final Map<String, String> targeting = new LinkedHashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            targeting.put(key, value);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(new LinkedHashMap<>(targeting));
        }
    }
}
