// Stand-in for the OneTrust headless SDK (not served here): optional start parameters (the app passes none).
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
}
