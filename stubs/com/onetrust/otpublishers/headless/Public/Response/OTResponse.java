// Stand-in for the OneTrust headless SDK (not served here): the result startSDK reports.
package com.onetrust.otpublishers.headless.Public.Response;

import androidx.annotation.NonNull;

public class OTResponse {

    private final String responseMessage;

    public OTResponse(@NonNull String responseMessage) {
        this.responseMessage = responseMessage;
    }

    @NonNull
    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public String toString() {
        return "OTResponse(" + responseMessage + ")";
    }
}
