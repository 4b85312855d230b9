package com.crittercism.app;

import android.content.Context;

/**
 * Stand-in for the Crittercism crash reporter: init does nothing and reports nothing.
 */
public class Crittercism {

    public static void init(Context context, String appId) {
    }
}
