/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds: initializing it starts no ad service.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Both arguments are ignored, whereas the SDK's initialize sets up ads for the given app id.
     */
    public static void initialize(Context context, String appId) {
    }
}
