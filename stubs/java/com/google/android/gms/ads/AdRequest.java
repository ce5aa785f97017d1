// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (the ad SDK is not served
// by any registry here). A request carries no targeting; the stand-in ads need none.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
