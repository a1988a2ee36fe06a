// Stand-in for Google Mobile Ads' formats.NativeAd (play-services-ads 17), which no registry here serves.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
