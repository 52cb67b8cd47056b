/*
 * Holds constants shared across the app: activity request codes, preference keys, image size
 * limits and a few fixed identifiers. The request codes count upward from 1, so each one stays
 * distinct.
 */
package com.torvilin.android.util;

public interface Constants {

    int ACTIVITY_LOGIN_RESULT = 1;
    int ACTIVITY_PICTURE_RESULT = ACTIVITY_LOGIN_RESULT + 1;
    int MY_ACCOUNT_ACTIVITY_RESULT = ACTIVITY_PICTURE_RESULT + 1;
    int DEFAULT_SERVER_TIMEOUT_SECONDS = 30;

    String KEY_SERVER_URL = "server_url";
    String KEY_LOGIN_SKIP = "login_skiped";
    String KEY_APP_OPENED = "app_opened";
    String KEY_SHOW_CUSTOM_ADS = "show_custom_ads";
    String KEY_SHOW_BANNER_ADS = "show_banner_ads";
    String KEY_SHOW_FACEBOOK_ADS = "show_facebook_ads";

    int MAX_HEIGHT_OF_IMAGE = 800;
    int MAX_WIDTH_OF_IMAGE = 800;
    int PROFILE_PIC_SIZE = 100;
    String THUMBNAIL_PIC_SIZE = "auto";
    /**
     * Float division makes this 1.2.
     */
    float MAX_PICTURE_HEIGHT_RATIO = 1200f / 1000;
    float MAX_TRENDING_PICTURE_HEIGHT_RATIO = 0.9f;

    int HEADER_AD_MARGIN_RIGHT = 3;

    int TEAM_TYPE_TBD = 4;

    Long FOLLOW_SHOWCASE_ID = 1L;
    Long LIVE_MATCHES_INDIC_SHOWCASE_ID = 2L;


    int PUSH_TOKEN_TYPE = 2;
}
