/*
 * Holds the app-mode strings and numbered WeChat app id and secret pairs.
 */
package com.lormevio.sports.fitness.helper;

public class AppConstants {
    public static final String MODE_0 = "0";
    public static final String MODE_1 = "1";
    public static final String MODE_2 = "2";
    public static final String MODE_3 = "3";
    public static final String MODE_4 = "4";

    public static final String MODE_10 = "10";

    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    /**
     * The pairs belong together by suffix: each id goes with the secret that has the same number.
     */
    public static final String WEIXIN_APP_ID_2 = "YOUR_WEIXIN_APP_ID_2";
    public static final String WEIXIN_APP_SECRET_2 = "YOUR_WEIXIN_APP_SECRET_2";

    public static final String WEIXIN_APP_ID_3 = "YOUR_WEIXIN_APP_ID_3";
    public static final String WEIXIN_APP_SECRET_3 = "YOUR_WEIXIN_APP_SECRET_3";

    public static final String WEIXIN_APP_ID_4 = "YOUR_WEIXIN_APP_ID_4";
    public static final String WEIXIN_APP_SECRET_4 = "YOUR_WEIXIN_APP_SECRET_4";


    // the current app mode is "0"
    public static boolean isMode0() {
        return "0".equals(AppConstants.MODE_0);
    }

    /**
     * Each isModeN compares the literal "0" with its own constant. With these values isMode0
     * returns true and every other isModeN returns false, so the mode is fixed in code and never
     * read at runtime.
     */
    public static boolean isMode1() {
        return "0".equals(AppConstants.MODE_1);
    }

    public static boolean isMode2() {
        return "0".equals(AppConstants.MODE_2);
    }

    public static boolean isMode3() {
        return "0".equals(AppConstants.MODE_3);
    }

    public static boolean isMode4() {
        return "0".equals(AppConstants.MODE_4);
    }

    public static boolean isMode10() {
        return "0".equals(AppConstants.MODE_10);
    }
}
