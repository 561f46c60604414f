// Stand-in for the OneTrust headless SDK (not served here): where the consent data was last downloaded.
package com.onetrust.otpublishers.headless.Public.DataModel;

import androidx.annotation.Nullable;

public class OTDownloadLocation {

    private final String country;

    public OTDownloadLocation(@Nullable String country) {
        this.country = country;
    }

    @Nullable
    public String getCountry() {
        return country;
    }
}
