/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which no registry serves: the app only sets
 * its debug switch.
 */
package com.umeng.update;

public class UpdateConfig {

    private static boolean debug;

    public static void setDebug(boolean debug) {
        UpdateConfig.debug = debug;
    }
}
