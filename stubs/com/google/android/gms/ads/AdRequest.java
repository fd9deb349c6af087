/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest: ad services are not rebuilt here. It carries
 * nothing, and no ad is ever served for it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Returns a bare request every time; the SDK's builder carries the keywords and extras set
         * on it.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
