// Stand-in for the StartApp ad SDK: one native ad; none is ever loaded here.
package com.startapp.android.publish.ads.nativead;

public class NativeAdDetails {
}
