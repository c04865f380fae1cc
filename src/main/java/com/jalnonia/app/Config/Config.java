/*
 * Holds app-wide static settings: two public fields any code can read or overwrite, and a mode
 * that picks the backend base URL and map key. The getters for base URL, map key, payment key and
 * PayTabs URL each re-run init with the stored mode first. So BASE_URL and mapKey are rebuilt from
 * getHost on every call, and a changed jalnonia.host property takes effect on the next call.
 */
package com.jalnonia.app.Config;

public class Config {

    public static String CARD_LAST_DIGITS = "";
    public static String TRANSACTION_ID = "";


    public enum AppMode {
        DEV,
        TEST,
        LIVE
    }

    static AppMode appMode = AppMode.LIVE;

    static String BASE_URL = "";
    static String mapKey = "";

    public static String getBaseURL() {

        init(appMode);

        return BASE_URL;
    }


    static String PAYMENT_KEY = "";
    static String PAYTAB_URL = "https://www.paytabs.com/";

    public static String getPaymentKey() {

        init(appMode);

        return PAYMENT_KEY;
    }

    public static String getPaytabUrl() {

        init(appMode);

        return PAYTAB_URL;
    }

    public static String getMapkey() {

        init(appMode);

        return mapKey;
    }

    /**
     * The backend's host, reached over HTTPS; the system property jalnonia.host points the app at
     * another one.
     */
    public static String getHost() {
        return System.getProperty("jalnonia.host", "https://203.0.113.10");
    }

    /**
     * TEST and LIVE set the same URL, the host followed by one API path, while DEV clears both
     * values.
     */
    public static void init(AppMode appMode) {

        switch (appMode) {

            case DEV:

                BASE_URL = "";
                mapKey = "";
                break;

            case TEST:

                BASE_URL = getHost() + "/~exampleuser/oros/api/";
                mapKey = "";
                break;

            case LIVE:

                BASE_URL = getHost() + "/~exampleuser/oros/api/";
                mapKey = "";
                break;

            default:
                break;
        }
    }
}
