// Stand-in for the StartApp ad SDK: an ad that its listeners are told about.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
