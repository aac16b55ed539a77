/*
 * Shared app-wide constants, implicitly public static final because they are declared in an
 * interface: a provider authority, an intent key, odds-format and follow-type identifiers, a "N/A"
 * placeholder, web links, and request codes.
 */
package com.renvanix.util;

public interface Const {
    String IMAGE_PROVIDER = "com.renvanix.provider";
    String INTENT_LOGOUT = "logout";

    /**
     * Odds-format identifiers; note that the fractional format's value is "fraction", not
     * "fractional".
     */
    String ODDS_FORMAT_US = "us";
    String ODDS_FORMAT_DECIMAL = "decimal";
    String ODDS_FORMAT_FRACTIONAL = "fraction";

    String FOLLOW_TYPE_GAME = "game";
    String FOLLOW_TYPE_TEAM = "team";
    String FOLLOW_TYPE_USER = "user";
    String NA = "N/A";

    String PRIZE_PICKS_URL = "http://www.ltgctrk.com/PARTNER_ID/AFFILIATE_ID_1/";
    String PRIZE_PICKS_URL2 = "http://www.ltgctrk.com/PARTNER_ID/AFFILIATE_ID_2/";
    String PRIZE_PICKS_URL3 = "http://www.ltgctrk.com/PARTNER_ID/AFFILIATE_ID_3/";

    String PRIVACY_URL = "http://www.appvendor.example/privacy/inapp";
    String TERMS_URL = "http://www.appvendor.example/terms/inapp";
    String FAQS_URL = "http://www.appvendor.example/faq/inapp";
    String OFFERS_URL = "https://www.appvendor.example/offers.html";

    /**
     * Request codes keep distinct values so results and permission callbacks can be told apart;
     * the 20x codes are consecutive.
     */
    int PERMISSION_REQUEST = 9100;
    int REQUEST_CODE_PROFILE_IMAGE = 201;
    int REQUEST_CODE_POST_OR_PICK_MADE = 202;
    int REQUEST_CODE_COMPETITION_SELECT = 203;
    int REQUEST_CODE_SPLIT_BET = 204;
}
