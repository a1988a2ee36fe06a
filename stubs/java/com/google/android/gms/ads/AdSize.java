// Stand-in for Google Mobile Ads' AdSize (play-services-ads 17), which no registry here serves.
package com.google.android.gms.ads;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
