/*
 * Per-app values that the shared code reads through one interface: feed and asset URLs, store and
 * policy links, ad defaults, crash-reporting ids, analytics names and feature switches.
 * BaseActivityHelper reads the crash-reporting ids and the full app name through the application
 * instance's getAppVals().
 */
package com.brarelia.newsappcommon.utils;

import com.brarelia.newsappcommon.views.NBCTextView;

import java.util.HashMap;

public interface IApplicationVals {

	public String getUrlFeedsSsl();

	public int getNewsItemsDatabaseVersion();

	public String getUrlFeedsEtags();

	public boolean filterLinkouts();

	public NBCTextView.FontFamily getFontType();

	public String getPrivacyLink();

	public String getTermsOfServiceLink();

	public String getAboutLink();

	public String getMarketUrl();

	public boolean useNewFeedSchema();

	public boolean useNBCShares();

	public String getUrlSectionFeedsCommon();

	public String getUrlStorylineFeedsCommon();

	/**
	 * Crash reporting registers with the beta id in debug mode and with the retail id otherwise.
	 */
	public String getHockeyIDBeta();

	public String getHockeyIDRetail();

	public String getFullappname();

	public String getAnalyticsAppName();

	public String getAnalyticsPageBrand();

	public String getComscoreAppName();

	public String getEmailFeedbackSubject();

	public boolean showSpreadImage();

	public String getAndroidMarketUrl();

	public String getAmazonMarketUrl();

	public String getSearchProviderAuthority();

	public String getSearchProviderPrefix();

	public HashMap<String, String> getDefaultAdSiteZones();

	public int getLocalAssetsVersion();

	public int getMediaControllerTimeout();

	public String getFetchByUrlForId(String id);

}
