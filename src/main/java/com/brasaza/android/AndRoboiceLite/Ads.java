/*
 * Holds fixed settings for an ad setup: app name, a site URL, client and channel identifiers,
 * company name, keywords and a test flag.
 */
package com.brasaza.android.AndRoboiceLite;

public class Ads {
    final static String APP_NAME = "AndRoboice Lite";
    final static String EQUIVAL_URL = "http://app-maker.example/android-app/androboice/";

    final static String CLIENT_ID = "ca-mb-app-pub-XXXXXXXXXXXXXXXX";
    final static String CHANNEL_ID = "";

    final static String COMPANY_NAME = "Example Studio";
    final static String KEYWORDS = "";

    final static boolean TEST = false;

}
