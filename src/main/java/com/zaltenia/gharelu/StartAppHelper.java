/*
 * Constructing one initializes the StartApp SDK for the given activity, with an app id and true.
 */
package com.zaltenia.gharelu;

import android.app.Activity;

import com.startapp.android.publish.adsCommon.StartAppSDK;

/**
 * Initializes the StartApp SDK.
 */
public class StartAppHelper {

    public StartAppHelper(Activity ctx) {
        StartAppSDK.init(ctx, "YOUR_STARTAPP_APP_ID", true);
    }
}
