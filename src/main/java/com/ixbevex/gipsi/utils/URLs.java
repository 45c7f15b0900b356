/*
 * Holds the server and third-party endpoints as static string constants. The three base addresses
 * come from system properties (gipsi.base_url, gipsi.google_base_url and the two Instagram
 * properties) with built-in fallbacks, read once during class initialisation, so setting a
 * property after the class has loaded changes nothing. Paths ending in a slash expect a further
 * segment appended by the caller, and those ending in "?" expect a query string.
 */
package com.ixbevex.gipsi.utils;

/**
 * Endpoint addresses built once when the class loads. BASE_URL ends in a slash and each path
 * is appended without one: BASE_URL + "login" gives ".../api/login".
 */
@SuppressWarnings("ALL")
public class URLs {

    /*Main server*/
    private static final String BASE_URL = System.getProperty("gipsi.base_url", "https://survey-service.example/api/");


    /*Login and Register*/
    public static final String GIPSI_LOGIN = BASE_URL + "login";

    /**
     * Same address as GIPSI_LOGIN; both resolve to BASE_URL + "login".
     */
    public static final String URL_LOGIN = BASE_URL + "login";
    public static final String OTPCALL = BASE_URL + "otpCall";
    public static final String URL_GET_SERVEYS = BASE_URL + "missionTodayPending";
    public static final String UPLOAD_AUDIO_VIDEO_URL = BASE_URL + "uploadAudioVideo";
    public static final String URL_CHECK_IN = BASE_URL + "checkin";
    public static final String URL_CONNECT = BASE_URL + "connect";
    public static final String UPLOAD_IMAGE = BASE_URL+"upload";
    public static final String CHECK_IN_IMAGE_UPLOAD = BASE_URL+"checkin-imgupload";


    public static final String GET_BADGES = BASE_URL + "badges";
    public static final String GET_GOODIES_GIFTS =BASE_URL + "gift";
    public static final String CLAIM_GOODIES_GIFTS = BASE_URL + "claimGift";
    public static final String CHECK_EMAIL_EXIST = BASE_URL + "checkEmailExists";

    /*Internal Surveys*/
    public static final String URL_GET_SERVEY_QUESTION = BASE_URL + "missionTodayPending/";
    public static final String URL_POST_ANSWERS = BASE_URL + "answer";

    /*Profile*/
    public static final String GET_PROFILE_DETAILS = BASE_URL + "profile";
    /**
     * Nested path, giving ".../api/profile/update" with the default base.
     */
    public static final String UPDATE_URL = BASE_URL + "profile/update";

    public static final String PROFILEPIC = BASE_URL + "uploadProfilePic";

    /*Device Boot*/
    public static final String URL_DEVICE_BOOT = BASE_URL + "deviceBoot";

    /*App Installed or Uninstalled*/
    public static final String APP_INSTALL_UNINSTALL = BASE_URL + "app";
    /*Get Filtered Surveys*/
    public static final String URL_GET_FILTERED_SURVEYS= BASE_URL + "postSurveys";
    /**
     * Identical to URL_GET_FILTERED_SURVEYS; both point at postSurveys.
     */
    public static final String GET_SPECIFIC_MISSIONS = BASE_URL + "postSurveys";

    /*Save App Usage*/
    public static final String SAVE_APP_USAGE = BASE_URL + "apps/usage";
    /**
     * Hyphenated path segment, unlike the camelCase names used by most other endpoints, so it must
     * be kept exactly as the server expects.
     */
    public static final String SAVE_DEVICE_INFO = BASE_URL + "device-information";
    public static final String INVITE_FRIENDS = BASE_URL + "inviteFriends";

    /*Location*/
    public static final String  GET_LOCATION_TRAKCING = BASE_URL +"locationInsights";
    public static final String GET_LOCATION_TYPES = BASE_URL+"locationtype";
    /**
     * Trailing slash: a caller appends a segment after it, so "locationsurveys/" + "x" gives
     * ".../locationsurveys/x"; SUBMIT_LOCATION_ANSWER shares the prefix but is a complete path.
     */
    public static final String GET_LOCATION_QUESTIONS = BASE_URL+"locationsurveys/";
    public static final String SUBMIT_LOCATION_ANSWER = BASE_URL+"locationsurveys/answer";

    public static final String UPDATE_APPS = BASE_URL+"apps";

    /**
     * Ends in a slash like GET_ETHNOGRAPHY_QUESTIONS, so a segment is appended directly after it.
     */
    public static final String GET_QUESTION_ON_NOTIFY = BASE_URL+"getMissionQuestion/";
    public static final String SUBMIT_ENTHROGRAPHY_ANSWER  = BASE_URL+"ethnography/answer";
    public static final String GET_ETHNOGRAPHY_QUESTIONS  = BASE_URL+"ethnography/";

    public static final String CHECK_APP_UPDATES = BASE_URL+"appVersion";

    /*Google Maps web services*/
    public static final String GOOGLE_BASE_URL = System.getProperty("gipsi.google_base_url", "https://maps.googleapis.com");
    /**
     * GOOGLE_BASE_URL has no trailing slash, so each path here starts with one; the trailing "?"
     * lets parameters be appended directly.
     */
    public static final String GOOGLE_GEOCODE = GOOGLE_BASE_URL + "/maps/api/geocode/json?";
    /* Places nearby search: append "location=LAT,LNG&radius=...&key=..." */
    public static final String NEARBY_PLACES = GOOGLE_BASE_URL + "/maps/api/place/nearbysearch/json?";

    /**
     * Instagram OAuth, not under BASE_URL (gipsi.instagram_auth_url / gipsi.instagram_token_url point
     * them elsewhere). The trailing "?" lets query parameters be appended directly.
     */
    public static final String AUTH_URL =  System.getProperty("gipsi.instagram_auth_url", "https://instagram.com/oauth/authorize/?");
    /**
     * Ends without "?", so unlike AUTH_URL it is a plain address rather than a query prefix.
     */
    public static final String ACCESS_TOKEN_URL =   System.getProperty("gipsi.instagram_token_url", "https://api.instagram.com/oauth/access_token");




}
