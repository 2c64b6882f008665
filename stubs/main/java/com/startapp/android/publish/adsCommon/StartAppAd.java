// Stand-in for the StartApp ad SDK: there is no splash ad to disable here.
package com.startapp.android.publish.adsCommon;

public class StartAppAd {
    public static void disableSplash() {
    }
}
