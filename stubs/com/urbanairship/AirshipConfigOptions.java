// Stand-in for the Urban Airship SDK (not served here): the app keys and production flag given at take-off.
package com.urbanairship;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Immutable copy of the builder's settings: build() copies each value as given, so keys never set
 * stay null and inProduction stays false unless set.
 */
public class AirshipConfigOptions {

    @Nullable public final String productionAppKey;
    @Nullable public final String productionAppSecret;
    @Nullable public final String developmentAppKey;
    @Nullable public final String developmentAppSecret;
    @Nullable public final String fcmSenderId;
    public final boolean inProduction;

    private AirshipConfigOptions(Builder builder) {
        productionAppKey = builder.productionAppKey;
        productionAppSecret = builder.productionAppSecret;
        developmentAppKey = builder.developmentAppKey;
        developmentAppSecret = builder.developmentAppSecret;
        fcmSenderId = builder.fcmSenderId;
        inProduction = builder.inProduction;
    }

    public static final class Builder {
        private String productionAppKey;
        private String productionAppSecret;
        private String developmentAppKey;
        private String developmentAppSecret;
        private String fcmSenderId;
        private boolean inProduction;

        @NonNull
        public Builder setProductionAppKey(@Nullable String value) {
            productionAppKey = value;
            return this;
        }

        @NonNull
        public Builder setProductionAppSecret(@Nullable String value) {
            productionAppSecret = value;
            return this;
        }

        @NonNull
        public Builder setDevelopmentAppKey(@Nullable String value) {
            developmentAppKey = value;
            return this;
        }

        @NonNull
        public Builder setDevelopmentAppSecret(@Nullable String value) {
            developmentAppSecret = value;
            return this;
        }

        @NonNull
        public Builder setInProduction(boolean value) {
            inProduction = value;
            return this;
        }

        @NonNull
        public Builder setFcmSenderId(@Nullable String value) {
            fcmSenderId = value;
            return this;
        }

        @NonNull
        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
