package com.talrelio.movieguide2019;

/**
 * The app's version code, sent after the "javac" parameter of every catalog request.
 */
public class AppConfig {

    public static String getAppCode() {
        return "1";
    }
}
