// Stand-in for Google Mobile Ads' VideoController (play-services-ads 17), which no registry here serves.
package com.google.android.gms.ads;

public abstract class VideoController {
    public abstract boolean hasVideoContent();
}
