/*
 * Stand-in for Google Mobile Ads' ad request: the stand-in AdView takes it as it is.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
